package com.syratec.util;

/**
 * Data could not be written.
 */
public class ModifyDataException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not declare it; the failure is kept as the cause.
	 */
	public ModifyDataException(Throwable cause) {
		super(cause);
	}
}
