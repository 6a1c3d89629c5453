package com.syratec.cc.interfaces;

/**
 * The station of the user could not be connected.
 */
public class StationConnectException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so callers must handle it; the message holds the detail.
	 */
	public StationConnectException(String message) {
		super(message);
	}
}
