/*
 * Keeps the supervisor's alert classes and works out which gauge owners break them. Whenever
 * statistics change, the filter or settings change, or the classes are replaced, it recomputes the
 * raised alerts while holding the storage monitor and then its own. It then sends the complete,
 * priority-sorted list to every listener outside both locks. updateAlerts matches classes to an
 * owner by enabled state, owner kind, filter and time range, then asks the class whether the
 * stored value, with its total for percent classes, breaks it. Classes are read from the
 * preferences once in the constructor and rewritten whole on each set. Alarm calls pass straight
 * to the AlarmManager, and losing the connection stops the alarm.
 */
package com.syratec.cc.ui.supervisor.alert;

import com.syratec.cc.interfaces.TimeRange;
import com.syratec.cc.prefs.PreferencesManager;
import com.syratec.cc.prefs.PreferencesStoreException;
import com.syratec.cc.ui.login.LoginConnectionAdapter;
import com.syratec.cc.ui.supervisor.CCSupervisor;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;
import com.syratec.cc.ui.supervisor.settings.SettingsListener;
import com.syratec.cc.ui.supervisor.settings.SettingsManager;
import com.syratec.cc.ui.supervisor.stats.filters.StatsDataFilter;
import com.syratec.cc.ui.supervisor.storage.GaugeOwner;
import com.syratec.cc.ui.supervisor.storage.Storage;
import com.syratec.cc.ui.supervisor.storage.StorageChangeEvent;
import com.syratec.cc.ui.supervisor.storage.StorageChangeListener;
import com.syratec.cc.ui.supervisor.storage.StorageItem;
import com.syratec.util.Logger;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Singleton that keeps the alert classes the supervisor has set up (stored in the preferences
 * under alerts/alerts_list, one key per class), watches the statistics storage and raises an
 * alert for every gauge owner whose value breaks an enabled alert class. Every change of the
 * raised alerts goes to the listeners as the whole set; the alarm manager, one of them, plays the
 * alarms and sends the e-mails.
 */
