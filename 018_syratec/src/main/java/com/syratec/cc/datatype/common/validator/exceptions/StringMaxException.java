package com.syratec.cc.datatype.common.validator.exceptions;

/**
 * The text is longer than the maximum.
 */
public class StringMaxException extends ValidateException {
	private static final long serialVersionUID = 1L;

	private final int max;

	/**
	 * The limit, not the length of the rejected text.
	 */
	public StringMaxException(int max) {
		super("Text is longer than " + max);
		this.max = max;
	}

	public int getMax() {
		return max;
	}
}
