package com.syratec.cc.interfaces;

/**
 * The recording cannot be started or stopped in its current state.
 */
public class InvalidRecordingStateException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Checked, and carries only a message; the recording state is not kept.
	 */
	public InvalidRecordingStateException(String message) {
		super(message);
	}
}
