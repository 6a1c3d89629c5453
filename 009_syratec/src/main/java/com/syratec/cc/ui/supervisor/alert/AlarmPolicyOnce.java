/*
 * Alarm policy that plays each alarm sound a single time when it appears. With priority
 * considered, only a change of the first (top) alert class plays that class's sound once.
 * Otherwise each class absent from the previous list plays once. Submitted tasks are kept by class
 * so stop can cancel them, and the last list is kept to detect changes.
 */
package com.syratec.cc.ui.supervisor.alert;

import com.syratec.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.log4j.Level;

class AlarmPolicyOnce implements IAlarmPolicy {

    private static final Logger LOG = new Logger(AlarmPolicyOnce.class);

    private final boolean considerPriority;
    private List<AlertClass> alerts = new ArrayList<AlertClass>();
    private final Map<AlertClass, Future<Void>> tasks = new HashMap<AlertClass, Future<Void>>();

    public AlarmPolicyOnce(boolean considerPriority) {
        LOG.entering("<init>", considerPriority);
        this.considerPriority = considerPriority;
    }

//  IAlarmPolicy

    public int getPeriod() {
        return 0;
    }

    public boolean getConsiderAlarmPriority() {
        return considerPriority;
    }

    public void play(ScheduledExecutorService executor, List<AlertClass> alerts) {
        LOG.entering(Level.TRACE, "play", alerts);
        List<AlertClass> added = new ArrayList<AlertClass>(alerts);
        // New classes only: previous [X, Y] and current [Y, Z] give [Z].
        added.removeAll(this.alerts);

        if (considerPriority) {
            if (!alerts.isEmpty()) {
                AlertClass newTopAlert = alerts.iterator().next();
                // Plays only when the top class changed. For example, previous [X, Y] and current
                // [Y] play Y once, while an unchanged top plays nothing.
                if (this.alerts.isEmpty() || !this.alerts.iterator().next().equals(newTopAlert)) {
                    AlarmTimerTask task = AlarmTimerTask.create(newTopAlert.getAlarm());
                    LOG.debug("scheduled for playing once: " + newTopAlert);
                    executor.submit(task);
                    tasks.put(newTopAlert, task);
                }
            }
        } else {
            for (AlertClass newAlert : added) {
                AlarmTimerTask task = AlarmTimerTask.create(newAlert.getAlarm());
                LOG.debug("scheduled for playing once: " + newAlert);
                executor.submit(task);
                tasks.put(newAlert, task);
            }
        }

        // Keeps the caller's list for the next comparison.
        this.alerts = alerts;
    }

    public void stop() {
        LOG.entering(Level.TRACE, "stop");
        for (Map.Entry<AlertClass, Future<Void>> entry : tasks.entrySet()) {
            LOG.debug("cancelling playing: " + entry.getKey());
            // Cancelling runs AlarmTimerTask.done, which stops and frees the player.
            entry.getValue().cancel(false);
        }
        tasks.clear();
    }

}
