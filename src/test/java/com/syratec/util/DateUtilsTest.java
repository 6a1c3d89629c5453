/*
 * Checks calculateNextDate for weekly, monthly, daily and hourly schedules, with times built in
 * UTC from a 1-based month.
 */
package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DateUtilsTest {

	/**
	 * Calendar months are 0-based, hence month - 1; clear drops the milliseconds of the current
	 * time.
	 */
	private static long utc(int year, int month, int day, int hour) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month - 1, day, hour, 0, 0);
		return c.getTimeInMillis();
	}

	@Test
	void weeklyRunsOnTheChosenDaysAtTheStartTime() {
		// 2021-12-06 is a Monday
		long start = utc(2021, 12, 6, 9);
		// From Monday 9:00, with Thursdays only and now at Tuesday noon, the next run is Thursday
		// at the start's hour, 9:00.
		Long next = DateUtils.calculateNextDate(start, 0, PeriodType.WEEKLY, EnumSet.of(DayOfWeek.THURSDAY), "UTC",
				utc(2021, 12, 7, 12));
		assertEquals(Long.valueOf(utc(2021, 12, 9, 9)), next);
	}

	@Test
	void monthlyUsesLastDayOfShortMonthsAndStopsAtEndDate() {
		long start = utc(2021, 1, 31, 6);
		assertEquals(Long.valueOf(utc(2021, 2, 28, 6)),
				DateUtils.calculateNextDate(start, 0, PeriodType.MONTHLY, null, "UTC", utc(2021, 2, 1, 0)));
		// With an end date of 20 February, the 28 February run falls after it, so the result is
		// null.
		assertNull(DateUtils.calculateNextDate(start, utc(2021, 2, 20, 0), PeriodType.MONTHLY, null, "UTC", utc(2021, 2, 1, 0)));
	}

	@Test
	void dailyScheduleStartedLongAgoStillRuns() {
		long start = utc(2020, 1, 1, 9);
		// For a schedule started in 2020 and asked at noon on 1 June 2023, 9:00 that day has
		// passed, so the next run is 9:00 on 2 June.
		assertEquals(Long.valueOf(utc(2023, 6, 2, 9)),
				DateUtils.calculateNextDate(start, 0, PeriodType.DAILY, null, "UTC", utc(2023, 6, 1, 12)));
	}

	@Test
	void hourlyScheduleStartedLongAgoStillRuns() {
		long start = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(500);
		HashSet<Integer> hours = new HashSet<>();
		for (int h = 0; h < 24; h++) {
			hours.add(h);
		}
		assertNotNull(DateUtils.calculateNextDate(start, 0, PeriodType.HOURLY, null, hours, "UTC", 0,
				DateUtils.getCalendar("UTC")));
	}
}
