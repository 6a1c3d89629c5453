package com.syratec.cc.interfaces;

/**
 * The number cannot be dialed.
 */
public class UndialableNumberException extends Exception {
	private static final long serialVersionUID = 1L;

	public UndialableNumberException(String message) {
		super(message);
	}
}
