package com.syratec.cc.datatype.common.validator.exceptions;

/**
 * The text is not a valid number.
 */
public class InvalidNumberException extends ValidateException {
	private static final long serialVersionUID = 1L;

	public InvalidNumberException(String value) {
		super("Invalid number: " + value);
		// The text that failed to parse is kept as the validated value.
		setValidatedValue(value);
	}
}
