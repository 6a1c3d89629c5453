/*
 * Turns incoming alert notifications into alarm sounds and e-mail notices. Each notification swaps
 * in a new priority-sorted alert list under this object's lock. startAlarmPlaying then passes the
 * distinct alert classes that have an alarm file to the current policy, which schedules sounds on
 * one shared single-thread scheduler. sendEmailNotifications then mails each alert that has not
 * already been mailed. AlarmSettings rebuild the policy, whose period selects no sound, one play
 * or periodic playing. The period and priority flag are kept in user preferences, and a bundled
 * WAV resource is copied to a temp file to serve as the fallback sound.
 */
package com.syratec.cc.ui.supervisor.alert;

import com.syratec.cc.spi.CCSupervisorSPIImpl;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.PersistentItemBase;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.CCSupervisor;
import com.syratec.cc.ui.supervisor.Translator;
import com.syratec.cc.ui.supervisor.ValueToString;
import com.syratec.cc.ui.supervisor.ValueToStringSettings;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.util.FileUtils;
import com.syratec.util.Logger;
import com.syratec.util.NetUtils;
import com.syratec.util.StrUtils;

import java.io.File;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.prefs.Preferences;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;

class AlarmManager implements IAlarmManager, AlertNotificationListener {

    private static final Logger LOG = new Logger(AlarmManager.class);

    private final Preferences prefs = Preferences.userNodeForPackage(AlarmManager.class);
    /**
     * The default period 0 and priority flag true match the preference defaults in
     * PersistentItem.doLoad, so with nothing stored, loading finds equal settings and changes
     * nothing.
     */
    private IAlarmPolicy policy = new AlarmPolicyOnce(true);
    /**
     * Always replaced as a whole and never changed in place, so readers only need to copy the
     * reference under the lock.
     */
    private List<IAlert> alerts = new ArrayList<IAlert>();

    private final IPersistentItem<AlarmManager> persistent = new PersistentItem();

    /**
     * Alerts already mailed. The set is trimmed to the current alerts on each notification, so an
     * alert that clears and later returns is mailed again.
     */
    private final Set<AlertInfo> sentEmailNotifications = new HashSet<AlertInfo>();

    private final ScheduledExecutorService scheduledExecutorService;

    /**
     * Static and shared with AlarmTimerTask as its fallback sound. It stays null until a copy
     * succeeds, and later instances reuse the path.
     */
    static String defaultSoundAlarmFileName = null;

    private static final String DEFAULT_ALARM_FILE_PATH = "resources/audio/supervisor/notify.wav";


    AlarmManager() {
        LOG.entering("<init>");
        // Must exist before persistent.load, because loading can call setAlarmSettings, which
        // reaches startAlarmPlaying and hands this executor to the policy.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        persistent.load(prefs);
        loadDefaultSoundAlarmFile();
    }

// IAlarmManager

    public AlarmSettings getAlarmSettings() {
        // A snapshot built from the live policy, so a None policy reports period -1 whatever
        // negative value was requested.
        return new AlarmSettings(policy.getPeriod(),policy.getConsiderAlarmPriority());
    }

    public void setAlarmSettings(AlarmSettings settings) {
        LOG.entering("setAlarmSettings", settings);
        // Does nothing when the settings are unchanged. Otherwise it swaps the policy, replays the
        // current alarms under the new policy and saves the preferences. For example, stored (0,
        // true) equals the default policy, so nothing is written.
        if (!new AlarmSettings(policy.getPeriod(),policy.getConsiderAlarmPriority()).equals(settings)) {
             updatePolicy(settings);
            startAlarmPlaying();
            persistent.save(prefs);
        }
    }

    /**
     * The old policy is stopped first so its scheduled sounds do not outlive it. A negative period
     * selects None and 0 selects Once. A positive period selects Period, so 30 repeats the sound
     * every 30 seconds.
     */
    private synchronized void updatePolicy(AlarmSettings settings) {
        LOG.entering("updatePolicy", settings);
        policy.stop();
        if (settings.getPeriod() < 0) {
            policy = new AlarmPolicyNone(settings.getConsiderAlarmPriority());
        } else if (settings.getPeriod() == 0) {
            policy = new AlarmPolicyOnce(settings.getConsiderAlarmPriority());
        } else {
            policy = new AlarmPolicyPeriod(settings.getPeriod(), settings.getConsiderAlarmPriority());
        }
    }

//  AlertNotificationListener

