package com.syratec.util;

/**
 * A failure the caller did not expect and cannot handle.
 */
public class UnexpectedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnexpectedException(Throwable cause) {
		// The message becomes the cause's toString, as RuntimeException(Throwable) sets it.
		super(cause);
	}
}
