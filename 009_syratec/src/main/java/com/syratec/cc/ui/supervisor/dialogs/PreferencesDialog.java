/*
 * Builds and shows the single supervisor preferences dialog, with one tab per PreferencesTab, and
 * acts as its own editor listener. showDialog creates the instance on first use and reuses it
 * while it exists. closed() passes the close to every tab and then clears the instance, so the
 * next showDialog builds a fresh dialog with new tabs. apply() runs each tab's apply in list order
 * unless the callback reports that activity is banned.
 */
package com.syratec.cc.ui.supervisor.dialogs;

import com.syratec.cc.spi.CCSupervisorSPIImpl;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.Persistency;
import com.syratec.cc.ui.WindowPersistence;
import com.syratec.cc.ui.supervisor.alert.dialog.PreferencesTabAlerts;
import com.syratec.cc.ui.supervisor.colorcoding.ColorCodingTab;
import com.syratec.cc.ui.supervisor.dashboard.DashboardManager;
import com.syratec.cc.ui.supervisor.settings.dialogs.SettingsTab;
import com.syratec.constants.client.supervisor.MessageConstants;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.ui.EditorDialog;
import com.syratec.ui.EditorDialogListener;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

/**
 * Preferences dialog with one tab per preferences area.
 */
public class PreferencesDialog extends EditorDialog implements EditorDialogListener {
    /**
     * Consulted by apply() before any tab is applied; a true answer blocks all tabs.
     */
    public interface PreferencesDialogCallback {
        /** @return true if the activity banned */
        boolean isActivityBanned();
    }

    private static final long serialVersionUID = 7383564144310085093L;
    private static final String TABBEDPANE_NAME = "tabbed_pane";
    /**
     * The one live dialog, or null when none exists. It is read and written only in the
     * synchronized static methods, which lock on the class.
     */
    private static PreferencesDialog instance = null;

    /**
     * The order here is both the tab order on screen and the order in which apply() and closed()
     * visit the tabs.
     */
    private final List<PreferencesTab> tabs = new ArrayList<PreferencesTab>();
    private final JTabbedPane tabPane;
    private final PreferencesDialogCallback callback;

    private PreferencesDialog(PreferencesDialogCallback callback) {
        super();
        this.callback = callback;

        setIconImage(CCImageCache.getSingleton().getImage("resources/images/domainSupervisor.png")); //$NON-NLS-1$
        setTitle(UIConstants.TITLE_PREFERENCES);
        getContent().setLayout(new BorderLayout());

        tabPane = new JTabbedPane();
        getContent().add(tabPane);

        //create tabs
        final PreferencesTabAlerts alertsTab = new PreferencesTabAlerts();
        tabs.add(new SettingsTab(CCSupervisorSPIImpl.getInstance()));
        tabs.add(alertsTab);
        // The dashboard tab is optional; when the manager returns null, the dialog has three tabs
        // instead of four.
        PreferencesTab dashboardTab = DashboardManager.getInstance().getPreferencesTab();
        if (dashboardTab != null) {
            tabs.add(dashboardTab);
        }
        
        final ColorCodingTab colorCodingTab = new ColorCodingTab();
        tabs.add(colorCodingTab);

        //add tabs to the tabbed pane
        for (PreferencesTab tab : tabs) {
            tabPane.add(tab.getTitle(), tab.getContent());
        }

        setMinimumSize(new Dimension(700, 600));
        setPreferredSize(new Dimension(700, 600));
        pack();
        // A null component centers the dialog on the screen.
        setLocationRelativeTo(null);

        // wire up persistent storage
        setListener(this);
        WindowPersistence<PreferencesDialog> wp = new WindowPersistence<PreferencesDialog>(this, getTitle());
        // The tab pane is registered under the fixed TABBEDPANE_NAME, alongside the alert and
        // color coding tabs' own items, all within a persistence object keyed by the dialog title.
        IPersistentItem tabItem = Persistency.createPersistentItem(tabPane, TABBEDPANE_NAME);
        wp.addPersistentItems(tabItem);
        wp.addPersistentItems(alertsTab.getPersistentItem());
        wp.addPersistentItems(colorCodingTab.getPersistentItem());
    }

    /*
     * @see com.syratec.ui.EditorDialogListener#apply()
     */
    @Override
    public boolean apply() {
        if (!callback.isActivityBanned()) {
            // Tabs are applied in order. The first refusal returns false at once, leaving the
            // later tabs unapplied.
            for (PreferencesTab tab : tabs) {
                if (!tab.apply()) {
                    return false;
                }
            }
        } else {
            // When activity is banned, no tab is applied, yet true is still returned after the
            // warning.
            Five9OptionPane.showWarningDialog(this, MessageConstants.MSG_MAINTENANCE_MODE);
        }

        return true;
    }

    /*
     * @see com.syratec.ui.EditorDialogListener#closed()
     */
    @Override
    public void closed() {
        for (PreferencesTab tab : tabs) {
            tab.closed();
        }
        forget();
    }

    public static synchronized void showDialog(PreferencesDialogCallback callback) {
        if (PreferencesDialog.instance == null) {
            PreferencesDialog.instance = new PreferencesDialog(callback);
        }
        // The dialog is shown whether it was just created or already existed.
        UIUtils.showWindowAnyway(PreferencesDialog.instance);
    }

    private static synchronized void forget() {
        PreferencesDialog.instance = null;
    }
}
