package com.syratec.cc.interfaces;

/**
 * The prompt is not a file prompt.
 */
public class NonFilePromptTypeException extends Exception {
	private static final long serialVersionUID = 1L;

	public NonFilePromptTypeException(String message) {
		super(message);
	}
}
