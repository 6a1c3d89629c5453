package com.syratec.inf.stats;

/**
 * Something that changes statistics: applied to each statistics window of an agent, skill or
 * campaign.
 */
public abstract class StatsUpdateEvent {

    /**
     * Updates the window.
     *
     * @return true if the window changed
     */
    public abstract boolean apply(BaseStatsValueHolder stats);
}
