/*
 * Alarm policy that plays nothing: play and stop do nothing, it reports period -1 so saved
 * settings map back to it, and it only keeps the priority flag.
 */
package com.syratec.cc.ui.supervisor.alert;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

class AlarmPolicyNone implements IAlarmPolicy {

    private final boolean considerPriority;

//  Construction

    public AlarmPolicyNone(boolean considerPriority) {
        this.considerPriority = considerPriority;
    }

//  IAlarmPolicy

    public int getPeriod() {
        return -1;
    }

    public boolean getConsiderAlarmPriority() {
        return considerPriority;
    }

    public void play(ScheduledExecutorService executor, List<AlertClass> alerts) {
    }

    public void stop() {
    }

}
