package com.syratec.cc.interfaces;

/**
 * The agent is not in a state that allows the operation.
 */
public class IllegalAgentStateException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The message is the caller's own text; nothing is added to it.
	 */
	public IllegalAgentStateException(String message) {
		super(message);
	}
}
