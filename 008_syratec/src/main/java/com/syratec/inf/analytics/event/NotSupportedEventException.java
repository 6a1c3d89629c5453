package com.syratec.inf.analytics.event;

/**
 * Tries to create unsupported {@link Event}.
 * 
 * @implNote The reason for {@link Event} to be unsupported includes the 
 *      following:
 *      <ul>
 *      <li>The {@link Class} of {@link Event} is not supported by
 *      implementation</li>
 *      
 *      </ul>
 * 
 *
 */
public class NotSupportedEventException extends Exception {
	/**
	 * Thrown when no factory can create the requested event class.
	 */
	public NotSupportedEventException(final String message) {
		super(message);
	}

	public NotSupportedEventException(final Throwable cause) {
		super(cause);
	}

	public NotSupportedEventException(
	  final String message,
	  final Throwable cause) {
		super(message, cause);
	}
}
