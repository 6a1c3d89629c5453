package com.syratec.cc.interfaces;

/**
 * The scheduled update service cannot be reached.
 */
public class SumCommunicationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so it passes through callers that do not declare it.
	 */
	public SumCommunicationException(String message) {
		super(message);
	}
}
