/*
 * Describes a trigger that fires each day at a fixed time of day in a named time zone, with its
 * fields read and written as XML attributes. getCalendar builds today's moment from the clock in
 * that zone, updateTriggered compares the clock with it to set the inherited triggered flag, and
 * getNeededEvens asks for a timer event at that moment and one at the day's start.
 */
package com.syratec.cc.workflow.triggers;

import com.syratec.cc.workflow.Event;
import com.syratec.cc.workflow.Trigger;
import com.syratec.cc.workflow.TriggerVisitor;
import com.syratec.cc.workflow.events.DailyTimerEvent;
import com.syratec.cc.workflow.events.MidnightEvent;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Objects;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Triggered every day from the given time of day (in the given time zone) until midnight.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class TimeTrigger extends Trigger {

    private static final long serialVersionUID = 1L;

    /**
     * Used as Calendar.HOUR_OF_DAY, so 0 to 23 is the usual range.
     */
    @XmlAttribute
    protected int hour;

    @XmlAttribute
    protected int minute;

    @XmlAttribute
    protected int second;

    /** Time zone id, such as "America/Los_Angeles". */
    @XmlAttribute
    protected String timeZone;

    public TimeTrigger() {
    }

    public TimeTrigger(int hour, int minute, int second, String timeZone) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.timeZone = timeZone;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    /**
     * @return today's moment of the trigger, in the trigger's time zone
     */
    public Calendar getCalendar() {
        return getCalendar(System.currentTimeMillis());
    }

    /**
     * Takes today's date as seen in the zone and overwrites only the time of day, so the result is
     * always on that date. For example, at 23:00 in the zone a 09:30:00 trigger gives 09:30:00 of
     * the same day, which has already passed. An unknown zone id gives GMT.
     */
    Calendar getCalendar(long now) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Triggered once today's moment of the trigger has come.
     */
    public void updateTriggered() {
        long now = System.currentTimeMillis();
        // Uses one clock reading for both sides. The flag is false before the day's moment and
        // true from then until midnight. After midnight the moment moves to the new day, so the
        // flag turns false again.
        setTriggered(now >= getCalendar(now).getTimeInMillis());
    }

    /**
     * The trigger's time of day and midnight, each day.
     */
    @Override
    public Collection<Event> getNeededEvens() {
        // Today's trigger moment already has zero milliseconds, so clearing the three fields gives
        // the start of that day in the zone.
        Calendar midnight = getCalendar();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        return Arrays.asList(
                new DailyTimerEvent(getCalendar().getTimeInMillis(), timeZone),
                new MidnightEvent(midnight.getTimeInMillis(), timeZone));
    }

    @Override
    public void accept(TriggerVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TimeTrigger)) {
            return false;
        }
        TimeTrigger other = (TimeTrigger) obj;
        // The triggered state is left out, so triggers with the same time and zone are equal in
        // any state. hashCode uses the same four fields.
        return hour == other.hour && minute == other.minute && second == other.second
                && Objects.equals(timeZone, other.timeZone);
    }

    @Override
    public int hashCode() {
        return Objects.hash(hour, minute, second, timeZone);
    }

    @Override
    public String toString() {
        return "TimeTrigger{" + hour + ":" + minute + ":" + second + " " + timeZone + ", triggered=" + isTriggered() + "}";
    }
}
