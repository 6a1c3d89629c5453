package com.syratec.cc.datatype.common.validator.exceptions;

/**
 * The text is not a valid e-mail address.
 */
public class EmailFormatException extends ValidateException {
	private static final long serialVersionUID = 1L;

	public EmailFormatException(String value) {
		super("Invalid e-mail address: " + value);
		// The text as passed, not trimmed, is kept as the validated value.
		setValidatedValue(value);
	}
}
