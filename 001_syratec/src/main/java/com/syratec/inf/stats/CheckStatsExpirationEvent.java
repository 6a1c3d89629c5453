package com.syratec.inf.stats;

/**
 * Changes nothing but the time: windows that ended before it are rolled over (e.g. before the
 * statistics are saved or sent).
 */
public class CheckStatsExpirationEvent extends TimedStatsUpdateEvent {

    public CheckStatsExpirationEvent(long timestamp) {
        // The timestamp alone makes CommonStats.update roll over the windows that have ended.
        super(timestamp);
    }

    @Override
    public boolean apply(BaseStatsValueHolder stats) {
        // False because apply changes no window. Any change comes only from the rollover.
        return false;
    }
}
