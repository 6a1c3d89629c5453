package com.syratec.cc.interfaces;

/**
 * A speed dial of the number exists already.
 */
public class SpeedDialNumberAlreadyExistException extends Exception {
	private static final long serialVersionUID = 1L;

	public SpeedDialNumberAlreadyExistException() {
		// The message is fixed and no number is carried, so the caller has to know which number
		// clashed.
		super("Speed dial number already exists");
	}
}
