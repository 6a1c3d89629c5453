/*
 * Singleton controller that decides once, while the class initializes, whether the dashboard can
 * run, and routes its public calls through a Policy chosen then. The constructor stays on a
 * do-nothing NotReadyPolicy if the platform check fails or an Excel sheet class ID cannot be
 * created. Otherwise it loads user preferences, registers the create and open actions, builds a
 * DashboardController over the sheet list, and switches to ReadyPolicy. Opening a dashboard from
 * the file chooser runs on a separate thread, while creating one is handed to a new
 * CreateController.
 */
package com.syratec.cc.ui.supervisor.dashboard;

import com.syratec.cc.spi.CCSupervisorSPIImpl;
import com.syratec.cc.ui.i18n.supervisor.Messages;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.StatisticsData;
import com.syratec.cc.ui.supervisor.dashboard.dialogs.CreateController;
import com.syratec.cc.ui.supervisor.dashboard.dialogs.DashboardController;
import com.syratec.cc.ui.supervisor.dashboard.dialogs.PreferencesController;
import com.syratec.cc.ui.supervisor.dialogs.PreferencesTab;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.constants.client.supervisor.MessageConstants;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.JFileFilter;
import com.syratec.ui.Platform;
import com.syratec.ui.UIController;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.jexcel.ExcelException;

import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * Main controller for Gauges Dashboard feature.
 * It allows to automate retrieving data to MS Excel templates (e.g. creating Dashboard)
 */
public class DashboardManager extends UIController {
    private static final Logger LOG = new Logger(DashboardManager.class);

    public static final String CMD_CREATE_DASHBOARD = "create_dashboard_command";
    public static final String CMD_OPEN_DASHBOARD = "open_dashboard_command";

    /**
     * Must stay after LOG: the constructor runs during class initialization and logs, so LOG has
     * to be set first.
     */
    private static final DashboardManager INSTANCE = new DashboardManager();

    /**
     * Backing list for getSheets; only addSheet writes to it.
     */
    private final List<Sheet> sheets = new ArrayList<Sheet>();
    private final PreferencesController preferencesController = new PreferencesController();

    private DashboardController dashboardController = null;
    /**
     * Replaced only at the very end of a fully successful constructor, so every early return
     * leaves the feature reporting unsupported.
     */
    private Policy policy = new NotReadyPolicy();
    /**
     * Stays null when the dashboard is not ready; doOpenDashboard uses it, but it is reached only
     * through actions registered on the ready path.
     */
    private Preferences prefs = null;
    /**
     * Returned as is by getPercentedGauges, so all callers share and modify this same set.
     */
    private final HashSet<Gauge> percentedGauges = new HashSet<Gauge>();

    /**
     * Set through hideDashboard; it only suppresses getPreferencesTab and leaves the other
     * operations working.
     */
    boolean hideDashboard = false;

    public HashSet<Gauge> getPercentedGauges() {
        return percentedGauges;
    }

    private DashboardManager() {
        LOG.entering("<init>");
        if (!Platform.is(2)) {
            LOG.warn("Dashboard is not supported by this platform");
            return;
        }

        // check if it is possible to use embedded dashboard - access to office & excel
        try {
            // Creating the class ID probes whether the spreadsheet component is available; any
            // Throwable, Errors included, keeps the not-ready state.
            new CLSID("Excel.Sheet");
        } catch (Throwable t) {
            // The cause's message is appended only when a cause exists, so a missing cause is
            // never dereferenced.
            if (t.getCause() == null) {
                LOG.warn("Dashboard is not ready: " + t.getMessage());
            } else {
                LOG.warn("Dashboard is not ready: " + t.getMessage() + ", caused by: " + t.getCause().getMessage());
            }
            return;
        }

        // load preferences
        prefs = Preferences.userNodeForPackage(DashboardManager.class).node(DashboardManager.class.getSimpleName());

        // create action and controller
        createActions();
        // Receives the unmodifiable view, which reflects sheets added later through addSheet.
        dashboardController = new DashboardController(preferencesController, getSheets());
        // system is ready
        policy = new ReadyPolicy();
    }

    /**
     * Returns the single shared instance of the dashboard controller
     *
     * @return instance of DashboardManager
     */
    public static DashboardManager getInstance() {
        return INSTANCE;
    }

     /**
     * Checks if feature is supported
     *
     * @return true if Dashboard is supported (MS Excel)
     */
    public boolean isSupported() {
        return policy.isSupported();
    }

    /**
     * Stops Dashboard (if it is supported)
     */
    public void shutdown() {
        LOG.entering("shutdown");
        policy.shutdown();
    }

    /**
     * Retrieves preferences tab for Dashboard dialog
     *
     * @return preferences tab
     */
    public PreferencesTab getPreferencesTab() {
        LOG.entering("getPreferencesTab");
        // Checked before the policy, so hiding wins even when the dashboard is supported.
        if (hideDashboard) {
            return null;
        }
        return policy.getPreferencesTab();
    }

    /**
     * Retrieves preferences for DashboardManager
     *
     * @return preferences
     */
    public Preferences getPreferences() {
        return prefs;
    }

