/*
 * Checked exception for data that cannot be encrypted, with a message and optionally the
 * underlying cause.
 */
package com.syratec.crypto;

/**
 * Data could not be encrypted.
 */
public class EncryptionException extends Exception {

	private static final long serialVersionUID = 1L;

	public EncryptionException(String message) {
		super(message);
	}

	public EncryptionException(String message, Throwable cause) {
		super(message, cause);
	}
}
