/*
 * Checks whether the scheduler's interval types contain given instants: hours on chosen weekdays,
 * hours that wrap past midnight, and an inclusive range of dates. Every interval and instant is in
 * UTC, so the results do not depend on the machine's zone.
 */
package com.syratec.ivr.scheduler;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.ivr.variables.DateValue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class TimeIntervalTest {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Builds a UTC instant. The month is 1-based here and shifted to Calendar's 0-based month, and
     * clear() leaves seconds and milliseconds at zero.
     */
    private static Date at(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance(UTC);
        cal.clear();
        cal.set(year, month - 1, day, hour, minute);
        return cal.getTime();
    }

    @Test
    void hoursOnChosenDaysOfWeek() {
        DaysOfWeek interval = new DaysOfWeek();
        interval.setTimeZone(UTC);
        interval.setDays(Arrays.asList(Calendar.MONDAY, Calendar.FRIDAY));
        interval.setAllDay(false);
        // Only the time of day of these two instants forms the daily window; their date plays no
        // part.
        interval.setTimeInterval(at(1970, 1, 1, 9, 0), at(1970, 1, 1, 17, 0));
        // 2021-12-06 is a Monday
        assertTrue(interval.isInside(at(2021, 12, 6, 9, 0)));
        // The window includes 9:00 but excludes 17:00, and the next day, a Tuesday, is not one of
        // the chosen days.
        assertFalse(interval.isInside(at(2021, 12, 6, 17, 0)));
        assertFalse(interval.isInside(at(2021, 12, 7, 10, 0)));
    }

    @Test
    void hoursPastMidnight() {
        TimeInterval night = new TimeInterval();
        night.setTimeZone(UTC);
        night.setAllDay(false);
        // A start later than the end wraps past midnight, so 23:30 and 5:59 fall inside and noon
        // does not.
        night.setTimeInterval(at(1970, 1, 1, 22, 0), at(1970, 1, 1, 6, 0));
        assertTrue(night.isInside(at(2021, 12, 6, 23, 30)));
        assertTrue(night.isInside(at(2021, 12, 6, 5, 59)));
        assertFalse(night.isInside(at(2021, 12, 6, 12, 0)));
    }

    @Test
    void dateRangeIncludesBothEnds() {
        DateRange range = new DateRange();
        range.setTimeZone(UTC);
        range.setBeginDate(new DateValue(false, 2021, 12, 24));
        range.setEndDate(new DateValue(false, 2022, 1, 2));
        // Both end dates count in full: the first minute of the first day and the last minute of
        // the last day are inside, and the following midnight is not.
        assertTrue(range.isInside(at(2021, 12, 24, 0, 0)));
        assertTrue(range.isInside(at(2022, 1, 2, 23, 59)));
        assertFalse(range.isInside(at(2022, 1, 3, 0, 0)));
    }
}
