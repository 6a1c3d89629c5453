package com.syratec.inf.analytics.event;

/**
 * Indicates that there is an error in the timestamp attribute format.
 * 
 */
public class TimestampFormatException extends AttributeFormatException {
	/**
	 * Raised when the timestamp attribute is absent or not a decimal long.
	 */
	public TimestampFormatException(final String message) {
		super(message);
	}

	public TimestampFormatException(final Throwable cause) {
		super(cause);
	}

	public TimestampFormatException(final String message, final Throwable cause) {
		super(message,cause);
	}
}
