package com.syratec.cc.interfaces;

/**
 * The object asked for does not exist.
 */
public class ObjectDoesNotExistException extends Exception {
	private static final long serialVersionUID = 1L;

	public ObjectDoesNotExistException(String message) {
		super(message);
	}
}
