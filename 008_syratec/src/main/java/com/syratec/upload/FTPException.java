package com.syratec.upload;

import java.io.IOException;

/**
 * The FTP server answered a command with a failure reply.
 */
public class FTPException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * Extends IOException, so callers of stream and socket code catch it with those errors.
	 */
	public FTPException(String message) {
		super(message);
	}

	public FTPException(String message, Throwable cause) {
		super(message, cause);
	}
}
