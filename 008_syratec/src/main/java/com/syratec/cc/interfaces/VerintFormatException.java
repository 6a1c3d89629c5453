package com.syratec.cc.interfaces;

/**
 * The value does not have the form the recorder integration needs.
 */
public class VerintFormatException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * This is checked, so callers must catch or declare it.
	 */
	public VerintFormatException(String message) {
		super(message);
	}
}
