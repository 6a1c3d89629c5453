package com.syratec.util.interfaces;

/**
 * A file or directory on a NAS could not be reached or made.
 */
public class NASAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	public NASAccessException(String message) {
		super(message);
	}

	/**
	 * Keeps the failure that made the NAS unreachable as the cause.
	 */
	public NASAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}
