package com.syratec.cc.datatype.common.validator.exceptions;

/**
 * The year of the date is out of the allowed range.
 */
public class YearInvalidException extends ValidateException {
	private static final long serialVersionUID = 1L;

	private final int year;

	/**
	 * Unlike most of these exceptions, this keeps the rejected value itself rather than a bound.
	 */
	public YearInvalidException(int year) {
		super("Invalid year: " + year);
		this.year = year;
	}

	public int getYear() {
		return year;
	}
}
