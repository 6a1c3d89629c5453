package com.syratec.crypto.standard;

/**
 * Key material could not be read.
 */
public class DecodeKeyException extends Exception {

	private static final long serialVersionUID = 1L;

	public DecodeKeyException(String message) {
		super(message);
	}

	public DecodeKeyException(String message, Throwable cause) {
		super(message, cause);
	}
}
