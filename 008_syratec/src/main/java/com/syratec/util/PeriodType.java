package com.syratec.util;

/**
 * How often a schedule runs.
 */
public enum PeriodType {
	/**
	 * The constants run from the shortest period to the longest.
	 */
	HOURLY,
	DAILY,
	WEEKLY,
	MONTHLY
}
