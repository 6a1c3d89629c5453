/*
 * Checked IOException subtype built from a message, a cause, or both, so callers can catch it
 * separately.
 */
package com.syratec.filetransfer.common;

import java.io.IOException;

public class MkdirException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * With only a cause, the message becomes the cause's toString(), or null if cause is null.
	 */
	public MkdirException(Throwable e) {
		super(e);
	}

	public MkdirException(String message) {
		super(message);
	}

	public MkdirException(String message, Throwable cause) {
		super(message, cause);
	}

}
