package com.syratec.cc.interfaces;

/**
 * An ANI group holds more ANIs than allowed.
 */
public class TooManyAnisInAGroupException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The number of ANIs passed in. Neither the limit nor the group is carried.
	 */
	private final int count;

	public TooManyAnisInAGroupException(int count) {
		super("Too many ANIs in a group: " + count);
		this.count = count;
	}

	public int getCount() {
		return count;
	}
}
