package com.syratec.inf.stats;

import com.syratec.inf.interfaces.StatsWindow;

/**
 * Receives the subscriptions of the statistics clients: which statistics windows are wanted and
 * by whom.
 */
public interface StatsSubscriptionControlListener {

    void addStatsSubscriber(String uuid, StatsWindow subscriber);

    /**
     * Counterpart of addStatsSubscriber, called with the same uuid and window.
     */
    void removeStatsSubscriber(String uuid, StatsWindow subscriber);
}
