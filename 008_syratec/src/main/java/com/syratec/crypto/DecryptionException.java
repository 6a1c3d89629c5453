/*
 * Checked exception for data that cannot be decrypted, with a message and optionally the
 * underlying cause.
 */
package com.syratec.crypto;

/**
 * Data could not be decrypted.
 */
public class DecryptionException extends Exception {

	private static final long serialVersionUID = 1L;

	public DecryptionException(String message) {
		super(message);
	}

	public DecryptionException(String message, Throwable cause) {
		super(message, cause);
	}
}
