package com.syratec.cc.interfaces;

/**
 * A recording of the call is running already.
 */
public class RecordingInProgressException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The message is the caller's; no call or recording is kept in the exception.
	 */
	public RecordingInProgressException(String message) {
		super(message);
	}
}
