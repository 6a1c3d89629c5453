package com.syratec.crypto;

/**
 * A cipher could not be set up.
 */
public class EncryptorFactoryException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so callers handle a key or cipher that cannot be built.
	 */
	public EncryptorFactoryException(String message) {
		super(message);
	}

	public EncryptorFactoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
