package com.syratec.cc.interfaces;

/**
 * The user account is locked out after too many failed logins.
 */
public class UserLockedOutException extends ServerLoginException {
	private static final long serialVersionUID = 1L;

	/**
	 * Subclassing ServerLoginException means a catch of that type also catches a locked-out user.
	 */
	public UserLockedOutException(String message) {
		super(message);
	}
}
