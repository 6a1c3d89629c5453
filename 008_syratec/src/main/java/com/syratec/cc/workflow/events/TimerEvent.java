/*
 * A one-shot time event whose identity is its moment alone.
 */
package com.syratec.cc.workflow.events;

import com.syratec.cc.workflow.TimeEvent;

/**
 * Happens once, at the given moment.
 */
public class TimerEvent extends TimeEvent {

    public TimerEvent(long time) {
        super(time);
    }

    @Override
    public boolean equals(Object obj) {
        // Requires the exact same class, so a subclass instance with an equal time is never equal
        // to a plain TimerEvent.
        return obj != null && obj.getClass() == getClass() && ((TimerEvent) obj).time == time;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(time);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{time=" + time + "}";
    }
}
