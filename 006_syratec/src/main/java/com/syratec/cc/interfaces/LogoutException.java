/*
 * Checked exception carrying only the message given to its constructor.
 */
package com.syratec.cc.interfaces;

/**
 * The logout failed.
 */
public class LogoutException extends Exception {
	private static final long serialVersionUID = 1L;

	public LogoutException(String message) {
		super(message);
	}
}
