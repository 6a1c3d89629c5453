/*
 * Reports a number above the allowed maximum; the message names the value and the limit, and
 * getMax returns the limit.
 */
package com.syratec.cc.datatype.common.validator.exceptions;

/**
 * The number is greater than the maximum.
 */
public class NumberMaxException extends ValidateException {
	private static final long serialVersionUID = 1L;

	private final double max;

	public NumberMaxException(double max, Number value) {
		super("Number " + value + " is greater than " + max);
		this.max = max;
	}

	public double getMax() {
		return max;
	}
}
