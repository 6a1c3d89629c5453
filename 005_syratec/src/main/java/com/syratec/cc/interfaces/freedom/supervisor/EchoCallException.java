/*
 * Checked exception for a failed echo call, tagged with one of two FailReason values read back
 * through getReason.
 */
package com.syratec.cc.interfaces.freedom.supervisor;

public class EchoCallException extends Exception {

	private static final long serialVersionUID = 1L;

	public enum FailReason {STATION_NOT_CONNECTED, MONITORING_IS_IN_PROGRESS};

	private final FailReason reason;

	public EchoCallException(String msg, FailReason reason) {
		// Passing false for writableStackTrace skips capturing a stack trace, while suppression
		// stays enabled.
		super(msg, null, true, false);

		this.reason = reason;
	}

	public EchoCallException(String msg, Throwable cause, FailReason reason) {
		super(msg, cause, true, false);

		this.reason = reason;
	}

	public FailReason getReason() {
		return reason;
	}

}
