package com.syratec.util;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * A day of the week, in the order of {@link Calendar} (Sunday first).
 */
public enum DayOfWeek {
	/**
	 * Constants are declared in Calendar order, so values() is Sunday first and
	 * CallsAllowedHoursAndDays lists its days in that order.
	 */
	SUNDAY(Calendar.SUNDAY),
	MONDAY(Calendar.MONDAY),
	TUESDAY(Calendar.TUESDAY),
	WEDNESDAY(Calendar.WEDNESDAY),
	THURSDAY(Calendar.THURSDAY),
	FRIDAY(Calendar.FRIDAY),
	SATURDAY(Calendar.SATURDAY);

	private final int calendarDay;

	DayOfWeek(int calendarDay) {
		this.calendarDay = calendarDay;
	}

	/** The {@link Calendar#DAY_OF_WEEK} value of the day. */
	public int getDayIndex() {
		return calendarDay;
	}

	public static DayOfWeek fromCalendarDay(int calendarDay) {
		for (DayOfWeek day : values()) {
			if (day.calendarDay == calendarDay) {
				return day;
			}
		}
		// Only the Calendar values SUNDAY through SATURDAY are accepted.
		throw new IllegalArgumentException("No day of week " + calendarDay);
	}

	/** The short name of the day in the locale, e.g. "Mon". */
	public String getLocalizedShortTitle(Locale locale) {
		// The short weekday array is indexed by the Calendar constants (element 0 is unused), so
		// calendarDay is used as the index, not the ordinal.
		return DateFormatSymbols.getInstance(locale).getShortWeekdays()[calendarDay];
	}
}
