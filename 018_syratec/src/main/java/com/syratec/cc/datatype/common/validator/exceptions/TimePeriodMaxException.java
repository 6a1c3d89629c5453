package com.syratec.cc.datatype.common.validator.exceptions;

/**
 * The time period is longer than the maximum.
 */
public class TimePeriodMaxException extends ValidateException {
	private static final long serialVersionUID = 1L;

	private final long max;

	/**
	 * Only the limit is kept; the rejected period is not.
	 */
	public TimePeriodMaxException(long max) {
		super("Time period is greater than " + max);
		this.max = max;
	}

	public long getMax() {
		return max;
	}
}
