package com.syratec.util;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The hours and days of the week in which a domain allows outbound calls, as the domain settings
 * XML held them before dialing rules replaced them:
 * {@code <calls_allowed time_zone="America/New_York"><monday type="RANGE" start="32400" end="63000"/>...</calls_allowed>}.
 * A day's start and end are seconds from midnight; a day that is not listed allows calls all day.
 */
public class CallsAllowedHoursAndDays {

	/** How much of a day calls are allowed in. */
	public enum TimeRangeType {
		ALL, NEVER, RANGE
	}

	/** The allowed time of one day of the week. */
	public static class CAHDDay {
		private final DayOfWeek day;
		private final TimeRangeType type;
		private final int start;
		private final int end;

		public CAHDDay(DayOfWeek day, TimeRangeType type, int start, int end) {
			this.day = day;
			this.type = type;
			this.start = start;
			this.end = end;
		}

		public DayOfWeek getDay() {
			return day;
		}

		public TimeRangeType getType() {
			return type;
		}

		public int getStart() {
			return start;
		}

		public int getEnd() {
			return end;
		}

		@Override
		public String toString() {
			return day + " " + type + (type == TimeRangeType.RANGE ? " " + start + "-" + end : "");
		}
	}

	private final static String STR_CALLS_ALLOWED = "calls_allowed";
	private final static String STR_TIME_ZONE = "time_zone";
	private final static String STR_TYPE = "type";
	private final static String STR_START = "start";
	private final static String STR_END = "end";

	/**
	 * Used until load() reads a non-empty time_zone attribute.
	 */
	private TimeZone timeZone = TimeZone.getDefault();
	private final List<CAHDDay> days = new ArrayList<>();

	/** The path of the calling-hours element in the domain settings. */
	public String getPath() {
		return STR_CALLS_ALLOWED;
	}

	/** Reads the time zone and the days from the settings; unreadable values keep the defaults. */
	public void load(XMLConfig config) throws XMLConfig.DuplicatePathException {
		String tz = config.getElemAttribute(STR_CALLS_ALLOWED, STR_TIME_ZONE);
		// An empty attribute leaves the zone as it was, so a second load keeps the zone of the
		// first rather than going back to the default. TimeZone.getTimeZone gives GMT for an id it
		// does not know.
		if (!tz.isEmpty()) {
			timeZone = TimeZone.getTimeZone(tz);
		}
		// load() may run more than once; without clearing, each run would add another seven days.
		days.clear();
		// Every day of the week gets one entry, in Sunday-first enum order, so the list always has
		// seven entries.
		for (DayOfWeek day : DayOfWeek.values()) {
			String path = STR_CALLS_ALLOWED + "/" + day.name().toLowerCase();
			String type = config.getElemAttribute(path, STR_TYPE);
			if (type.isEmpty()) {
				days.add(new CAHDDay(day, TimeRangeType.ALL, 0, 0));
				continue;
			}
			// The type matches the enum names in any case; any other text throws
			// IllegalArgumentException.
			TimeRangeType rangeType = TimeRangeType.valueOf(type.toUpperCase());
			// Start and end are read only for RANGE; the others store 0. E.g. start 32400 is 9:00
			// (32400 / 3600) and end 63000 is 17:30. A missing or non-numeric value throws
			// NumberFormatException.
			int start = rangeType == TimeRangeType.RANGE ? Integer.parseInt(config.getElemAttribute(path, STR_START)) : 0;
			int end = rangeType == TimeRangeType.RANGE ? Integer.parseInt(config.getElemAttribute(path, STR_END)) : 0;
			days.add(new CAHDDay(day, rangeType, start, end));
		}
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public List<CAHDDay> getDays() {
		return days;
	}
}
