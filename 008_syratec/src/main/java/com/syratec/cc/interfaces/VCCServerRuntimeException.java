package com.syratec.cc.interfaces;

/**
 * An unexpected failure on the server, passed to the client with its message.
 */
public class VCCServerRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * This is unchecked, so it passes through methods without a throws clause.
	 */
	public VCCServerRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
