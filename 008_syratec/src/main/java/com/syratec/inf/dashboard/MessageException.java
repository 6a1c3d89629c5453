package com.syratec.inf.dashboard;

/**
 * Thrown when a dashboard client message carries wrong or missing parameters; the message text is
 * sent back to the client in the error reply.
 */
public class MessageException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so every handler has to catch it or declare it.
	 */
	public MessageException(String message) {
		super(message);
	}
}
