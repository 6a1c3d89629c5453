package com.syratec.inf.analytics.event;

/**
 * Indicates that there is an error in the source attribute format.
 * 
 */
public class SourceFormatException extends AttributeFormatException {
	/**
	 * Raised when the source attribute is absent; a subtype, so callers may catch
	 * AttributeFormatException.
	 */
	public SourceFormatException(final String message) {
		super(message);
	}

	public SourceFormatException(final Throwable cause) {
		super(cause);
	}

	public SourceFormatException(final String message, final Throwable cause) {
		super(message,cause);
	}
}