public class AlertManager extends LoginConnectionAdapter implements IAlertManager, StorageChangeListener,
        CCSupervisor.StatisticsFilteredListener, SettingsListener {

    private static final Logger LOG = new Logger(AlertManager.class);

    private static final String ALERTS_NODE = "alerts";
    private static final String ALERTS_LIST_NODE = "alerts_list";
    private static final String ALERT_CLASS_KEY = "alertClass";

    /**
     * Volatile so that double-checked locking in getInstance never hands out a partly constructed
     * manager.
     */
    private static volatile AlertManager instance = null;

    private final AlarmManager alarmManager;
    /**
     * Copy-on-write so notifyListeners can iterate without a lock while listeners are added or
     * removed.
     */
    private final List<AlertNotificationListener> listeners = new CopyOnWriteArrayList<AlertNotificationListener>();
    /**
     * Replaced, never changed in place, and always under this object's monitor; the getters copy
     * or filter it under that monitor.
     */
    private List<AlertClass> alertClasses = new ArrayList<AlertClass>();
    /**
     * The alerts raised per gauge owner; changed under the storage lock, then its own.
     */
    private final Map<GaugeOwner, List<IAlert>> alerts = new HashMap<GaugeOwner, List<IAlert>>();
    /**
     * The starting filter accepts every owner; onFilterModeChanged replaces it.
     */
    private StatsDataFilter statsFilter = new StatsDataFilter() {
        public boolean verify(GaugeOwner owner) {
            return true;
        }

        public String getName() {
            return "";
        }

        public String getToolTip() {
            return "";
        }
    };

    /**
     * Registration with the settings manager and the storage comes last, after alertClasses and
     * alarmManager are set, because those registrations let callbacks run that use both.
     */
    private AlertManager() {
        LOG.entering("<init>");
        alertClasses = loadAlertClasses();
        alarmManager = new AlarmManager();
        addAlertNotificationListener(alarmManager);
        SettingsManager.getInstance().addListener(this);
        Storage.getInstance().addStorageChangeListener(this);
    }

    /**
     * The unsynchronized first read skips the lock once the instance exists; the second read
     * inside the lock stops two threads from each building one.
     */
    public static AlertManager getInstance() {
        if (instance == null) {
            synchronized (AlertManager.class) {
                if (instance == null) {
                    instance = new AlertManager();
                }
            }
        }
        return instance;
    }

    public void addAlertNotificationListener(AlertNotificationListener listener) {
        // A null listener is refused here, because notifyListeners would otherwise fail on it for
        // every later event.
        if (listener == null) {
            throw new NullPointerException("listener is null");
        }
        listeners.add(listener);
    }

    public void removeAlertNotificationListener(AlertNotificationListener listener) {
        listeners.remove(listener);
    }

    // IAlertManager

    public synchronized Collection<AlertClass> getAlertClasses() {
        // A read-only snapshot, so a later setAlertClasses does not change what a caller already
        // holds.
        return Collections.unmodifiableList(new ArrayList<AlertClass>(alertClasses));
    }

    public synchronized Collection<AlertClass> getAlertClasses(Gauge gauge) {
        List<AlertClass> result = new ArrayList<AlertClass>();
        for (AlertClass alertClass : alertClasses) {
            // Matches by equals and keeps the stored sort order; a gauge with no classes gives an
            // empty list.
            if (alertClass.getGauge().equals(gauge)) {
                result.add(alertClass);
            }
        }
        return result;
    }

    /**
     * Stores the classes (in priority order) and checks the whole storage against them.
     */
    public void setAlertClasses(Collection<AlertClass> classes) {
        LOG.entering("setAlertClasses", classes);
        // Null entries are dropped and the rest sorted by AlertClass's natural order before being
        // swapped in, so updateAlerts visits them in that order.
        List<AlertClass> sorted = new ArrayList<AlertClass>();
        for (AlertClass alertClass : classes) {
            if (alertClass != null) {
                sorted.add(alertClass);
            }
        }
        Collections.sort(sorted);
        synchronized (this) {
            alertClasses = sorted;
        }
        // Saving and the full recheck run outside this object's lock. checkStorageForAlerts takes
        // the storage lock before this one, the same order every path here uses.
        saveAlertClasses(sorted);
        checkStorageForAlerts();
    }

    // IAlarmManager

    public AlarmSettings getAlarmSettings() {
        // The alarm settings live in the AlarmManager; this and the next three methods only pass
        // calls through to it.
        return alarmManager.getAlarmSettings();
    }

    public void setAlarmSettings(AlarmSettings alarmSettings) {
        alarmManager.setAlarmSettings(alarmSettings);
    }

    public void stopAlarmPlaying() {
        alarmManager.stopAlarmPlaying();
    }

    public void startAlarmPlaying() {
        alarmManager.startAlarmPlaying();
    }

    // CCSupervisor.StatisticsFilteredListener

    /**
     * Only owners the filter accepts can raise alerts.
     */
    public void onFilterModeChanged(StatsDataFilter filter) {
        // The storage lock comes before this object's, matching onStorageChange and
        // checkStorageForAlerts, so these paths cannot deadlock against each other. The recheck
        // re-enters both monitors, which Java allows.
        synchronized (Storage.getInstance()) {
            synchronized (this) {
                statsFilter = filter;
            }
            checkStorageForAlerts();
        }
    }

    // SettingsListener

    /**
     * Another time range brings other alert classes into force.
     */
    public void settingsChanged() {
        // updateAlerts reads the time range from the settings on every call, so a full recheck
        // picks up the new range.
        checkStorageForAlerts();
    }

    // StorageChangeListener

    public void onStorageChange(StorageChangeEvent event) {
        Storage storage = Storage.getInstance();
        Collection<IAlert> result;
        synchronized (storage) {
            synchronized (this) {
                // Only the owners named in the event are recomputed and the rest keep their
                // alerts, yet listeners still receive the full set.
                for (GaugeOwner owner : event.getOwners()) {
                    updateAlerts(storage, owner);
                }
                result = collectAlerts();
            }
        }
        // Listeners are called after both locks are released, so a listener that calls back into
        // this manager does not hold either lock.
        notifyListeners(result);
    }

    public void onStorageOwnerRemoved(StorageChangeEvent event) {
        Collection<IAlert> result;
        synchronized (this) {
            for (GaugeOwner owner : event.getOwners()) {
                // Only this object's lock is taken, since no storage values are read; the removed
                // owners simply drop out of the next full set.
                alerts.remove(owner);
            }
            result = collectAlerts();
        }
        notifyListeners(result);
    }

    // LoginConnectionListener

    /**
     * The statistics stop coming while the connection is lost, so the alarms stop too.
     */
    @Override
    public void onConnectionReopening() {
        stopAlarmPlaying();
    }

    @Override
    public void onConnectionClosed() {
        stopAlarmPlaying();
    }

    // Internals

    /**
     * Recomputes the alerts of every owner in the storage.
     */
    private void checkStorageForAlerts() {
        Storage storage = Storage.getInstance();
        Collection<IAlert> result;
        synchronized (storage) {
            synchronized (this) {
                // Clearing first drops the alerts of owners no longer in the storage. Storage
                // items are kept per owner and gauge, so the set collapses each owner's many items
                // into one recompute.
                alerts.clear();
                Set<GaugeOwner> owners = new HashSet<GaugeOwner>();
                for (Iterator<StorageItem> it = storage.iterator(); it.hasNext();) {
                    owners.add(it.next().getOwner());
                }
                for (GaugeOwner owner : owners) {
                    updateAlerts(storage, owner);
                }
                result = collectAlerts();
            }
        }
        notifyListeners(result);
    }

    /**
     * The alerts the owner raises now: one per enabled class in force whose gauge value of the
     * owner breaks the class's threshold.
     */
    private void updateAlerts(Storage storage, GaugeOwner owner) {
        // Removing first means an owner that now fails the filter or breaks nothing ends up with
        // no entry rather than stale alerts; the map never holds an empty list.
        alerts.remove(owner);
        if (!statsFilter.verify(owner)) {
            return;
        }
        TimeRange range = SettingsManager.getInstance().getSettings().getTimeRange();
        List<IAlert> raised = new ArrayList<IAlert>();
        for (AlertClass alertClass : alertClasses) {
            Gauge gauge = alertClass.getGauge();
            // A class is skipped when it is disabled, when its gauge cannot raise alerts, or when
            // its gauge group is for another kind of owner. For range-dependent gauges it is also
            // skipped when it was set for a range other than the current one. Example: an
            // agent-stats class set for one range is ignored while the settings show another.
            if (!alertClass.isEnabled() || !gauge.isAlertable()
                    || gauge.getGaugeGroup().getOwnerKind() != owner.getKind()
                    || (isTimeRangeDependent(gauge) && alertClass.getRange() != range)) {
                continue;
            }
            StorageItem item = storage.getValue(owner, gauge);
            // A missing item or a null value raises nothing, rather than counting as zero.
            if (item == null || item.getValue() == null) {
                continue;
            }
            boolean conformed;
            if (alertClass.isPercent()) {
                // Percent classes also need the gauge's total; with no total gauge, or no stored
                // total for this owner, the class is not raised.
                StorageItem total = gauge.getTotalGauge() == null ? null
                        : storage.getValue(owner, gauge.getTotalGauge());
                conformed = total != null && alertClass.isValueConformed(item.getValue(), total.getValue());
            } else {
                conformed = alertClass.isValueConformed(item.getValue());
            }
            if (conformed) {
                raised.add(new Alert(alertClass, owner));
            }
        }
        if (!raised.isEmpty()) {
            alerts.put(owner, raised);
        }
    }

    /**
     * Campaign and agent statistics are counted over the chosen time range; their alert classes
     * are in force only for the range they were set up for.
     */
    private static boolean isTimeRangeDependent(Gauge gauge) {
        GaugeGroup group = gauge.getGaugeGroup();
        return group == GaugeGroup.OUTBOUND_CAMPAIGN_STATS || group == GaugeGroup.INBOUND_CAMPAIGN_STATS
                || group == GaugeGroup.AUTODIAL_CAMPAIGN_STATS || group == GaugeGroup.AGENT_STATS;
    }

    private List<IAlert> collectAlerts() {
        List<IAlert> result = new ArrayList<IAlert>();
        for (List<IAlert> list : alerts.values()) {
            result.addAll(list);
        }
        Collections.sort(result, new Comparator<IAlert>() {
            public int compare(IAlert o1, IAlert o2) {
                // The lowest priority number comes first. Collections.sort is stable, so equal
                // priorities keep the order of the map walk, which HashMap does not fix.
                return o1.getPriority() - o2.getPriority();
            }
        });
        return result;
    }

    private void notifyListeners(Collection<IAlert> result) {
        // Listeners get a read-only view of a list built for this one notification.
        AlertNotificationEvent event = new AlertNotificationEvent(Collections.unmodifiableCollection(result));
        for (AlertNotificationListener listener : listeners) {
            listener.onAlertNotification(event);
        }
    }

    private static Preferences getAlertsListNode() {
        // Resolves alerts/alerts_list under the preferences root on every call; Preferences.node
        // creates missing nodes.
        return PreferencesManager.getInstance().getRootNode().node(ALERTS_NODE).node(ALERTS_LIST_NODE);
    }

    /**
     * Classes whose gauge no longer exists read back as null and are dropped.
     */
    private static List<AlertClass> loadAlertClasses() {
        List<AlertClass> result = new ArrayList<AlertClass>();
        try {
            Preferences listNode = getAlertsListNode();
            // Keys come back in whatever order the store gives and their names are otherwise
            // ignored, so the order comes only from the sort.
            for (String key : listNode.keys()) {
                AlertClass alertClass = PreferencesManager.readObject(key, listNode);
                if (alertClass != null) {
                    result.add(alertClass);
                }
            }
            // On either failure below this sort is skipped, and the classes read so far are
            // returned unsorted.
            Collections.sort(result);
        } catch (BackingStoreException e) {
            LOG.error("Failed to load the alert classes", e);
        } catch (IllegalStateException e) {
            LOG.error("Preferences are not initialized, no alert classes loaded", e);
        }
        return result;
    }

    private static void saveAlertClasses(List<AlertClass> classes) {
        try {
            Preferences listNode = getAlertsListNode();
            // Clearing first removes the keys of classes that were deleted. The keys are then
            // renumbered alertClass0, alertClass1 and so on in list order.
            listNode.clear();
            int i = 0;
            for (AlertClass alertClass : classes) {
                PreferencesManager.writeObject(alertClass, ALERT_CLASS_KEY + i++, listNode);
            }
            // A failure in writing or flushing is only logged; the classes already swapped in
            // memory stay in force.
            listNode.flush();
        } catch (BackingStoreException e) {
            LOG.error("Failed to store the alert classes", e);
        } catch (PreferencesStoreException e) {
            LOG.error("Failed to store the alert classes", e);
        }
    }

    /**
     * An alert class raised by one gauge owner.
     */
    private static final class Alert implements IAlert {

        /**
         * Alert copies none of the class's settings; each getter reads the class it was raised
         * from.
         */
        private final AlertClass alertClass;
        private final GaugeOwner owner;

        Alert(AlertClass alertClass, GaugeOwner owner) {
            this.alertClass = alertClass;
            this.owner = owner;
        }

        public GaugeOwner getOwner() {
            return owner;
        }

        public Gauge getGauge() {
            return alertClass.getGauge();
        }

        public Color getColor() {
            return alertClass.getColor();
        }

        public String getAlarmFileName() {
            return alertClass.getAlarm();
        }

        public String getEmail() {
            return alertClass.getEmail();
        }

        public int getPriority() {
            return alertClass.getPriority();
        }

        public ComparisonType getComparisonType() {
            return alertClass.getComparisonType();
        }

        public Object getValue() {
            return alertClass.getValue();
        }

        public boolean isPercent() {
            return alertClass.isPercent();
        }

        public AlertClass getAlertClass() {
            return alertClass;
        }

        @Override
        public String toString() {
            return "Alert [" + owner + "; " + alertClass + "]";
        }
    }
}
