package com.syratec.cc.datatype.common.validator.exceptions;

/**
 * The text is not a valid URL.
 */
public class URLFormatException extends ValidateException {
	private static final long serialVersionUID = 1L;

	public URLFormatException(String value) {
		super("Invalid URL: " + value);
		// The text as entered, not trimmed, is kept as the validated value.
		setValidatedValue(value);
	}
}
