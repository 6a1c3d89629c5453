/*
 * Checked exception for a rejected area code; the code is kept for the caller and appended after
 * "Invalid area code: ".
 */
package com.syratec.cc.interfaces;

/**
 * The area code is not valid.
 */
public class InvalidAreaCodeException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String areaCode;

	public InvalidAreaCodeException(String areaCode) {
		super("Invalid area code: " + areaCode);
		this.areaCode = areaCode;
	}

	public String getAreaCode() {
		return areaCode;
	}
}
