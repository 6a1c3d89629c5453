package com.syratec.cc.interfaces;

/**
 * The user flags are set in a combination that is not allowed.
 */
public class IncorrectFlagsException extends Exception {
	private static final long serialVersionUID = 1L;

	public enum FailReason {
		/**
		 * The only combination this type can report; getReason() returns it.
		 */
		MUST_CHANGE_PWD_WITHOUT_CAN_CHANGE_PWD
	}

	private final FailReason reason;

	public IncorrectFlagsException(String message, FailReason reason) {
		super(message);
		this.reason = reason;
	}

	public FailReason getReason() {
		return reason;
	}
}
