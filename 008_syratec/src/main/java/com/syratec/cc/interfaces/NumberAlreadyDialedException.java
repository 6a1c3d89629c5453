package com.syratec.cc.interfaces;

/**
 * The number is being dialed already.
 */
public class NumberAlreadyDialedException extends Exception {
	private static final long serialVersionUID = 1L;

	public NumberAlreadyDialedException(String message) {
		super(message);
	}
}
