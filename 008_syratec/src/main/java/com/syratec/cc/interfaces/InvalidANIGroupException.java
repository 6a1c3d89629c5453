package com.syratec.cc.interfaces;

/**
 * The ANI group is not valid.
 */
public class InvalidANIGroupException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Only a message; unlike InvalidANIException it keeps no value.
	 */
	public InvalidANIGroupException(String message) {
		super(message);
	}
}
