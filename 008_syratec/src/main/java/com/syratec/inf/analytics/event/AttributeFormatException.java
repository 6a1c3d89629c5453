package com.syratec.inf.analytics.event;

/**
 * Indicates that there is an error in the attribute format.
 * 
 * Example:
 *	<ul>
 * 	<li>Required attribute is not present</li>
 * 	<li>Invalid attribute value format</li>
 *	</ul>
 */
public class AttributeFormatException extends Exception {
	/**
	 * Signals a missing attribute or an attribute value that cannot be parsed.
	 */
	public AttributeFormatException(final String message) {
		super(message);
	}

	public AttributeFormatException(final Throwable cause) {
		super(cause);
	}

	public AttributeFormatException(final String message, final Throwable cause) {
		super(message,cause);
	}
}
