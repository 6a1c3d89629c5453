/*
 * Holds one instant and the zone id it was entered in, both as XML attributes. It asks to be
 * subscribed to a single TimerEvent at that instant, can rebuild a Calendar in its zone, and
 * compares by instant and zone.
 */
package com.syratec.cc.workflow.triggers;

import com.syratec.cc.workflow.Event;
import com.syratec.cc.workflow.Trigger;
import com.syratec.cc.workflow.TriggerVisitor;
import com.syratec.cc.workflow.events.TimerEvent;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Triggered from a given moment on.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DateAndTimeTrigger extends Trigger {

    private static final long serialVersionUID = 1L;

    /** Milliseconds since the epoch. */
    @XmlAttribute
    protected long time;

    /** Time zone id the moment was given in, such as "America/Los_Angeles". */
    @XmlAttribute
    protected String timeZone;

    public DateAndTimeTrigger() {
    }

    public DateAndTimeTrigger(long time, String timeZone) {
        this.time = time;
        this.timeZone = timeZone;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public Calendar getCalendar() {
        // Builds a new Calendar on each call; an unknown zone id falls back to GMT, as
        // TimeZone.getTimeZone does.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(time);
        return calendar;
    }

    @Override
    public Collection<Event> getNeededEvens() {
        // TimerEvent equality depends only on the instant, so two triggers with the same time but
        // different zones ask for equal events.
        return Collections.singletonList(new TimerEvent(time));
    }

    @Override
    public void accept(TriggerVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean equals(Object obj) {
        // Uses instanceof rather than the exact class match of the campaign triggers; null fails
        // this test.
        if (!(obj instanceof DateAndTimeTrigger)) {
            return false;
        }
        DateAndTimeTrigger other = (DateAndTimeTrigger) obj;
        return time == other.time && Objects.equals(timeZone, other.timeZone);
    }

    @Override
    public int hashCode() {
        return Objects.hash(time, timeZone);
    }

    @Override
    public String toString() {
        return "DateAndTimeTrigger{" + time + " " + timeZone + ", triggered=" + isTriggered() + "}";
    }
}
