package com.syratec.cc.interfaces;

/**
 * The recorder packages could not be set.
 */
public class VerintPackagesException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * This is checked, so callers must catch or declare it.
	 */
	public VerintPackagesException(String message) {
		super(message);
	}
}
