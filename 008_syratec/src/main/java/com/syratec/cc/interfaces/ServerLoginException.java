package com.syratec.cc.interfaces;

/**
 * Base of the failures of a login to the server (create of a user session).
 */
public class ServerLoginException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Both constructors only pass through. Subclasses carry the details, such as a reason code.
	 */
	public ServerLoginException(String message) {
		super(message);
	}

	public ServerLoginException(String message, Throwable cause) {
		super(message, cause);
	}
}
