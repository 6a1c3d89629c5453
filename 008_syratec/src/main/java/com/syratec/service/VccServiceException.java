package com.syratec.service;

/**
 * A VCC service could not be found, started or used.
 */
public class VccServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so it passes through the CDI container's creation and injection calls.
	 */
	public VccServiceException(String message) {
		super(message);
	}

	public VccServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
