package com.syratec.cc.interfaces;

/**
 * No more reporting call variables may be added.
 */
public class MaxCCFCountException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int max;

	public MaxCCFCountException(String message, int max) {
		super(message);
		this.max = max;
	}

	public int getMax() {
		return max;
	}
}
