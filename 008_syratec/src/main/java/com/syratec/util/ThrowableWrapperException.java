package com.syratec.util;

/**
 * Carries a Throwable that is not an Exception (an Error or another Throwable) where an
 * Exception is expected.
 */
public class ThrowableWrapperException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ThrowableWrapperException(Throwable cause) {
		super(cause);
	}

	/** The throwable itself when it is an Exception, else the throwable wrapped. */
	public static Exception wrap(Throwable t) {
		// An Exception passes unchanged; anything else becomes the cause of a new wrapper.
		return t instanceof Exception ? (Exception) t : new ThrowableWrapperException(t);
	}
}
