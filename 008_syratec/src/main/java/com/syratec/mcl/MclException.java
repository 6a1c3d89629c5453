package com.syratec.mcl;

/**
 * MCL specific exception.
 */
public class MclException extends RuntimeException {
	/**
	 * Unchecked, so callers are not forced to declare or catch it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * MCL specific exception constructor.
	 * @param message description of the exception. 
	 */
	public MclException(String message) {
		super(message);
	}
	
	/**
	 * MCL specific exception constructor.
	 * @param message description of the exception.
	 * @param cause the cause.
	 */
	public MclException(String message, Throwable cause) {
		super(message, cause);
	}
}
