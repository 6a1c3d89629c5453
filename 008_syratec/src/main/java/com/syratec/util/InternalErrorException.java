package com.syratec.util;

/**
 * The server failed for a reason of its own (not of the request).
 */
public class InternalErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The cause is kept so the failure behind it stays in the stack trace.
	 */
	public InternalErrorException(String message, Throwable cause) {
		super(message, cause);
	}
}
