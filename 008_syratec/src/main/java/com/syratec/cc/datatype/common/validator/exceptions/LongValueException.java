/*
 * Validation failure for text over a length limit, carrying the limit in its message and through
 * getMaxAllowedLength.
 */
package com.syratec.cc.datatype.common.validator.exceptions;

/**
 * The text is longer than allowed.
 */
public class LongValueException extends ValidateException {
	private static final long serialVersionUID = 1L;

	private final int maxLength;

	public LongValueException(String value, int maxLength) {
		// With maxLength 80 the message reads "Value is longer than 80 characters".
		super("Value is longer than " + maxLength + " characters");
		this.maxLength = maxLength;
	}

	public int getMaxAllowedLength() {
		return maxLength;
	}
}
