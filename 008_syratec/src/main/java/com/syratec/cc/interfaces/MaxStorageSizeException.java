package com.syratec.cc.interfaces;

/**
 * The storage of the domain is full.
 */
public class MaxStorageSizeException extends Exception {
	private static final long serialVersionUID = 1L;

	public MaxStorageSizeException(String message) {
		super(message);
	}
}
