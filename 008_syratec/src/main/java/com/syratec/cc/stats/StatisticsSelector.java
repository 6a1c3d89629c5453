/*
 * Builds the message selector and the matching window parameters for a statistics subscription
 * from a time range, a rolling period in milliseconds, a zone offset in milliseconds and a shift
 * start in milliseconds. The constructor computes everything once and exposes it through public
 * final fields. SharedStatsCollector uses these fields to filter topic messages and to request
 * statistics.
 */
package com.syratec.cc.stats;

import com.syratec.cc.interfaces.TimeRange;
import com.syratec.util.Logger;

public class StatisticsSelector {
	private final static Logger LOG = new Logger(StatisticsSelector.class);

	public final int windowType;
	public final int hourOffset;
	public final int windowTime;
	public final String selector;

	public StatisticsSelector(TimeRange timeRange, long rollingTimePeriod, long timeZone, int timeShift) {
		StringBuffer selector = new StringBuffer();
		// initialize selector
		selector.append("(type = 6)");
		selector.append(" AND ");
		selector.append(String.format("(%1$s = %2$d)", "window_type", getWindowTypeFor(timeRange)));
		selector.append(" AND ");
		selector.append(String.format("(%1$s = %2$d)", "window_time", rollingTimePeriod / 60 / 1000));
		// Integer division drops partial hours, so a 5.5-hour offset (19,800,000 ms) becomes 5.
		int zoneOffset = (int)(timeZone / 60 / 60 / 1000);
		int hourOffset = -1;
		// Example: DAY with timeZone 3,600,000 gives zoneOffset 1 and hourOffset (24-1)%24 = 23.
		// With timeZone 0 it gives 24%24 = 0.
		if (timeRange == TimeRange.DAY || timeRange == TimeRange.WEEK || timeRange == TimeRange.MONTH) {
			hourOffset = (24 - zoneOffset) % 24;
		} else if (timeRange == TimeRange.SHIFT) {
			// Example: SHIFT with timeZone 3,600,000 and timeShift 28,800,000 gives (24-1+8)%24 =
			// 7.
			hourOffset = (24 - zoneOffset + (timeShift / 60 / 60 / 1000)) % 24;
		}
		// LIFE, HOUR and unmapped ranges keep -1, so the selector has no hour_offset clause. The
		// field still holds -1.
		if (hourOffset >= 0) {
			selector.append(String.format(" AND (%1$s = %2$d)", "hour_offset", hourOffset));
		}
		// Example: DAY, 900,000 ms and 3,600,000 ms yield "(type = 6) AND (window_type = 3) AND
		// (window_time = 15) AND (hour_offset = 23)".
		LOG.debug(String.format("New statistics filter: %1$s", selector.toString()));

		this.windowType = getWindowTypeFor(timeRange);
		this.hourOffset = hourOffset;
		// The cast applies after the division, so the minutes match those in the selector.
		this.windowTime = (int) (rollingTimePeriod / 60 / 1000);
		this.selector = selector.toString();
	}

	/**
	 * Maps LIFE to 0, WEEK to 1, MONTH to 2, DAY and SHIFT to 3, and HOUR to 4. Any other range,
	 * null included, gives -1.
	 */
	private static int getWindowTypeFor(TimeRange timeRange) {
		if (timeRange == TimeRange.LIFE) {
			return 0;
		} else if (timeRange == TimeRange.DAY) {
			return 3;
		} else if (timeRange == TimeRange.WEEK) {
			return 1;
		} else if (timeRange == TimeRange.MONTH) {
			return 2;
		} else if (timeRange == TimeRange.SHIFT) {
			return 3;
		} else if (timeRange == TimeRange.HOUR) {
			return 4;
		} else {
			return -1;
		}
	}
}
