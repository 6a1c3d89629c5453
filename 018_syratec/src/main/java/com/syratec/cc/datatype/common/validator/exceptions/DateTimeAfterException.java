package com.syratec.cc.datatype.common.validator.exceptions;

import java.util.Date;

/**
 * The date and time is after the allowed bound.
 */
public class DateTimeAfterException extends ValidateException {
	private static final long serialVersionUID = 1L;

	private final Date date;

	/**
	 * The date given is the bound that was passed, not the rejected date and time; the message
	 * names it.
	 */
	public DateTimeAfterException(Date date) {
		super("The date and time is after " + date);
		this.date = date;
	}

	public Date getDate() {
		return date;
	}
}
