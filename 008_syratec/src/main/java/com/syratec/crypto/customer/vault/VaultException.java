package com.syratec.crypto.customer.vault;

/**
 * The secret vault failed.
 */
public class VaultException extends Exception {

	private static final long serialVersionUID = 1L;

	public VaultException(String message) {
		super(message);
	}

	public VaultException(String message, Throwable cause) {
		super(message, cause);
	}
}
