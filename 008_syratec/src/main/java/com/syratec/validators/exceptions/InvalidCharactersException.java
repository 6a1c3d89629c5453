package com.syratec.validators.exceptions;

/**
 * A value holds characters that are not allowed.
 */
public class InvalidCharactersException extends ValidationException {

	private static final long serialVersionUID = 1L;

	private final String invalidCharsStr;

	/**
	 * @param invalidCharsStr the characters that are not allowed, each once
	 */
	public InvalidCharactersException(String invalidCharsStr) {
		super("Value contains invalid characters: " + invalidCharsStr);
		// Kept apart from the message, so the characters can be read without parsing it.
		this.invalidCharsStr = invalidCharsStr;
	}

	public String getInvalidCharsStr() {
		return invalidCharsStr;
	}
}
