/*
 * Backs the dashboard tab of the preferences dialog: three persisted values are loaded at
 * construction and copied into an in-memory PreferencesModel, which the panel and the
 * immediate/periodic actions edit. apply writes the model back to the persisted items, saves them
 * to the user preferences node and then notifies the single registered listener;
 * DashboardController is that listener and restarts its update timer. Until apply, edits live only
 * in the model, and both getContent and apply reload the model from the persisted values.
 */
package com.syratec.cc.ui.supervisor.dashboard.dialogs;

import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.Persistency;
import com.syratec.cc.ui.PersistentItemBase;
import com.syratec.cc.ui.supervisor.dialogs.PreferencesTab;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.ui.UIController;
import com.syratec.util.Logger;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;

public class PreferencesController extends UIController implements PreferencesTab, IPreferencesController {
    private static final Logger LOG = new Logger(PreferencesController.class);
    /**
     * Per-user preferences node for this class's package; the three persistent items are loaded
     * from it and saved back to it.
     */
    private static final Preferences prefs = Preferences.userNodeForPackage(PreferencesController.class);
    private final PreferencesModel model = new PreferencesModel();

    private final PersistentItemBase<PreferencesController> persistentItem;
    /**
     * Defaults to true, so DashboardController syncs every updateInterval seconds (60 by default)
     * instead of using its fixed 15-second period.
     */
    private final IPersistentItem<Boolean> isInterval = Persistency.createPersistentItem(Boolean.TRUE, "dashboardIntervalPolicy");
    private final IPersistentItem<Integer> updateInterval = Persistency.createPersistentItem(DEFAULT_INTERVAL, "dashboardUpdateInterval");
    private final IPersistentItem<Boolean> isLowPriorityThread = Persistency.createPersistentItem(DEFAULT_LOW_PRIORITY, "dashboardLowPriorityThread");

    // command IDs
    final static String CMD_IMMEDIATE = "immediate";
    final static String CMD_INTERVAL = "interval";

    private PreferencesPanel panel;

    private PreferencesUpdateListener listener;

    /**
     * Order matters: the items must be added before load, and updateModel must run after load so
     * the model starts from the stored values rather than from its own zero defaults.
     */
    public PreferencesController() {
        LOG.entering("<init>");

        createActions();

        persistentItem = new PersistentItemBase<PreferencesController>(this);

        persistentItem.add(isInterval);
        persistentItem.add(updateInterval);
        persistentItem.add(isLowPriorityThread);

        persistentItem.load(prefs);

        updateModel();
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void addPreferenceTabUpdateListener(PreferencesUpdateListener listener) {
        this.listener = listener;
    }

    public String getTitle() {
        return UIConstants.TITLE_PREFERENCES_DASHBOARD;
    }

    /**
     * The panel is created lazily and kept until closed; each call resets the model from the
     * persisted values, so edits that were never applied are dropped when the tab is shown again.
     */
    public Component getContent() {
        if (panel == null) {
            panel = new PreferencesPanel(this, model);
        }

        updateModel();

        return panel;
    }

    /**
     * The interval is stored only under the interval policy, so switching to immediate keeps the
     * last saved interval. Once saved, the model is reloaded and the listener told; the result is
     * always true.
     */
    public boolean apply() {
        LOG.entering("apply");

        isInterval.setValue(model.isIntervalPolicy());

        if (model.isIntervalPolicy()) {
            updateInterval.setValue(model.getUpdateInterval());
        }

        isLowPriorityThread.setValue(model.isLowPriorityThread());

        persistentItem.save(prefs);

        updateModel();

        if (listener != null) {
            listener.onPreferenceUpdate();
        }

        return true;
    }

    public void closed() {
        LOG.entering("closed");
        panel = null;
    }

    public void updateInterval(int updateInterval) {
        LOG.entering("updateInterval", updateInterval);

        // Clamped first, e.g. 10 becomes 30 and 5000 becomes 3600; the model is set, and its
        // listeners notified, only when the clamped value differs from the current one.
        updateInterval = checkUpdateInterval(updateInterval);

        if (model.getUpdateInterval() != updateInterval) {
            model.setUpdateInterval(updateInterval);
        }
    }

    private static int checkUpdateInterval(int updateInterval) {
        if (updateInterval > DEFAULT_MAX_INTERVAL) {
            return DEFAULT_MAX_INTERVAL;
        } else if (updateInterval < DEFAULT_MIN_INTERVAL) {
            return DEFAULT_MIN_INTERVAL;
        }
        return updateInterval;
    }

    public void updateThreadPriority(boolean isLowPriorityThread) {
        model.setLowPriorityThread(isLowPriorityThread);
    }
    
    public boolean isLowPriorityThread() {
        return model.isLowPriorityThread();
    }

    private void updateModel() {
        // Each setter notifies the model's listeners, so one call fires three notifications.
        model.setIntervalPolicy(isInterval.getValue());
        model.setUpdateInterval(updateInterval.getValue());
        model.setLowPriorityThread(isLowPriorityThread.getValue());
    }

    private void onImmediateSelected() {
        LOG.entering("onImmediateSelected");
        // Action handlers change only the model; nothing is persisted until apply.
        model.setIntervalPolicy(false);
    }

    private void onIntervalSelected() {
        LOG.entering("onIntervalSelected");
        model.setIntervalPolicy(true);
    }

    // for internal access only
    PreferencesModel getModel() {
        // DashboardController reads this same model, which the panel also edits.
        return model;
    }

    protected void createActions() {
        LOG.entering("createActions");

        new UIControllerAction(this, CMD_IMMEDIATE, UIConstants.LABEL_DASHBOARD_PREF_IMMEDIATELY) {
            @Override
            public void actionPerformed(ActionEvent e) {
                onImmediateSelected();
            }
        };

        new UIControllerAction(this, CMD_INTERVAL, UIConstants.LABEL_DASHBOARD_PREF_PERIODICALLY) {
            @Override
            public void actionPerformed(ActionEvent e) {
                onIntervalSelected();
            }
        };
    }
}
