package com.syratec.cc.interfaces;

/**
 * The call is not in a state that allows the operation.
 */
public class IncorrectCallStateException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, unlike most exceptions here, so methods need not declare it.
	 */
	public IncorrectCallStateException(String message) {
		super(message);
	}

	public IncorrectCallStateException(String message, Throwable cause) {
		super(message, cause);
	}
}
