/*
 * Validation failure for a number under a minimum; the minimum is held as a double, so an integer
 * bound of 5 shows as 5.0 in the message.
 */
package com.syratec.cc.datatype.common.validator.exceptions;

/**
 * The number is less than the minimum.
 */
public class NumberMinException extends ValidateException {
	private static final long serialVersionUID = 1L;

	private final double min;

	public NumberMinException(double min, Number value) {
		super("Number " + value + " is less than " + min);
		this.min = min;
	}

	public double getMin() {
		return min;
	}
}
