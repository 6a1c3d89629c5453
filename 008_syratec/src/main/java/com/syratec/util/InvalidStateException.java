package com.syratec.util;

/**
 * An operation was called in a state of the object that does not allow it.
 */
public class InvalidStateException extends IllegalStateException {

	private static final long serialVersionUID = 1L;

	/**
	 * It extends IllegalStateException, so it is unchecked and caught by handlers of that type.
	 */
	public InvalidStateException(String message) {
		super(message);
	}
}
