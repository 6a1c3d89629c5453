package com.syratec.cc.datatype.common.validator.exceptions;

/**
 * The text is not a time (of the format, when one is given).
 */
public class InvalidTimeException extends ValidateException {
	private static final long serialVersionUID = 1L;

	private final String format;

	public InvalidTimeException(String value) {
		// No format is known here: getFormat then returns null, so a warning cannot name the
		// expected format.
		this(null, value);
	}

	public InvalidTimeException(String format, String value) {
		super("Invalid time: " + value);
		this.format = format;
		setValidatedValue(value);
	}

	public String getFormat() {
		return format;
	}
}
