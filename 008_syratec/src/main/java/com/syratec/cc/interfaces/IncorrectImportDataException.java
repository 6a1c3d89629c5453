package com.syratec.cc.interfaces;

/**
 * The data to import are not valid.
 */
public class IncorrectImportDataException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message, no details of the invalid data.
	 */
	public IncorrectImportDataException(String message) {
		super(message);
	}
}
