package com.syratec.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

/**
 * Date helpers of the schedules. A time zone is given by its id; an empty or null id is the
 * default time zone.
 */
public final class DateUtils {

	/** How many days ahead a run is looked for (a schedule that matches no day in that span has none). */
	static final int MAX_DAYS_AHEAD = 400;

	private DateUtils() {
	}

	static TimeZone timeZone(String timeZoneId) {
		// A blank id such as "  " also means the default zone; an unknown id gives GMT.
		return StrUtils.isBlank(timeZoneId) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZoneId);
	}

	public static Calendar getCalendar(String timeZoneId) {
		return Calendar.getInstance(timeZone(timeZoneId));
	}

	/** The time in the format, shown in the time zone (the format itself is left unchanged). */
	public static String format(String timeZoneId, DateFormat format, long time) {
		// The zone is set on a copy, so the caller's format, which may be shared, keeps its own
		// zone.
		DateFormat copy = (DateFormat) format.clone();
		copy.setTimeZone(timeZone(timeZoneId));
		return copy.format(new Date(time));
	}

	/**
	 * The next run of a schedule after now: each day from startDate's day on, at startDate's
	 * time of day, that the period allows (DAILY: every day; WEEKLY: the given days, or
	 * startDate's week day when none are given; MONTHLY: startDate's day of the month, or the
	 * month's last day when it is shorter). Null when there is none up to endDate (0 for no end).
	 */
	public static Long calculateNextDate(long startDate, long endDate, PeriodType periodType, Set<DayOfWeek> daysOfWeek,
			String timeZoneId) {
		return calculateNextDate(startDate, endDate, periodType, daysOfWeek, timeZoneId, System.currentTimeMillis());
	}

	static Long calculateNextDate(long startDate, long endDate, PeriodType periodType, Set<DayOfWeek> daysOfWeek,
			String timeZoneId, long now) {
		Calendar start = Calendar.getInstance(timeZone(timeZoneId));
		start.setTimeInMillis(startDate);
		Calendar day = (Calendar) start.clone();
		// For a start in the past, the search begins today at the start's time of day, by going
		// back one day and then stepping forward. E.g. start Jan 1 09:00 and now Mar 5 14:00 give
		// Mar 5 09:00, which is not after now, so Mar 6 09:00 is the first candidate.
		if (startDate < now) {
			day.setTimeInMillis(now);
			day.add(Calendar.DAY_OF_MONTH, -1);
			nextDay(day, start);
		}
		// The bound ends the search for schedules that never match. 400 days covers a year, and so
		// at least one month of every length.
		for (int i = 0; i < MAX_DAYS_AHEAD; i++) {
			long candidate = day.getTimeInMillis();
			// Candidates only increase, so the first one past endDate ends the search.
			if (endDate > 0 && candidate > endDate) {
				return null;
			}
			if (candidate > now && dayMatches(day, start, periodType, daysOfWeek)) {
				return candidate;
			}
			nextDay(day, start);
		}
		return null;
	}

	/**
	 * Like {@link #calculateNextDate(long, long, PeriodType, Set, String)}; an HOURLY schedule
	 * runs on every day at the given hours, at the given minute of the hour.
	 */
	public static Long calculateNextDate(long startDate, long endDate, PeriodType periodType, Set<DayOfWeek> daysOfWeek,
			Set<Integer> hoursOfDay, String timeZoneId, int minutes, Calendar calendar) {
		if (periodType != PeriodType.HOURLY) {
			return calculateNextDate(startDate, endDate, periodType, daysOfWeek, timeZoneId);
		}
		long now = System.currentTimeMillis();
		// With no hours given there is no run.
		if (hoursOfDay == null || hoursOfDay.isEmpty()) {
			return null;
		}
		// The clone leaves the caller's calendar unmoved. HOURLY hours are read in this calendar's
		// zone; timeZoneId is used only by the other periods.
		Calendar c = (Calendar) calendar.clone();
		// The minute is replaced, so the first candidate can lie before now or startDate. E.g. now
		// 10:40 with minutes 30 gives 10:30, which fails, and then 11:30.
		c.setTimeInMillis(Math.max(startDate, now));
		c.set(Calendar.MINUTE, minutes);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		for (int i = 0; i < MAX_DAYS_AHEAD * 24; i++) {
			long candidate = c.getTimeInMillis();
			if (endDate > 0 && candidate > endDate) {
				return null;
			}
			// The check against startDate is needed because setting the minute can move the
			// candidate before it.
			if (candidate >= startDate && candidate > now && hoursOfDay.contains(c.get(Calendar.HOUR_OF_DAY))) {
				return candidate;
			}
			c.add(Calendar.HOUR_OF_DAY, 1);
		}
		return null;
	}

	private static boolean dayMatches(Calendar day, Calendar start, PeriodType periodType, Set<DayOfWeek> daysOfWeek) {
		switch (periodType) {
			case DAILY:
			case HOURLY:
				return true;
			case WEEKLY:
				DayOfWeek dow = DayOfWeek.fromCalendarDay(day.get(Calendar.DAY_OF_WEEK));
				return daysOfWeek == null || daysOfWeek.isEmpty()
						? day.get(Calendar.DAY_OF_WEEK) == start.get(Calendar.DAY_OF_WEEK) : daysOfWeek.contains(dow);
			case MONTHLY:
				// A start on the 31st runs on the 28th or 29th in February and on the 30th in
				// 30-day months.
				int wanted = Math.min(start.get(Calendar.DAY_OF_MONTH), day.getActualMaximum(Calendar.DAY_OF_MONTH));
				return day.get(Calendar.DAY_OF_MONTH) == wanted;
			default:
				// A period added to PeriodType without a case here fails at run time.
				throw ExceptionUtils.unknownEnumValue(periodType);
		}
	}

	/** Moves to the next day, keeping the start's time of day (across daylight saving changes). */
	private static void nextDay(Calendar day, Calendar start) {
		day.add(Calendar.DAY_OF_MONTH, 1);
		day.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY));
		day.set(Calendar.MINUTE, start.get(Calendar.MINUTE));
		day.set(Calendar.SECOND, start.get(Calendar.SECOND));
		day.set(Calendar.MILLISECOND, start.get(Calendar.MILLISECOND));
	}
}
