package com.syratec.cc.datatype.common.validator.exceptions;

/**
 * The text is not a date.
 */
public class InvalidDateException extends ValidateException {
	private static final long serialVersionUID = 1L;

	/**
	 * The rejected text becomes both part of the message and the validated value.
	 */
	public InvalidDateException(String value) {
		super("Invalid date: " + value);
		setValidatedValue(value);
	}
}
