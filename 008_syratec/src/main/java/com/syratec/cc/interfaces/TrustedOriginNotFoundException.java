package com.syratec.cc.interfaces;

/**
 * The trusted origin does not exist.
 */
public class TrustedOriginNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public TrustedOriginNotFoundException(Long id, Throwable cause) {
		super("Trusted origin " + id + " is not found", cause);
	}
}
