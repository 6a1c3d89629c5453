package com.syratec.cc.interfaces;

/**
 * Thrown by a DNC import when the configured update hours are out of range, which turns the
 * DNC update off for imports of any size.
 */
public class DncUpdateIsDisabledException extends Exception {

	/**
	 * The message is fixed; callers cannot add details.
	 */
	public DncUpdateIsDisabledException() {
		super("Importing numbers into your DNC list is disabled.");
	}
}
