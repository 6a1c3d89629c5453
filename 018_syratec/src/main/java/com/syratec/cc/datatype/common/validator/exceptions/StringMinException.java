/*
 * Reports text shorter than a minimum length; only the limit is passed in, shown in the message
 * and returned by getMin.
 */
package com.syratec.cc.datatype.common.validator.exceptions;

/**
 * The text is shorter than the minimum.
 */
public class StringMinException extends ValidateException {
	private static final long serialVersionUID = 1L;

	private final int min;

	public StringMinException(int min) {
		super("Text is shorter than " + min);
		this.min = min;
	}

	public int getMin() {
		return min;
	}
}
