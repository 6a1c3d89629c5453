/*
 * Checked exception that keeps the clashing user name for callers and puts it, in double quotes,
 * into its message.
 */
package com.syratec.cc.interfaces;

/**
 * A user of the name exists already.
 */
public class UserNameAlreadyExistsException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String userName;

	public UserNameAlreadyExistsException(String userName) {
		super("User with name \"" + userName + "\" already exists");
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}
}
