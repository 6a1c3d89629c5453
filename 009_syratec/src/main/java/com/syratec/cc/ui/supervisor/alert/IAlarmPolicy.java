package com.syratec.cc.ui.supervisor.alert;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Interface to control alarm policy parameters
 *
 */
public interface IAlarmPolicy {

    /**
     * Get minimum period
     *
     * @return period
     */
    public int getPeriod();

    /**
     * Returns true if the alarm should consider alarm priority
     *
     * @return true if considers
     */
    public boolean getConsiderAlarmPriority();

    /**
     * Send a request to start the alarm.
     *
     * @param executor       scheduler
     * @param existingAlerts alerts collection
     */
    public void play(ScheduledExecutorService executor,
                     List<AlertClass> existingAlerts);

    /**
     * Stop the alarm playing.
     */
    public void stop();
}
