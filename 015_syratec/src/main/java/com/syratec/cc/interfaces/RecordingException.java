/*
 * Checked exception carrying a message and, optionally, the cause of a failed recording.
 */
package com.syratec.cc.interfaces;

/**
 * The recording failed.
 */
public class RecordingException extends Exception {
	private static final long serialVersionUID = 1L;

	public RecordingException(String message) {
		super(message);
	}

	public RecordingException(String message, Throwable cause) {
		super(message, cause);
	}
}
