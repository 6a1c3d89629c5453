/*
 * Keeps the exceeded limit for callers; with 250 the message reads "Value is longer than 250
 * characters".
 */
package com.syratec.validators.exceptions;

/**
 * A value is longer than allowed.
 */
public class InvalidValueLengthException extends ValidationException {

	private static final long serialVersionUID = 1L;

	private final int maxLength;

	public InvalidValueLengthException(int maxLength) {
		super("Value is longer than " + maxLength + " characters");
		this.maxLength = maxLength;
	}

	public int getMaxLength() {
		return maxLength;
	}
}
