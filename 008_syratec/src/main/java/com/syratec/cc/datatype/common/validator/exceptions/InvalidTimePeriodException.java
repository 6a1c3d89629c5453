package com.syratec.cc.datatype.common.validator.exceptions;

/**
 * The text is not a valid time period.
 */
public class InvalidTimePeriodException extends ValidateException {
	private static final long serialVersionUID = 1L;

	public InvalidTimePeriodException(String value) {
		super("Invalid time period: " + value);
		// The text that failed to parse is kept as the validated value.
		setValidatedValue(value);
	}
}
