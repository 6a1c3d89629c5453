package com.syratec.cc.interfaces;

/**
 * A speed dial of the code exists already.
 */
public class SpeedDialCodeAlreadyExistException extends Exception {
	private static final long serialVersionUID = 1L;

	public SpeedDialCodeAlreadyExistException() {
		// The message is fixed and no code is carried, so the caller has to know which code
		// clashed.
		super("Speed dial code already exists");
	}
}
