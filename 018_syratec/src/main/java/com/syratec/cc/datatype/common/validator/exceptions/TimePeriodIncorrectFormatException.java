package com.syratec.cc.datatype.common.validator.exceptions;

/**
 * The text is not a valid time period of the form hh:mm:ss.
 */
public class TimePeriodIncorrectFormatException extends ValidateException {
	private static final long serialVersionUID = 1L;

	public TimePeriodIncorrectFormatException(String value) {
		super("Invalid time period of the form hh:mm:ss: " + value);
		// Keeps the rejected text, such as "abc", on the exception as well as in the message.
		setValidatedValue(value);
	}
}
