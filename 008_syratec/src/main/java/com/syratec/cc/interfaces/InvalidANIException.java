/*
 * Checked exception for a rejected ANI; the ANI is kept and appended to the message.
 */
package com.syratec.cc.interfaces;

/**
 * The ANI is not valid.
 */
public class InvalidANIException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String ani;

	public InvalidANIException(String ani) {
		super("Invalid ANI: " + ani);
		this.ani = ani;
	}

	public String getAni() {
		return ani;
	}
}
