package com.syratec.cc.workflow;

/**
 * An event that happens at a given moment; the time event producer posts it then.
 */
public abstract class TimeEvent implements Event {

    /**
     * Subclasses base equals and hashCode on it; it never changes after construction.
     */
    protected final long time;

    protected TimeEvent(long time) {
        this.time = time;
    }

    /**
     * @return when the event happens, in milliseconds since the epoch
     */
    public long getTime() {
        return time;
    }
}
