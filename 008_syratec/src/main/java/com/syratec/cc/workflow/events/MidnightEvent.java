package com.syratec.cc.workflow.events;

/**
 * Happens every day at midnight in a time zone.
 */
public class MidnightEvent extends DailyTimerEvent {

    public MidnightEvent(long time, String timeZone) {
        super(time, timeZone);
    }

    @Override
    public DailyTimerEvent generateNextEvent() {
        // Overridden so the next event is still a MidnightEvent and keeps its own equality.
        return new MidnightEvent(nextDay(), timeZone);
    }
}
