/*
 * Reports an attempt to add a trusted origin that already exists, keeping the origin text for
 * callers; the message quotes it.
 */
package com.syratec.cc.interfaces;

/**
 * The trusted origin exists already.
 */
public class TrustedOriginDuplicateException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String origin;

	public TrustedOriginDuplicateException(String origin) {
		super("Trusted origin \"" + origin + "\" already exists");
		this.origin = origin;
	}

	public String getOrigin() {
		return origin;
	}
}
