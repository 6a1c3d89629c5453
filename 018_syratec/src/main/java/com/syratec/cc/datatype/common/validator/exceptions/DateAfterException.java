/*
 * Validation error that keeps the bound date it names in its message, readable through getDate.
 */
package com.syratec.cc.datatype.common.validator.exceptions;

import java.util.Date;

/**
 * The date is after the allowed bound.
 */
public class DateAfterException extends ValidateException {
	private static final long serialVersionUID = 1L;

	private final Date date;

	public DateAfterException(Date date) {
		super("The date is after " + date);
		this.date = date;
	}

	public Date getDate() {
		return date;
	}
}
