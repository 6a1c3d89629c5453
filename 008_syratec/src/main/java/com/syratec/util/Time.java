package com.syratec.util;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * A length of time, in milliseconds.
 */
public class Time implements Serializable, Comparable<Time> {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by all callers, so it is handed out only as a clone.
	 */
	private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

	private final long millis;

	public Time(long millis) {
		this.millis = millis;
	}

	public long asMilliSeconds() {
		return millis;
	}

	/** The GMT time zone (a copy, as time zones can be changed). */
	public static TimeZone getGmtTz() {
		return (TimeZone) GMT.clone();
	}

	@Override
	public int compareTo(Time other) {
		// Long.compare, not subtraction, so far-apart values cannot overflow.
		return Long.compare(millis, other.millis);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Time && ((Time) obj).millis == millis;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(millis);
	}

	@Override
	public String toString() {
		return millis + " ms";
	}
}
