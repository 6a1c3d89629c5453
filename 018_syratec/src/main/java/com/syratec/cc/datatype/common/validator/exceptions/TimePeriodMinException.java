package com.syratec.cc.datatype.common.validator.exceptions;

/**
 * The time period is shorter than the minimum.
 */
public class TimePeriodMinException extends ValidateException {
	private static final long serialVersionUID = 1L;

	private final long min;

	/**
	 * Only the limit is kept; the rejected period is not.
	 */
	public TimePeriodMinException(long min) {
		super("Time period is less than " + min);
		this.min = min;
	}

	public long getMin() {
		return min;
	}
}
