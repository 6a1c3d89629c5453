/*
 * Holds the dashboard preference values being edited and notifies every registered listener after
 * each setter call, even when the new value equals the old one. Registration ignores duplicates
 * and is guarded by the listener list's own lock, while the three value fields are plain
 * unsynchronized fields.
 */
package com.syratec.cc.ui.supervisor.dashboard.dialogs;

import com.syratec.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

class PreferencesModel implements IPreferencesModel {
    private static final Logger LOG = new Logger(PreferencesModel.class);
    private final Collection<PreferencesModelChangeListener> listeners = new ArrayList<PreferencesModelChangeListener>();
    private boolean isInterval;
    private int updateInterval;
    private boolean isLowPriorityThread;

    PreferencesModel() {
        LOG.entering("<init>");
    }

    public void addPreferenceModelChangeListener(PreferencesModelChangeListener listener) {
        synchronized (listeners) {
            // A listener already present is not added again, so it is notified once per change.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removePreferenceModelChangeListener(PreferencesModelChangeListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    public int getUpdateInterval() {
        return updateInterval;
    }

    public void setUpdateInterval(int updateInterval) {
        LOG.entering("setUpdateInterval", updateInterval);

        // Stored as given; the range check lives in PreferencesController.updateInterval.
        this.updateInterval = updateInterval;

        notifyListeners();
    }

    public boolean isLowPriorityThread() {
        return isLowPriorityThread;
    }

    public void setLowPriorityThread(boolean isLowPriorityThread) {
        LOG.entering("setLowPriorityThread", isLowPriorityThread);

        this.isLowPriorityThread = isLowPriorityThread;

        notifyListeners();
    }

    public boolean isIntervalPolicy() {
        return isInterval;
    }

    public void setIntervalPolicy(boolean value) {
        LOG.entering("setIntervalPolicy", value);

        isInterval = value;
        notifyListeners();
    }

    private void notifyListeners() {
        Collection<PreferencesModelChangeListener> c;
        synchronized (listeners) {
            c = Collections.unmodifiableCollection(listeners);
        }

        // Listeners are called outside the lock, in registration order, through an unmodifiable
        // view of the list.
        for (PreferencesModelChangeListener m : c) {
            m.onPreferenceModelChange();
        }
    }
}
