package com.syratec.util;

/**
 * Text could not be parsed into data.
 */
public class ParseDataException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, unlike ObtainDataException, so callers must handle a failed parse.
	 */
	public ParseDataException(Throwable cause) {
		super(cause);
	}

	public ParseDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
