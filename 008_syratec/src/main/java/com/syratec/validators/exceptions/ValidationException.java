package com.syratec.validators.exceptions;

/**
 * A value is not valid.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Common base of the validators' exceptions, so callers can catch them together.
	 */
	public ValidationException(String message) {
		super(message);
	}
}
