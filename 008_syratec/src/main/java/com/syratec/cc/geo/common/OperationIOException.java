/*
 * Import failure for IO errors, built only by create, which puts the root cause's message from
 * ExceptionUtils into OPERATION_FAILED_IO.
 */
package com.syratec.cc.geo.common;

import org.apache.commons.lang.exception.ExceptionUtils;

public class OperationIOException extends ImportException {

	private static final long serialVersionUID = -7760084883994430343L;

	private OperationIOException(final String msg) {
		super(msg);
	}

	public static OperationIOException create(final Exception error) {
		return new OperationIOException(String.format(MessageConstants.OPERATION_FAILED_IO,
				ExceptionUtils.getRootCauseMessage(error)));
	}
}
