/*
 * Import failure that says why the geo data service is unavailable. Every factory passes a reason
 * through the private constructor into GEO_DATA_SERVICE_NOT_AVAILABLE, so the text always ends
 * with that reason in quotes.
 */
package com.syratec.cc.geo.common;

import com.google.common.base.MoreObjects;

import org.apache.commons.lang.exception.ExceptionUtils;

public class ServiceNotAvailableException extends ImportException {

	private static final long serialVersionUID = 108823994801162517L;

	private ServiceNotAvailableException(String reason) {
		super(MessageConstants.geoServiceNotAvailable(reason));
	}

	/**
	 * Declared to return ImportException, unlike most factories here, so callers see only the base
	 * type.
	 */
	public static ImportException notConfigured() {
		return new ServiceNotAvailableException(MessageConstants.SERVICE_NOT_CONFIGURED);
	}

	public static ImportException shutdown() {
		return new ServiceNotAvailableException(MessageConstants.SERVICE_SHUTDOWN);
	}

	public static ServiceNotAvailableException noConnection() {
		return new ServiceNotAvailableException(MessageConstants.NO_CONNECTION_TO_SERVICE);
	}

	public static ServiceNotAvailableException unknown() {
		return new ServiceNotAvailableException(MessageConstants.UNKNOWN_REASON);
	}

	/**
	 * Falls back to UNKNOWN_REASON when the root cause message is null; firstNonNull throws only
	 * if both values are null.
	 */
	public static ServiceNotAvailableException generic(final RuntimeException error) {
		return new ServiceNotAvailableException(MoreObjects.firstNonNull(ExceptionUtils.getRootCauseMessage(error),
				MessageConstants.UNKNOWN_REASON));
	}

	public static ServiceNotAvailableException noActiveHostConfiguredOn(final String currentHost) {
		return new ServiceNotAvailableException(MessageConstants.noActiveHostConfiguredOn(currentHost));
	}
}
