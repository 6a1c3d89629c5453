/*
 * An IOException for a refused login, so callers that catch the I/O failures of a transfer also
 * catch it.
 */
package com.syratec.filetransfer.common;

import java.io.IOException;

/**
 * The file transfer server refused the login.
 */
public class LoginFailedException extends IOException {

	private static final long serialVersionUID = 1L;

	public LoginFailedException(String message) {
		super(message);
	}

	public LoginFailedException(String message, Throwable cause) {
		super(message, cause);
	}

}
