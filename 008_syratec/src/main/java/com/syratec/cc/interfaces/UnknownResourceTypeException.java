package com.syratec.cc.interfaces;

/**
 * The resource type is not known.
 */
public class UnknownResourceTypeException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Checked; carries nothing beyond the message it is given.
	 */
	public UnknownResourceTypeException(String message) {
		super(message);
	}
}
