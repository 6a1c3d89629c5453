package com.syratec.cc.interfaces;

/**
 * The skill has as many play files as allowed.
 */
public class MaxPlayFileCountExceededException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int max;

	public MaxPlayFileCountExceededException(int max) {
		super("Maximum play file count per skill is exceeded: " + max);
		this.max = max;
	}

	public int getMax() {
		return max;
	}
}
