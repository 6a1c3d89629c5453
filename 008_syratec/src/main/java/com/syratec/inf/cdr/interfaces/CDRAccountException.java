package com.syratec.inf.cdr.interfaces;

/**
 * Thrown when the account state does not allow a new call detail record participant (e.g. the account is blocked or has no bill rate for the call).
 */
public class CDRAccountException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so every caller creating a PSTN or text participant must handle it.
	 */
	public CDRAccountException(String message, Throwable cause) {
		super(message, cause);
	}
}
