package com.syratec.cc.datatype.common.validator.exceptions;

import java.util.Date;

/**
 * The date and time is before the allowed bound.
 */
public class DateTimeBeforeException extends ValidateException {
	private static final long serialVersionUID = 1L;

	private final Date date;

	/**
	 * The date given is the bound that was passed, not the rejected date and time; the message
	 * names it.
	 */
	public DateTimeBeforeException(Date date) {
		super("The date and time is before " + date);
		this.date = date;
	}

	public Date getDate() {
		return date;
	}
}
