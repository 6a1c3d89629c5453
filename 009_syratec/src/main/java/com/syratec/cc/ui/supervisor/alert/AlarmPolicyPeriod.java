/*
 * Alarm policy that repeats each alarm sound every period seconds using fixed-rate schedules on
 * the shared executor. With priority considered, only the top alert class repeats: a change of top
 * cancels everything before the new class is scheduled, and an empty list stops all sounds.
 * Otherwise the new list is compared with the previous one, removed classes are cancelled and
 * added ones are scheduled. tasks holds each class's AlarmTimerTask and schedules holds the
 * fixed-rate handle that reruns it, and both are cancelled together.
 */
package com.syratec.cc.ui.supervisor.alert;

import com.syratec.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;

class AlarmPolicyPeriod implements IAlarmPolicy {

    private static final Logger LOG = new Logger(AlarmPolicyPeriod.class);

    private final int period;
    private final boolean considerPriority;
    private final Map<AlertClass, Future<Void>> tasks = new HashMap<AlertClass, Future<Void>>();
    private final Map<AlertClass, Future<?>> schedules = new HashMap<AlertClass, Future<?>>();
    private List<AlertClass> alerts = new ArrayList<AlertClass>();

    public AlarmPolicyPeriod(int period, boolean considerPriority) {
        LOG.entering("<init>", period, considerPriority);
        this.period = period;
        this.considerPriority = considerPriority;
    }

    public int getPeriod() {
        return period;
    }

    public boolean getConsiderAlarmPriority() {
        return considerPriority;
    }

    public void play(ScheduledExecutorService executor, List<AlertClass> alerts) {
        LOG.entering(Level.TRACE, "play", alerts);
        LOG.trace("active alarms: " + tasks);
        if (considerPriority) {
            if (alerts.isEmpty()) {
                stop();
            } else {
                AlertClass newTopAlert = alerts.iterator().next();
                if (this.alerts.isEmpty() || !this.alerts.iterator().next().equals(newTopAlert)) {
                    stop();
                    AlarmTimerTask task = AlarmTimerTask.create(newTopAlert.getAlarm());
                    LOG.debug("scheduled for playing every " + period + " seconds: " + newTopAlert);
                    // Initial delay 0 plays at once. The same task instance is rerun every period
                    // seconds, which works because its run uses runAndReset. On the single-thread
                    // executor, a play longer than the period delays the next run instead of
                    // overlapping it.
                    schedules.put(newTopAlert, executor.scheduleAtFixedRate(task, 0, period, TimeUnit.SECONDS));
                    tasks.put(newTopAlert, task);
                }
            }
        } else {
            List<AlertClass> added = new ArrayList<AlertClass>(alerts);
            added.removeAll(this.alerts);
            List<AlertClass> removed = new ArrayList<AlertClass>(this.alerts);
            removed.removeAll(alerts);
            for (AlertClass oldAlert : removed) {
                LOG.debug("cancelled playing: " + oldAlert);
                // Null when the class was not playing, for example after stop cleared both maps.
                Future<Void> task = tasks.remove(oldAlert);
                if (task != null) {
                    task.cancel(false);
                    schedules.remove(oldAlert).cancel(false);
                }
            }
            // If nothing is playing, as after stopAlarmPlaying, any new class restarts every class
            // in the current list. For example, with playing stopped for [X], the list [X, Y]
            // schedules both X and Y.
            if (!added.isEmpty() && tasks.keySet().isEmpty()) { // nothing is playing: restart all current alarms
                LOG.debug("alarms were stopped");
                List<AlertClass> toRestart = new ArrayList<AlertClass>(this.alerts);
                toRestart.removeAll(removed);
                for (AlertClass alert : alerts) {
                    AlarmTimerTask task = AlarmTimerTask.create(alert.getAlarm());
                    LOG.debug("restarted playing every " + period + " seconds: " + alert);
                    schedules.put(alert, executor.scheduleAtFixedRate(task, 0, period, TimeUnit.SECONDS));
                    tasks.put(alert, task);
                }
            } else if (!added.isEmpty()) {
                for (AlertClass newAlert : added) {
                    AlarmTimerTask task = AlarmTimerTask.create(newAlert.getAlarm());
                    LOG.debug("scheduled for playing every " + period + " seconds: " + newAlert);
                    schedules.put(newAlert, executor.scheduleAtFixedRate(task, 0, period, TimeUnit.SECONDS));
                    tasks.put(newAlert, task);
                }
            }
        }

        this.alerts = alerts;
    }

    public void stop() {
        LOG.entering(Level.TRACE, "stop");
        for (Map.Entry<AlertClass, Future<Void>> entry : tasks.entrySet()) {
            LOG.debug("cancelling playing: " + entry.getKey());
            entry.getValue().cancel(false);
        }
        tasks.clear();
        // Cancelling the handles stops the fixed-rate reruns, and cancelling the tasks above stops
        // any sound currently playing.
        for (Future<?> schedule : schedules.values()) {
            schedule.cancel(false);
        }
        schedules.clear();
    }

}
