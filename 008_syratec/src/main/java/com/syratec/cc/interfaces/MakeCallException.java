/*
 * Signals a call that could not be placed. It carries a MakeCallFailReason that callers can branch
 * on, while the message is either free text or the reason's name.
 */
package com.syratec.cc.interfaces;

/**
 * The call could not be made; the fail reason tells why.
 */
public class MakeCallException extends Exception {
	private static final long serialVersionUID = 1L;

	public enum MakeCallFailReason {
		SERVICE_UNAVAILABLE,
		INTERNAL_ERROR,
		NO_PERMISSION,
		CAMPAIGN_NOT_FOUND,
		AGENT_HAS_ACTIVE_TASK,
		PREVIEW_HAS_ACTIVE_CALL,
		IN_GRACEFUL_MODE
	}

	private final MakeCallFailReason reason;

	public MakeCallException(String message, MakeCallFailReason reason) {
		super(message);
		this.reason = reason;
	}

	public MakeCallException(MakeCallFailReason reason, Throwable cause) {
		// String.valueOf makes the message the enum name, e.g. "NO_PERMISSION", or "null" when
		// reason is null.
		super(String.valueOf(reason), cause);
		this.reason = reason;
	}

	public MakeCallFailReason getReason() {
		return reason;
	}
}
