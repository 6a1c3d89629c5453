package com.syratec.cc.workflow.events;

import com.syratec.cc.workflow.TimeEvent;

import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Happens every day at the same time of day in a time zone.
 */
public class DailyTimerEvent extends TimeEvent {

    protected final String timeZone;

    /**
     * @param time     the first moment, in milliseconds since the epoch
     * @param timeZone the zone id whose days count
     */
    public DailyTimerEvent(long time, String timeZone) {
        super(time);
        this.timeZone = timeZone;
    }

    public String getTimeZone() {
        return timeZone;
    }

    /**
     * @return the same event one day later (same time of day in the zone, across clock changes)
     */
    public DailyTimerEvent generateNextEvent() {
        return new DailyTimerEvent(nextDay(), timeZone);
    }

    protected long nextDay() {
        // TimeZone.getTimeZone gives GMT for an unknown id, with no error.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(time);
        // Adding a calendar day in the zone, rather than 86,400,000 ms, keeps the time of day:
        // 09:00 before a spring-forward change is followed 23 hours later by 09:00.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    @Override
    public boolean equals(Object obj) {
        // An exact class match is needed, so a MidnightEvent never equals a DailyTimerEvent with
        // the same fields.
        return obj != null && obj.getClass() == getClass() && ((DailyTimerEvent) obj).time == time
                && Objects.equals(((DailyTimerEvent) obj).timeZone, timeZone);
    }

    @Override
    public int hashCode() {
        return Objects.hash(time, timeZone);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{time=" + time + ", timeZone=" + timeZone + "}";
    }
}
