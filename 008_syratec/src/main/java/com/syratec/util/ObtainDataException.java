/*
 * An unchecked exception for data that could not be read, made from a message or a cause.
 */
package com.syratec.util;

/**
 * Data could not be read.
 */
public class ObtainDataException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ObtainDataException(String message) {
		super(message);
	}

	public ObtainDataException(Throwable cause) {
		super(cause);
	}
}
