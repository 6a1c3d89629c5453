package com.syratec.inf.analytics.event;

/**
 * Indicates a generic error in the event format that is not tied to one attribute, source or
 * timestamp.
 */
public class EventFormatException extends Exception {
	/**
	 * Errors tied to one part have their own exceptions, such as SourceFormatException.
	 */
	public EventFormatException(final String message) {
		super(message);
	}

	public EventFormatException(final Throwable cause) {
		super(cause);
	}

	public EventFormatException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
