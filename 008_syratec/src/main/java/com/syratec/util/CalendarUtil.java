package com.syratec.util;

import java.util.Calendar;

/**
 * Calendar helpers.
 */
public final class CalendarUtil {

	private CalendarUtil() {
	}

	/** The start of the calendar's day (00:00:00.000), as a new calendar. */
	public static Calendar clearTime(Calendar calendar) {
		return clearTime(calendar, false);
	}

	/** The start, or when endOfDay the last millisecond (23:59:59.999), of the calendar's day. */
	public static Calendar clearTime(Calendar calendar, boolean endOfDay) {
		// Cloned, so the caller's calendar is left unchanged.
		Calendar result = (Calendar) calendar.clone();
		// HOUR_OF_DAY (0 to 23), not HOUR, so the result does not depend on AM/PM.
		result.set(Calendar.HOUR_OF_DAY, endOfDay ? 23 : 0);
		result.set(Calendar.MINUTE, endOfDay ? 59 : 0);
		result.set(Calendar.SECOND, endOfDay ? 59 : 0);
		result.set(Calendar.MILLISECOND, endOfDay ? 999 : 0);
		return result;
	}
}
