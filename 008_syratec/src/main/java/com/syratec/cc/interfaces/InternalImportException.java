package com.syratec.cc.interfaces;

/**
 * The import failed on the server.
 */
public class InternalImportException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message; no cause is kept with it.
	 */
	public InternalImportException(String message) {
		super(message);
	}
}
