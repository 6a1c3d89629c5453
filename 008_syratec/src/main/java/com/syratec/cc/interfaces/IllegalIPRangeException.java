/*
 * Checked exception that holds the rejected IP range; its message is the caller's text, a colon,
 * and the range's string form.
 */
package com.syratec.cc.interfaces;

/**
 * The IP range is not valid.
 */
public class IllegalIPRangeException extends Exception {
	private static final long serialVersionUID = 1L;

	private final IPRange range;

	public IllegalIPRangeException(String message, IPRange range) {
		super(message + ": " + range);
		this.range = range;
	}

	public IPRange getRange() {
		return range;
	}
}
