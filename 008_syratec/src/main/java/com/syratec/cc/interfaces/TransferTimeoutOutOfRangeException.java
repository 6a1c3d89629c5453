package com.syratec.cc.interfaces;

/**
 * The transfer timeout is out of the allowed range.
 */
public class TransferTimeoutOutOfRangeException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries no bounds of its own; any range detail is in the message.
	 */
	public TransferTimeoutOutOfRangeException(String message) {
		super(message);
	}
}
