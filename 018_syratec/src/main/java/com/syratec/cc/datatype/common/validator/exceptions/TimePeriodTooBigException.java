package com.syratec.cc.datatype.common.validator.exceptions;

/**
 * The time period cannot be held (longer than the largest period).
 */
public class TimePeriodTooBigException extends ValidateException {
	private static final long serialVersionUID = 1L;

	private final long maxValue;

	/**
	 * The largest period that can be held at all, unlike the configured limit in
	 * TimePeriodMaxException.
	 */
	public TimePeriodTooBigException(long maxValue) {
		super("Time period is greater than " + maxValue);
		this.maxValue = maxValue;
	}

	public long getMaxValue() {
		return maxValue;
	}
}
