/*
 * Builds a scheduler TimeInterval from a REST schedule interval. The REST subtype picks
 * SpecificDate, DateRange or DaysOfWeek, and the method fills in that kind's dates or days. It
 * then sets the time zone, the all-day flag and the start and until times on whichever kind was
 * built. Each minute of the day becomes a Date on 1 January 1970 in the given zone. Only static
 * helpers are used and no state is kept.
 */
package com.syratec.ws.admin.rest.campaigns.mapper;

import com.syratec.ivr.scheduler.DateRange;
import com.syratec.ivr.scheduler.DaysOfWeek;
import com.syratec.ivr.scheduler.SpecificDate;
import com.syratec.ivr.scheduler.TimeInterval;
import com.syratec.ivr.variables.DateValue;
import com.syratec.ws.admin.rest.campaigns.model.schedule.RDateRangeScheduleInterval;
import com.syratec.ws.admin.rest.campaigns.model.schedule.RDayOfWeek;
import com.syratec.ws.admin.rest.campaigns.model.schedule.RDaysOfWeekScheduleInterval;
import com.syratec.ws.admin.rest.campaigns.model.schedule.RScheduleInterval;
import com.syratec.ws.admin.rest.campaigns.model.schedule.RSpecificDateScheduleInterval;
import com.syratec.ws.admin.rest.campaigns.model.schedule.value.RDateValue;
import com.syratec.ws.admin.rest.common.exception.RestAdminException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Makes the server time interval of a custom IVR schedule entry from its REST form (the reverse of
 * {@link CampaignToRestMapper#toRestInterval}).
 */
final class ToDomainScheduleIntervalMapper {

    /**
     * 1440 itself is accepted, so an until minute can stand for the midnight that ends the day.
     */
    private static final int MINUTES_PER_DAY = 24 * 60;

    /**
     * The constructor is private because the class has only static methods.
     */
    private ToDomainScheduleIntervalMapper() {
    }

    /**
     * The interval on the REST days, from the start to the until minute of the day in the zone;
     * null for null. Minutes outside 0..1440 or a missing date are incorrect arguments.
     */
    static TimeInterval toDomainTimeInterval(RScheduleInterval restInterval, TimeZone timeZone) {
        if (restInterval == null) {
            return null;
        }
        TimeInterval interval;
        // A subtype that none of these branches knows is reported as a server error, not as an
        // incorrect argument.
        if (restInterval instanceof RSpecificDateScheduleInterval) {
            SpecificDate specificDate = new SpecificDate();
            specificDate.setDate(toDomainDate(((RSpecificDateScheduleInterval) restInterval).getDate(), "date"));
            interval = specificDate;
        } else if (restInterval instanceof RDateRangeScheduleInterval) {
            RDateRangeScheduleInterval restRange = (RDateRangeScheduleInterval) restInterval;
            DateRange dateRange = new DateRange();
            // The start and until dates are each required, but their order is not checked here.
            dateRange.setBeginDate(toDomainDate(restRange.getStartDate(), "startDate"));
            dateRange.setEndDate(toDomainDate(restRange.getUntilDate(), "untilDate"));
            interval = dateRange;
        } else if (restInterval instanceof RDaysOfWeekScheduleInterval) {
            List<Integer> days = new ArrayList<>();
            List<RDayOfWeek> restDays = ((RDaysOfWeekScheduleInterval) restInterval).getDays();
            // A null day list gives an empty days list rather than an error, and each RDayOfWeek
            // supplies its own domain number.
            if (restDays != null) {
                for (RDayOfWeek day : restDays) {
                    days.add(day.toDomain());
                }
            }
            DaysOfWeek daysOfWeek = new DaysOfWeek();
            daysOfWeek.setDays(days);
            interval = daysOfWeek;
        } else {
            throw RestAdminException.serverError("Unknown type of schedule entry time interval: %s",
                    restInterval.getClass().getSimpleName());
        }

        // These settings come after the subtype branch, so all three kinds get them the same way,
        // and the same zone is used both for the interval and for building its times.
        interval.setTimeZone(timeZone);
        // A null allDay counts as false.
        interval.setAllDay(Boolean.TRUE.equals(restInterval.getAllDay()));
        // The times are set even on all-day intervals; a missing minute becomes midnight.
        interval.setTimeInterval(timeOfDay(restInterval.getStartMinuteOfDay(), timeZone),
                timeOfDay(restInterval.getUntilMinuteOfDay(), timeZone));
        return interval;
    }

    private static DateValue toDomainDate(RDateValue restDate, String name) {
        // The date object itself may be null as well as any of its parts, and each case is
        // reported with the field name.
        if (restDate == null || restDate.getYear() == null || restDate.getMonth() == null || restDate.getDay() == null) {
            throw RestAdminException.incorrectArgument("The %s of the schedule interval is missing", name);
        }
        return new DateValue(Boolean.TRUE.equals(restDate.getSecure()), restDate.getYear(), restDate.getMonth(), restDate.getDay());
    }

    /** The minute of the day (0 for none) as a time on the first day of the epoch in the zone. */
    private static Date timeOfDay(Integer minuteOfDay, TimeZone timeZone) {
        int minutes = minuteOfDay == null ? 0 : minuteOfDay;
        // The bounds are inclusive, so 1440 passes and becomes hour 24, minute 0, which a lenient
        // Calendar rolls over to 00:00 on 2 January 1970.
        if (minutes < 0 || minutes > MINUTES_PER_DAY) {
            throw RestAdminException.incorrectArgument("Minute of the day out of range: %s", minutes);
        }
        Calendar calendar = Calendar.getInstance(timeZone);
        // Clearing drops the current time that getInstance starts with, including its
        // milliseconds, which set does not overwrite.
        calendar.clear();
        // For example, 510 minutes gives 8:30 on 1 January 1970 in the zone; in a zone one hour
        // ahead of UTC that is 07:30 UTC.
        calendar.set(1970, Calendar.JANUARY, 1, minutes / 60, minutes % 60, 0);
        return calendar.getTime();
    }
}
