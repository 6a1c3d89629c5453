/*
 * Checked exception for a failed IVR resource operation. Its Reason tells the kind of failure, and
 * the second constructor also keeps the underlying cause.
 */
package com.syratec.cc.interfaces;

/**
 * An IVR resource could not be found, created, updated or removed.
 */
public class IvrResourceException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Reasons cover a missing resource, one that already exists, a bad value, and which of create,
	 * update or remove failed.
	 */
	public enum Reason {
		NOT_FOUND,
		ALREADY_EXISTS,
		INVALID_VALUE,
		FAILED_TO_CREATE,
		FAILED_TO_UPDATE,
		FAILED_TO_REMOVE
	}

	private final Reason reason;

	public IvrResourceException(String message, Reason reason) {
		super(message);
		this.reason = reason;
	}

	public IvrResourceException(String message, Reason reason, Throwable cause) {
		super(message, cause);
		this.reason = reason;
	}

	public Reason getReason() {
		return reason;
	}
}
