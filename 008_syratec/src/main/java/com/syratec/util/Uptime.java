package com.syratec.util;

/**
 * How long something has been up, since a start time, shown as "2d 3h 04m 05s".
 */
public class Uptime {

	private final long startTime;
	private volatile boolean showZero;

	public Uptime(long startTime) {
		this.startTime = startTime;
	}

	/** Whether leading zero units (e.g. "0d") are shown. */
	public void showZero(boolean showZero) {
		this.showZero = showZero;
	}

	public String getUptime() {
		return format(System.currentTimeMillis() - startTime);
	}

	String format(long millis) {
		// Negative time shows as zero; leftover milliseconds drop: 183845000 ms is "2d 3h 04m
		// 05s".
		long seconds = Math.max(0, millis) / 1000;
		long days = seconds / 86400;
		long hours = seconds / 3600 % 24;
		long minutes = seconds / 60 % 60;
		long secs = seconds % 60;
		StringBuilder sb = new StringBuilder();
		if (showZero || days > 0) {
			sb.append(days).append("d ");
		}
		// Hours follow shown days even at zero, as in "1d 0h 00m 05s".
		if (showZero || days > 0 || hours > 0) {
			sb.append(hours).append("h ");
		}
		sb.append(String.format("%02dm %02ds", minutes, secs));
		return sb.toString();
	}

	@Override
	public String toString() {
		return getUptime();
	}
}
