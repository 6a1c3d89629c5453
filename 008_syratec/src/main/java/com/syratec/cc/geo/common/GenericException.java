/*
 * Import failure that puts any error or text into the OPERATION_FAILED_GENERIC template; only the
 * static factories can build it.
 */
package com.syratec.cc.geo.common;

import org.apache.commons.lang.exception.ExceptionUtils;

public class GenericException extends ImportException {

	private static final long serialVersionUID = 6847764194172331713L;

	private GenericException(String msg) {
		super(msg);
	}

	/**
	 * Uses the root cause's message from ExceptionUtils, so the text skips any wrapping
	 * exceptions.
	 */
	public static GenericException create(Throwable error) {
		return create(ExceptionUtils.getRootCauseMessage(error));
	}

	public static GenericException create(String msg) {
		return new GenericException(String.format(MessageConstants.OPERATION_FAILED_GENERIC, msg));
	}
}
