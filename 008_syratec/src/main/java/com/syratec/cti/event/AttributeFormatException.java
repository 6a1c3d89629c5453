package com.syratec.cti.event;

/**
 * Base error that indicates that there is something wrong with
 * a event's attribute value.
 */
public class AttributeFormatException extends Exception {

	/**
	 * Create an instance of AttributeFormatException with a detail message.
	 *
	 * @param msg The message providing more details of the error
	 */
	public AttributeFormatException(String msg) {
		// Checked exception, so callers must catch or declare it.
		super(msg);
	}

	/**
	 * Create an instance of AttributeFormatException with a cause.
	 */
	public AttributeFormatException(Throwable e) {
		// The message is taken from the cause, following Throwable's rules.
		super(e);
	}

	/**
	 * Create an instance of AttributeFormatException with a detail message and
	 * a cause.
	 */
	public AttributeFormatException(String msg, Throwable e) {
		super(msg, e);
	}

}
