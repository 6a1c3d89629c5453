package com.syratec.cc.datatype.common.validator.exceptions;

/**
 * The text is not a valid boolean value.
 */
public class InvalidBooleanException extends ValidateException {
	private static final long serialVersionUID = 1L;

	public InvalidBooleanException(String value) {
		super("Invalid boolean value: " + value);
		// Keeps the rejected text on the exception as well as in the message.
		setValidatedValue(value);
	}
}
