/*
 * Checked exception that reports which e-mail check failed, too long or invalid, and keeps the
 * rejected address for callers.
 */
package com.syratec.util;

/**
 * An e-mail address is not valid.
 */
public class InvalidEmailException extends Exception {

	private static final long serialVersionUID = 1L;

	public enum Code {
		EMAIL_TOO_LONG,
		INVALID_EMAIL
	}

	private final Code code;
	private final String email;

	public InvalidEmailException(Code code, String email) {
		// The message joins both, e.g. "INVALID_EMAIL: bob".
		super(code + ": " + email);
		this.code = code;
		this.email = email;
	}

	public Code getCode() {
		return code;
	}

	public String getEmail() {
		return email;
	}
}
