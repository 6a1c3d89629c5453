package com.syratec.inf.stats;

/**
 * An update that happened at a known time; statistics windows that ended before that time are
 * rolled over first.
 */
public abstract class TimedStatsUpdateEvent extends StatsUpdateEvent {

    private final long timestamp;

    public TimedStatsUpdateEvent(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** When the updated activity ended; by default the time of the event. */
    public long getEndTimestamp() {
        // Subclasses for activities with a duration override this; by default start and end are
        // the same instant.
        return timestamp;
    }
}
