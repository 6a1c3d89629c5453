package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class DateUtilsTest {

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
		Long next = DateUtils.calculateNextDate(start, 0, PeriodType.WEEKLY, EnumSet.of(DayOfWeek.THURSDAY), "UTC",
				utc(2021, 12, 7, 12));
		assertEquals(Long.valueOf(utc(2021, 12, 9, 9)), next);
	}

	@Test
	void monthlyUsesLastDayOfShortMonthsAndStopsAtEndDate() {
		long start = utc(2021, 1, 31, 6);
		assertEquals(Long.valueOf(utc(2021, 2, 28, 6)),
				DateUtils.calculateNextDate(start, 0, PeriodType.MONTHLY, null, "UTC", utc(2021, 2, 1, 0)));
		assertNull(DateUtils.calculateNextDate(start, utc(2021, 2, 20, 0), PeriodType.MONTHLY, null, "UTC", utc(2021, 2, 1, 0)));
	}
}
