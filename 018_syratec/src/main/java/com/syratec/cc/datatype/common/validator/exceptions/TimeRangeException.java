/*
 * Reports a time outside a range; both bounds are kept and printed with Date's toString, so a null
 * bound reads "null" in the message.
 */
package com.syratec.cc.datatype.common.validator.exceptions;

import java.util.Date;

/**
 * The time is out of the allowed range.
 */
public class TimeRangeException extends ValidateException {
	private static final long serialVersionUID = 1L;

	private final Date min;
	private final Date max;

	public TimeRangeException(Date min, Date max) {
		super("The time is out of range " + min + " - " + max);
		this.min = min;
		this.max = max;
	}

	public Date getMin() {
		return min;
	}

	public Date getMax() {
		return max;
	}
}
