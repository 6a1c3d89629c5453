package com.syratec.time;

import java.util.Date;

/**
 * The current time of the system.
 */
public final class SystemTime {

	private SystemTime() {
	}

	/** Milliseconds since the epoch. */
	public static long asMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * A new Date on each call, so a caller may change it freely.
	 */
	public static Date asDate() {
		return new Date(asMillis());
	}
}