    /**
     * Opens specified dashboard
     *
     * @param fileName location of dashboard file
     */
    public boolean openDashboard(String fileName, boolean embedded) {
        LOG.entering("openDashboard", new Object[] {fileName, embedded});
        // In the not-ready state this returns false without any dialog; in the ready state false
        // means an error was already shown to the user.
        return policy.openDashboard(fileName, embedded);
    }

    /**
     * Shows create dashboard dialog window
     */
    private void doNewDashboard() {
        LOG.entering("doNewDashboard");

        CreateController c = new CreateController();
        c.createDialog(getParentFrame(), getPreferences());
    }

    /**
     * Retrieves available sheets for Dashboard creation
     *
     * @return available sheets collection
     */
    public Collection<Sheet> getSheets() {
        // A read-only view backed by the list rather than a copy: later addSheet calls show
        // through it, and callers cannot add or remove.
        return Collections.unmodifiableCollection(sheets);
    }

    /**
     * Shows open dashboard dialog window
     */
    private void doOpenDashboard() {
        LOG.entering("doOpenDashboard");

        // Starts in the directory saved under dashboard.directory, or the chooser's default
        // directory when none is stored yet.
        JFileChooser fileChooser = new JFileChooser(prefs.get("dashboard.directory", null));
        fileChooser.setFileFilter(new JFileFilter(Strings.TEXT_DASHBOARD_FILE_EXTENSION));
        if (fileChooser.showOpenDialog(getParentFrame()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // The directory is stored before the file is opened, so the next chooser starts there even
        // if opening fails.
        prefs.put("dashboard.directory", fileChooser.getCurrentDirectory().toString());
        final String fileName = fileChooser.getSelectedFile().getAbsolutePath();

        Runnable runnable = new Runnable() {
            public void run() {
                openDashboard(fileName, false);
            }
        };
        // Opening runs off the Swing event thread that handled the action, so the Excel work does
        // not block the UI.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    protected void createActions() {

        // The command literals equal CMD_CREATE_DASHBOARD and CMD_OPEN_DASHBOARD; changing a
        // constant without its literal would split them.
        new UIControllerAction(this, "create_dashboard_command", Strings.ACTION_DASHBOARD_NEW_ACTION) {
            public void actionPerformed(ActionEvent e) {
                doNewDashboard();
            }
        };
        new UIControllerAction(this, "open_dashboard_command", Strings.ACTION_DASHBOARD_OPEN_ACTION) {
            public void actionPerformed(ActionEvent e) {
                doOpenDashboard();
            }
        };
    }

    /**
     * Adds new sheet to available sheets collection
     *
     * @param data statictics data to generate new sheet
     */
    public void addSheet(StatisticsData data) {
        // The low-priority setting is read once here, so each Sheet keeps the value that was
        // current when it was added.
        sheets.add(new Sheet(data, preferencesController.isLowPriorityThread()));
    }

    private static JFrame getParentFrame() {
        return CCSupervisorSPIImpl.getInstance().getClientFrame();
    }


    public void hideDashboard(boolean hide) {
        hideDashboard = hide;
    }

    // policy

    private interface Policy {
        boolean isSupported();
        PreferencesTab getPreferencesTab();
        boolean openDashboard(String fileName, boolean embedded);
        void shutdown();
    }

    private static class NotReadyPolicy implements Policy {
        NotReadyPolicy() {}

        public boolean isSupported() {
            return false;
        }

        public PreferencesTab getPreferencesTab() {
            return null;
        }

        public boolean openDashboard(String fileName, boolean embedded) {
            return false;
        }

        public void shutdown() {}
    }

    private class ReadyPolicy implements Policy {
        ReadyPolicy() {}

        public boolean isSupported() {
            return true;
        }

        public PreferencesTab getPreferencesTab() {
            // Returns the same PreferencesController instance that was given to the
            // DashboardController.
            return preferencesController;
        }

        public boolean openDashboard(String fileName, boolean embedded) {
            LOG.entering("openDashboard", new Object[] {fileName, embedded});
            try {
                // True only when open returns normally; each failure type below gets its own
                // dialog, and all of them end in false.
                dashboardController.open(fileName, embedded);
                return true;
            } catch (FileNotFoundException e) {
                UIUtils.displayError(null, MessageConstants.MSG_DASHBOARD_OPEN, e, false);
                LOG.error(e);
            } catch (IllegalArgumentException e) {
                Five9OptionPane.showWarningDialog(null, e.getMessage(), true);
                LOG.error(e);
            } catch (ExcelException e) {
                UIUtils.displayError(null, MessageConstants.MSG_DASHBOARD_OPEN, e, false);
                LOG.error(e);
            } catch (Exception e) {
                Five9OptionPane.showWarningDialog(null, Messages.ERR_FAILED_TO_OPEN_DASHBOARD, true);
                LOG.error(e);
            }
            return false;
        }

        public void shutdown() {
            //shutdown module and clean resources
            try {
                // Throwable is caught so a failed close is logged and never escapes from shutdown.
                dashboardController.close();
            } catch (Throwable t) {
                LOG.error("Failed to properly shut down Dashboard", t);
            }
        }

    }
}
