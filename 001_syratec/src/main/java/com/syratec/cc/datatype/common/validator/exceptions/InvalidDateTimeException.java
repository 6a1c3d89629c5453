/*
 * Signals text that could not be read as a date and time, carrying the rejected text and, when
 * known, the expected time and date formats.
 */
package com.syratec.cc.datatype.common.validator.exceptions;

/**
 * The text is not a date and time (of the formats, when given).
 */
public class InvalidDateTimeException extends ValidateException {
	private static final long serialVersionUID = 1L;

	private final String timeFormat;
	private final String dateFormat;

	/**
	 * Without formats; both getters then return null.
	 */
	public InvalidDateTimeException(String value) {
		this(null, null, value);
	}

	/**
	 * The time format comes first, then the date format, then the rejected text.
	 */
	public InvalidDateTimeException(String timeFormat, String dateFormat, String value) {
		super("Invalid date/time: " + value);
		this.timeFormat = timeFormat;
		this.dateFormat = dateFormat;
		setValidatedValue(value);
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public String getDateFormat() {
		return dateFormat;
	}
}
