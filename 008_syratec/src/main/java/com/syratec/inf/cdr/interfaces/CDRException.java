package com.syratec.inf.cdr.interfaces;

/**
 * Error of the call detail records.
 */
public class CDRException extends Exception {

	private static final long serialVersionUID = 1L;

	public CDRException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying error as the cause, with its own stack trace.
	 */
	public CDRException(String message, Throwable cause) {
		super(message, cause);
	}
}
