package com.syratec.cc.campaign.nlm.criteria;

import com.syratec.cc.interfaces.QueryTimePeriod;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Calendar arithmetic of the relative time periods ("3 DAYS ago"). A period of length L and unit U
 * seen at a time t covers the whole unit (of the granularity) that holds t minus L units: from its
 * left border (included) to its right border (excluded). For instance "1 DAYS ago" at 2024-05-10
 * 15:00 covers 2024-05-09 00:00 to 2024-05-10 00:00 in the given time zone.
 */
public final class TimePeriodUtil {

    private TimePeriodUtil() {
    }

    /**
     * The first moment of the period seen at the given time.
     */
    public static GregorianCalendar getLeftBorder(QueryTimePeriod period, long timeInMillis, TimeZone tz) {
        // The public forms use the period's own unit as the granularity, never the DAYS
        // coarsening.
        return toCalendar(getLeftBorder(period, timeInMillis, tz, period.getType()), tz);
    }

    /**
     * The first moment after the period seen at the given time.
     */
    public static GregorianCalendar getRightBorder(QueryTimePeriod period, long timeInMillis, TimeZone tz) {
        return toCalendar(getRightBorder(period, timeInMillis, tz, period.getType()), tz);
    }

    private static GregorianCalendar toCalendar(long timeInMillis, TimeZone tz) {
        // The calendar is in the given zone, so its fields read as local time there.
        GregorianCalendar calendar = new GregorianCalendar(tz);
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    /**
     * The left border when the period is measured in units of the granularity, which must not be
     * finer than the unit of the period.
     */
    static long getLeftBorder(QueryTimePeriod period, long timeInMillis, TimeZone tz, QueryTimePeriod.Type granularity) {
        Calendar calendar = new GregorianCalendar(tz);
        calendar.setTimeInMillis(timeInMillis);
        // Subtracting before truncating finds the unit that holds t minus L. For example, "1
        // MONTHS ago" at 2024-03-31 gives 2024-02-29 (Calendar clamps the day), which truncates to
        // 2024-02-01.
        calendar.add(period.getType().getGregorianType(), -period.getLength());
        truncate(calendar, granularity);
        return calendar.getTimeInMillis();
    }

    static long getRightBorder(QueryTimePeriod period, long timeInMillis, TimeZone tz, QueryTimePeriod.Type granularity) {
        Calendar calendar = new GregorianCalendar(tz);
        // Starting from the left border keeps the right border exactly one unit later in local
        // time, even across a daylight saving change that makes a day 23 or 25 hours long.
        calendar.setTimeInMillis(getLeftBorder(period, timeInMillis, tz, granularity));
        // The step is one unit of the granularity, not of the period. For a date field, an HOURS
        // period therefore still spans one whole day.
        calendar.add(granularity.getGregorianType(), 1);
        return calendar.getTimeInMillis();
    }

    /**
     * The first moment at which the value lies in the period: the start of the unit that holds the
     * value, plus the length of the period.
     */
    static long getMatchStart(QueryTimePeriod period, long valueInMillis, TimeZone tz, QueryTimePeriod.Type granularity) {
        Calendar calendar = new GregorianCalendar(tz);
        calendar.setTimeInMillis(valueInMillis);
        // This is the reverse of getLeftBorder: truncate the value first, then add the length.
        truncate(calendar, granularity);
        calendar.add(period.getType().getGregorianType(), period.getLength());
        return calendar.getTimeInMillis();
    }

    /**
     * The first moment after the value stopped lying in the period: the start of the unit after
     * the one that holds the value, plus the length of the period.
     */
    static long getMatchEnd(QueryTimePeriod period, long valueInMillis, TimeZone tz, QueryTimePeriod.Type granularity) {
        Calendar calendar = new GregorianCalendar(tz);
        calendar.setTimeInMillis(valueInMillis);
        truncate(calendar, granularity);
        // Add one unit of the granularity first, then the length, mirroring getRightBorder.
        calendar.add(granularity.getGregorianType(), 1);
        calendar.add(period.getType().getGregorianType(), period.getLength());
        return calendar.getTimeInMillis();
    }

    /**
     * Clears every field finer than the unit: the calendar then points at the start of the unit.
     */
    static void truncate(Calendar calendar, QueryTimePeriod.Type unit) {
        // Each case clears its own field and falls through to clear every finer one. The order of
        // the cases must follow the order of the units.
        switch (unit) {
            case YEARS:
                calendar.set(Calendar.MONTH, Calendar.JANUARY);
                // fall through
            case MONTHS:
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // fall through
            case DAYS:
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                // fall through
            case HOURS:
                calendar.set(Calendar.MINUTE, 0);
                // fall through
            case MINUTES:
                calendar.set(Calendar.SECOND, 0);
                // fall through
            case SECONDS:
                calendar.set(Calendar.MILLISECOND, 0);
                break;
            default:
                // A null unit fails earlier, with a NullPointerException from the switch.
                throw new IllegalArgumentException("Unknown unit: " + unit);
        }
    }
}