    public void onAlertNotification(AlertNotificationEvent e) {
        LOG.entering(Level.TRACE, "onAlertNotification");
        // Copied so sorting leaves the event's collection untouched. The sort is ascending by
        // priority value, and the policies treat the first entry as the top alert.
        List<IAlert> newAlerts = new ArrayList<IAlert>(e.getAlerts());
        Collections.sort(newAlerts, new Comparator<IAlert>() {
            public int compare(IAlert o1, IAlert o2) {
                return o1.getPriority() - o2.getPriority();
            }
        });
        // Only the reference swap is locked; sorting happens outside the lock.
        synchronized (this) {
            alerts = newAlerts;
        }
        startAlarmPlaying();
        sendEmailNotifications(e.getAlerts());
    }

//  Internals

    public synchronized void startAlarmPlaying() {
        LOG.entering(Level.TRACE, "startAlarmPlaying");
        // getActiveAlarms locks this object again, which the reentrant monitor allows.
        policy.play(scheduledExecutorService, getActiveAlarms());
    }

    public synchronized void stopAlarmPlaying() {
        LOG.entering(Level.TRACE, "stopAlarmPlaying");
        policy.stop();
    }

    /**
     * Keeps the sorted order, skips alerts with a blank alarm file and drops repeated classes. For
     * example, A(class X, file), B(class X, file), C(class Y, no file) gives [X].
     */
    private List<AlertClass> getActiveAlarms() {
        LOG.entering(Level.TRACE, "getActiveAlarms");
        Iterable<IAlert> alertList = null;
        synchronized (this) {
            alertList = alerts;
        }
        List<AlertClass> result = new ArrayList<AlertClass>();
        for (IAlert alert : alertList) {
            if (!StringUtils.isBlank(alert.getAlarmFileName()) && !result.contains(alert.getAlertClass())) {
                result.add(alert.getAlertClass());
            }
        }
        return result;
    }

    private void sendEmailNotifications(Collection<IAlert> alerts) {
        Set<AlertInfo> updatedAlertSet = new HashSet<AlertInfo>();
        for (IAlert a : alerts) {
            updatedAlertSet.add(new AlertInfo(a));
        }
        // removing all previously sent notifications that are not in updatedAlertSet
        sentEmailNotifications.retainAll(updatedAlertSet);

        // Skips alerts already mailed and alerts whose address is blank or fails validation.
        for (AlertInfo ai : updatedAlertSet) {
            if (sentEmailNotifications.contains(ai)) {
                continue;
            } else if (StrUtils.isBlank(ai.email) || !NetUtils.isEMailValid(ai.email)) {
                continue;
            }

            CCSupervisor supervisor = CCSupervisorSPIImpl.getInstance();
            // The reply-to address is that of the supervisor user currently logged in.
            String replyTo = supervisor.getObjectsCache().getUsers()
                    .findById(supervisor.getUserId()).getEMail();
            String to = ai.email;
            String subject = Strings.TEXT_FIVE9_STATISTICAL_ALERT;
            // The raw value is formatted by visiting the gauge's value type, so the text matches
            // that type.
            ValueToString vts = new ValueToString(ai.value, new ValueToStringSettings());
            ai.gauge.getValueType().visit(vts);
            String value = vts.getString();
            Translator translator = Translator.getInstance();
            // The body template is filled with the translated gauge name, the translated
            // comparison and the formatted value, in that order.
            String body = MessageFormat.format(Strings.TEXT_FIVE9_STATISTICAL_ALERT_BODY,
                    translator.translateGauge(ai.gauge),
                    translator.translateComparisonType(ai.comparisonType),
                    value);
            try {
                supervisor.sendEmail("\"VCC Notification\" <alerts-noreply@notifications.example>", replyTo, to, subject, body);
                // Marked only after a successful send, so a RemoteException leaves the alert to be
                // retried on the next notification while it stays active.
                sentEmailNotifications.add(ai);
                LOG.debug("Sent e-mail notification: " + body);
            } catch (RemoteException e) {
                LOG.error("Failed to send e-mail notification.", e);
            }
        }
    }

