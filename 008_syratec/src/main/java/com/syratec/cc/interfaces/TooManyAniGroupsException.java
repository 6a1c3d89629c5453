package com.syratec.cc.interfaces;

/**
 * The domain has more ANI groups than allowed.
 */
public class TooManyAniGroupsException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The number of groups passed in. The limit itself is not carried.
	 */
	private final int count;

	public TooManyAniGroupsException(int count) {
		super("Too many ANI groups: " + count);
		this.count = count;
	}

	public int getCount() {
		return count;
	}
}
