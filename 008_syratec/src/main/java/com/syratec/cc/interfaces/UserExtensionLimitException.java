/*
 * Reports that no free extension is left, keeping the allowed length range and the extension
 * generation started from; with 3, 4 and "100" the message reads "No free extension left: lengths
 * 3..4, generated from 100".
 */
package com.syratec.cc.interfaces;

/**
 * No free extension is left in the allowed range.
 */
public class UserExtensionLimitException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int minExtLen;
	private final int maxExtLen;
	private final String minGenExt;

	public UserExtensionLimitException(int minExtLen, int maxExtLen, String minGenExt) {
		super("No free extension left: lengths " + minExtLen + ".." + maxExtLen + ", generated from " + minGenExt);
		this.minExtLen = minExtLen;
		this.maxExtLen = maxExtLen;
		this.minGenExt = minGenExt;
	}

	public int getMinExtLen() {
		return minExtLen;
	}

	public int getMaxExtLen() {
		return maxExtLen;
	}

	public String getMinGenExt() {
		return minGenExt;
	}
}