    /**
     * Returns at once if an earlier instance already copied the file. If the resource is missing
     * or the write fails, the static name stays null.
     */
    private void loadDefaultSoundAlarmFile () {
      LOG.debug("loadDefaultSoundAlarmFile");
      if (AlarmManager.defaultSoundAlarmFileName != null) {
        return;
      }

      try {
        InputStream istream = getClass().getClassLoader().getResourceAsStream(AlarmManager.DEFAULT_ALARM_FILE_PATH);
        if (istream == null) {
          LOG.warn("Resource " + AlarmManager.DEFAULT_ALARM_FILE_PATH + " does not exists, using builtin ringback sound");
          return;
        }

        // Create temp file.
        File tmpf = File.createTempFile("notify", ".wav");
        // Delete temp file when program exits.
        tmpf.deleteOnExit();
        // On a failed write the temp file is left in place and no default name is set.
        if (!FileUtils.writeToFile(istream, tmpf)) {
          return;
        }
        // Set some default ringback file
        AlarmManager.defaultSoundAlarmFileName = tmpf.getAbsolutePath();
        LOG.debug("Default alarm sound file created name: " + AlarmManager.defaultSoundAlarmFileName);
      }
      catch (Exception ex) {
        LOG.error ("loadDefaultSoundAlarmFile: ex=", ex);
      }
    }

    /**
     * Identifies one e-mail notice by gauge, comparison, value and recipient, so a change in the
     * alert's value counts as a new notice.
     */
    private static class AlertInfo {

        Gauge gauge;
        ComparisonType comparisonType;
        Object value;
        String email;

        public AlertInfo(IAlert alert) {
            gauge = alert.getGauge();
            comparisonType = alert.getComparisonType();
            value = alert.getValue();
            email = alert.getEmail();
        }

        /**
         * Hashes the same four fields that equals compares, keeping HashSet lookups consistent.
         */
        public int hashCode() {
            final int PRIME = 31;
            int result = 1;
            result = PRIME * result + ((comparisonType == null) ? 0 : comparisonType.hashCode());
            result = PRIME * result + ((email == null) ? 0 : email.hashCode());
            result = PRIME * result + ((gauge == null) ? 0 : gauge.hashCode());
            result = PRIME * result + ((value == null) ? 0 : value.hashCode());
            return result;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final AlertInfo other = (AlertInfo) obj;
            if (comparisonType == null) {
                if (other.comparisonType != null) {
                    return false;
                }
            } else if (!comparisonType.equals(other.comparisonType)) {
                return false;
            }
            if (email == null) {
                if (other.email != null) {
                    return false;
                }
            } else if (!email.equals(other.email)) {
                return false;
            }
            if (gauge == null) {
                if (other.gauge != null) {
                    return false;
                }
            } else if (!gauge.equals(other.gauge)) {
                return false;
            }
            if (value == null) {
                if (other.value != null) {
                    return false;
                }
            } else if (!value.equals(other.value)) {
                return false;
            }
            return true;
        }

        public String toString() {
            return "[" + gauge + "; " + comparisonType + "; " + value + "; " + email + "]";
        }
    }

    /**
     * Stores the alarm settings in two preference keys through PersistentItemBase.
     */
    private class PersistentItem extends PersistentItemBase<AlarmManager> {

        private static final long serialVersionUID = 7770336427905953825L;
        private static final String PERIOD_KEY = "alarm_period";
        private static final String CONSIDER_PRIORITY_KEY = "consider_alarm_priority";

        public PersistentItem() {
            super(AlarmManager.this);
        }

        @Override
        protected void doLoad(AlarmManager t, Preferences prefs) {
            int period = prefs.getInt(PERIOD_KEY, 0);
            boolean consider = prefs.getBoolean(CONSIDER_PRIORITY_KEY, true);
            // Goes through setAlarmSettings, so a stored value that differs from the current
            // policy rebuilds it, starts playing and saves it back.
            AlarmManager.this.setAlarmSettings(new AlarmSettings(period, consider));
        }

        @Override
        protected void doSave(AlarmManager t, Preferences prefs) {
            // Saves what the live policy reports, so any negative period is stored as -1.
            prefs.putInt(PERIOD_KEY, AlarmManager.this.policy.getPeriod());
            prefs.putBoolean(CONSIDER_PRIORITY_KEY, AlarmManager.this.policy.getConsiderAlarmPriority());
        }

    }
}
