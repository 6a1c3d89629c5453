/*
 * Validation error for a date earlier than its bound; the date passed in is stored for getDate and
 * shown in the message.
 */
package com.syratec.cc.datatype.common.validator.exceptions;

import java.util.Date;

/**
 * The date is before the allowed bound.
 */
public class DateBeforeException extends ValidateException {
	private static final long serialVersionUID = 1L;

	private final Date date;

	public DateBeforeException(Date date) {
		super("The date is before " + date);
		this.date = date;
	}

	public Date getDate() {
		return date;
	}
}
