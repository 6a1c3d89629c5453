package com.syratec.cc.interfaces;

/**
 * No line or conference resource is free for the call.
 */
public class InsufficientCallResourcesException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Only the message tells which resource was missing; no code is kept.
	 */
	public InsufficientCallResourcesException(String message) {
		super(message);
	}
}
