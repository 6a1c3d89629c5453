package com.syratec.cc.datatype.common.formatter;

import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;

/**
 * Converts the values of a CRM field type between their database text, their display text and
 * the Java value.
 *
 * @param <T> Java type of the values
 */
public interface Formatter<T> {

	/**
	 * Reads a value stored in the database; empty text gives null.
	 */
	T convertFromDB(String s) throws ValidateException;

	/**
	 * Reads a value typed by the user; empty text gives null.
	 */
	T convertFromUI(String s) throws ValidateException;

	/**
	 * Text of the value as stored in the database; null gives null.
	 */
	String formatToDB(T value);

	/**
	 * Text of the value as shown to the user.
	 */
	String formatToUI(T value);

	/**
	 * Calls the accept method of the visitor for this kind of formatter.
	 */
	void visit(FormatterVisitor visitor) throws ValidateException;
}
