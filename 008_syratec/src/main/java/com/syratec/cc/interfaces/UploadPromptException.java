package com.syratec.cc.interfaces;

/**
 * The prompt file could not be uploaded.
 */
public class UploadPromptException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Checked. No cause is kept, only the message.
	 */
	public UploadPromptException(String message) {
		super(message);
	}
}
