package com.syratec.cc.datatype.common.formatter;

import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;

/**
 * Conversions of field text between its database and display forms.
 */
public final class FormatterUtils {

	private FormatterUtils() {
	}

	/**
	 * Display text to database text, through the value of the formatter's type.
	 */
	public static <T> String convertFromUIToDB(Formatter<T> formatter, String uiValue) throws ValidateException {
		// Invalid text throws, and empty text turns into null for the database.
		return formatter.formatToDB(formatter.convertFromUI(uiValue));
	}

	/**
	 * Database text to display text, through the value of the formatter's type.
	 */
	public static <T> String convertFromDbToUI(Formatter<T> formatter, String dbValue) throws ValidateException {
		// Empty database text gives whatever formatToUI makes of null, e.g. "" for booleans.
		return formatter.formatToUI(formatter.convertFromDB(dbValue));
	}
}
