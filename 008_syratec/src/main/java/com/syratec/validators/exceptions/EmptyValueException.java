package com.syratec.validators.exceptions;

/**
 * A value is required but empty.
 */
public class EmptyValueException extends ValidationException {

	private static final long serialVersionUID = 1L;

	/**
	 * Takes no message of its own; every instance says the same.
	 */
	public EmptyValueException() {
		super("Value is empty");
	}
}
