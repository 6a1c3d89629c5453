/*
 * Contract for the dashboard preferences controller: interval defaults and limits, plus calls to
 * set the interval, fetch an action and set thread priority.
 */
package com.syratec.cc.ui.supervisor.dashboard.dialogs;

import javax.swing.Action;

interface IPreferencesController {
    /**
     * Values are seconds, since DashboardController multiplies the interval by 1000 before
     * scheduling.
     */
    static final int DEFAULT_INTERVAL = 60;
    static final int DEFAULT_MAX_INTERVAL = 3600;
    static final int DEFAULT_MIN_INTERVAL = 30;
    static final Boolean DEFAULT_LOW_PRIORITY = true;

    public void updateInterval(int updateInterval);

    public Action getAction(String name);
    
    public void updateThreadPriority(boolean isLowPriorityThread);
}
