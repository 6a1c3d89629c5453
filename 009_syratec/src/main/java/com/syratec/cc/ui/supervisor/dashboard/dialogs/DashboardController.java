package com.syratec.cc.ui.supervisor.dashboard.dialogs;

import com.syratec.cc.ui.i18n.supervisor.Messages;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.dashboard.Sheet;
import com.syratec.constants.client.supervisor.MessageConstants;
import com.syratec.util.FileUtils;
import com.syratec.util.Logger;
import com.jniwrapper.Int32;
import com.jniwrapper.win32.automation.OleMessageLoop;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.excel._Worksheet;
import com.jniwrapper.win32.jexcel.Application;
import com.jniwrapper.win32.jexcel.ExcelException;
import com.jniwrapper.win32.jexcel.Workbook;
import com.jniwrapper.win32.jexcel.WorkbookEventHandler;
import com.jniwrapper.win32.jexcel.WorkbookEventObject;
import com.jniwrapper.win32.jexcel.Worksheet;
import com.jniwrapper.win32.jexcel.WorksheetEventHandler;
import com.jniwrapper.win32.jexcel.WorksheetEventObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Control dashboard options.
 */
public class DashboardController implements PreferencesUpdateListener {
    private static final Logger LOG = new Logger(DashboardController.class);
    private static final int SEC_MSECS = 1000; // 1s = 1000ms
    /**
     * Used when the interval policy is off: refresh every 15 * 1000 = 15000 ms.
     */
    private static final int DEFAULT_INTERVAL = 15 * SEC_MSECS;
    private static final String DASHBOARD_FILE_NAME = "dashboard";
    public static final String DIRECTORY_PREF = "dashboard.directory";
    /**
     * Shared across instances so each downloaded template gets a distinct name: dashboard0,
     * dashboard1, and so on.
     */
    private static int fileNumber = 0;
    private final Collection<Sheet> sheets;
    private final Collection<Sheet> userSheets = new ArrayList<Sheet>();
    private Collection<Sheet> selectedSheets = null;
    private final PreferencesController preferencesController;
    private Workbook workbook;
    private boolean local;
    private Timer timer;
    /**
     * Counted down when a sync pass ends, so the closer thread can wait for the pass that was
     * running.
     */
    private volatile CountDownLatch closeLatch = null;
    /**
     * Set by the close handler to make a running sync stop before its next sheet; each timer run
     * clears it first.
     */
    private volatile AtomicBoolean closeRequest = new AtomicBoolean(false);
    
    private static final String NEW_DASHBOARD_FORMAT_CELL = "C1";
    private boolean useNewDashboardFormat = false;

    /**
     * A template in the new format is rejected when the gauge columns summed over all sheets
     * exceed this.
     */
    private static final int MAX_COLUMNS_ALLOWED_DEFAULT = 40; // Max used gauge columns over all sheets

    /**
     * Initialize controller.
     *
     * @param preferencesController for listen preferences changes.
     * @param sheets                user defined sheets.
     */
    public DashboardController(PreferencesController preferencesController, Collection<Sheet> sheets) {
        LOG.entering("<init>");

        this.sheets = sheets;

        this.preferencesController = preferencesController;

        preferencesController.addPreferenceTabUpdateListener(this);
    }

    /**
     * To perform any adjusts related with closing dashboard.
     */
    public synchronized void close() {
        LOG.entering("close");

        closeWorkbook(workbook, !local);
        workbook = null;
    }

    /**
     * Close the given Dashboard workbook without saving and optionally delete its file.
     *
     * @param workbook      Workbook
     * @param deleteAtClose if dashboard workbook file should be deleted.
     */
    private void closeWorkbook(final Workbook workbook, boolean deleteAtClose) {
        // Clears the event handler first so this close does not run DashboardCloseHandler and
        // start a second close.
        LOG.entering("closeWorkbook", deleteAtClose);

        if (workbook != null) {
            LOG.debug(workbook.getFile());
            workbook.removeEventHandler();

            try {
                // The timer is stopped before closing so no sync pass starts against a workbook
                // that is going away.
                stopUpdateTimer();

                // reset flag to turn off the dialog
                final File opened = workbook.getFile();

                try {
                    // Marking the workbook saved keeps Excel from asking to save changes that the
                    // sync wrote.
                    workbook.setSaved(true);
                    // Closing is queued on the OLE thread and runs later, so the delete below may
                    // happen before the workbook is closed.
                    OleMessageLoop.invokeLater(new Runnable() {
                        public void run() {
                            workbook.close(false);
                            workbook.getApplication().close(true);
                        }
                    });
                } finally {
                    // workbook file is available to delete now.
                    if (deleteAtClose) {
                        // Only downloaded copies are deleted; a local template the user picked is
                        // kept.
                        if (!opened.delete()) {
                            LOG.warn("Failed to delete file: " + opened);
                        }
                    }
                }
            } catch (Throwable t) {
                LOG.error("Unexpected exception: ", t);
            }
        }

        LOG.exiting("closeWorkbook");
    }

    public static Worksheet getDataSheet(Workbook workbook) {
        return workbook.getWorksheet("Data");
    }

    /**
     * Rebuilds sheet state from the workbook still open and restarts its update timer.
     */
    private void restoreCurrentWorkbook() {
        if (this.workbook != null) {
            checkDashboardFormat(this.workbook, sheets);
            useNewDashboardFormat = new Double(1).equals(
                    getDataSheet(this.workbook).getCell(NEW_DASHBOARD_FORMAT_CELL).getNumber());
            startUpdateTimer();
        }
    }

    /**
     * Opens the given Dashboard template and starts synchronizing it.
     *
     * @param fileName URL or local path of the Dashboard template
     * @throws ExcelException        in case of file system errors
     * @throws FileNotFoundException in case of file system errors
     */
    public synchronized void open(String fileName, boolean embedded) throws ExcelException, FileNotFoundException {
        LOG.entering("open", fileName);

        final DashboardTemplate dashboardTemplate = openDashboardFile(fileName);

        if (dashboardTemplate != null) {
            Application application = new Application();
            try {
                // Opened into a local variable so a template that fails the checks never replaces
                // the current workbook.
                final Workbook workbook = application.openWorkbook(dashboardTemplate.file, true);
                // This check also fills userSheets and the gauge lists, which the column check
                // below depends on.
                if (!checkDashboardFormat(workbook, sheets)) {
                    closeWorkbook(workbook, !dashboardTemplate.local);
                    application = null;
                    restoreCurrentWorkbook();

                    throw new IllegalArgumentException(MessageConstants.MSG_DASHBOARD_WRONG_FORMAT);
                }

                final Worksheet data = getDataSheet(workbook);
                // Cell C1 of the Data sheet holding exactly 1 turns on the new format; any other
                // value or an empty cell keeps the old one.
                useNewDashboardFormat = new Double(1).equals(data.getCell(NEW_DASHBOARD_FORMAT_CELL).getNumber());
                if (useNewDashboardFormat && !checkDashboardColumns(MAX_COLUMNS_ALLOWED_DEFAULT)) {
                    closeWorkbook(workbook, !dashboardTemplate.local);
                    application = null;
                    restoreCurrentWorkbook();

                    throw new IllegalArgumentException(
                            MessageFormat.format(Messages.WARN_DASHBOARD_COLUMNS_TOO_MANY, MAX_COLUMNS_ALLOWED_DEFAULT));
                }

                // if here, workbook file contains all required sheets
                { // deal with current workbook
                    // The previous workbook is closed only after the new one has passed both
                    // checks.
                    closeWorkbook(this.workbook, !local);
                    this.workbook = workbook;
                    disableUserInput(this.workbook, userSheets);
                }

                local = dashboardTemplate.local;
                // The close handler goes on only after this.workbook and local are set, because
                // close() reads both.
                workbook.setEventHandler(new DashboardCloseHandler());

                // warning: must be after this.workbook = workbook;
                disableUserInput(this.workbook, userSheets);

                data.setVisible(false);

                Sheet.initializeCellFormats(data);

                // restart the update timer for the new workbook
                startUpdateTimer();

                // all sheets found in the workbook are selected
                selectedSheets = userSheets;

                application.setVisible(true);
                // Clearing the reference tells the finally block that Excel now belongs to the
                // opened workbook and must stay open.
                application = null;
            } finally {
                // Reached with a non-null application only on a failure after Excel was started.
                if (application != null) {
                    application.close();
                }
            }
        } else {
            throw new IllegalArgumentException(MessageConstants.MSG_DASHBOARD_WRONG_URL);
        }
    }

    /**
     * This handler is called when the workbook is being closed by the user.
     */
    private class DashboardCloseHandler implements WorkbookEventHandler {
        /**
         * Returns false and hands closing to close(), which waits for the current sync pass and
         * then closes the workbook itself.
         */
        public boolean beforeClose(WorkbookEventObject eventObject) {
            LOG.entering("beforeClose");

            // we move the clean up to a separate thread so
            // we don't block the OLE thread
            new Thread("DashboardCloser") {
                @Override
                public void run() {
                    try {
                        // Set before waiting, so a sync that is running stops at its next sheet
                        // and the latch is counted down sooner.
                        closeRequest.set(true);
                        if (closeLatch != null) {
                            closeLatch.await();
                        }

                        // close() is synchronized with syncWorkbook(), so it runs only after no
                        // sync pass holds the lock.
                        close();
                    } catch (InterruptedException e) {
                        LOG.warn("", e);
                    } catch (Throwable t) {
                        LOG.error("Failed to close workbook", t);
                    }
                }
            }.start();

            LOG.exiting("beforeClose");

            return false;
        }

        public boolean beforeSave(WorkbookEventObject workbookEventObject) {
            return true;
        }
    }

    /**
     * Event handler for Preferences panel updates.
     */
    @Override
    public synchronized void onPreferenceUpdate() {
        LOG.entering("onPreferenceUpdate");

        if (workbook != null) {
            // Replaces the timer so a changed interval takes effect at once, with an immediate
            // sync.
            startUpdateTimer();
        }
    }

    private void startUpdateTimer() {
        LOG.entering("startUpdateTimer");

        if (timer != null) {
            timer.cancel();
        }

        // A cancelled Timer cannot be rescheduled, so a new one is made each time.
        timer = new Timer("DashboardManagerUpdateTimer");

        // new task querying the Model and updating the dashboard
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    long timeBegin = System.currentTimeMillis();
                    LOG.info("Start sync: " + timeBegin);
                    // Each run starts a new pass, so a close request from an earlier pass does not
                    // block this one.
                    closeRequest.set(false);
                    syncWorkbook();
                    
                    long timeFinish = System.currentTimeMillis();
                    LOG.info("End sync, time spend: " + (timeFinish - timeBegin));
                } catch (Throwable t) {
                    LOG.error("", t);
                }
            }
        };

        // Cleared caches make the first pass after a restart write every value again.
        for (Sheet sheet : sheets) {
            sheet.clearCache();
        }

        // schedule task with proper delay from preferences
        boolean interval = preferencesController.getModel().isIntervalPolicy();
        int updateInterval = preferencesController.getModel().getUpdateInterval();

        // delay
        int msec = interval ? updateInterval * SEC_MSECS : DEFAULT_INTERVAL;
        timer.schedule(timerTask, 0, msec);
    }

    private void stopUpdateTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }
    
    /**
     * Runs on the worksheet's OLE thread and blocks until done; errors are logged and not
     * rethrown.
     */
    private void setCalculation(final Worksheet worksheet, final boolean isOn) {
    	try {
            worksheet.getOleMessageLoop().doInvokeAndWait(new Runnable() {
                public void run() {
                    _Worksheet _worksheet = worksheet.getPeer();
                    _worksheet.setEnableCalculation(new VariantBool(isOn));
                    // Recalculates once after calculation is turned back on, so formulas see the
                    // data written while it was off.
                    if (isOn) _worksheet.calculate(new Int32(0));
                }
            });

        } catch (Exception e) {
        	LOG.error("", e);
        }
    }
    
    private synchronized void syncWorkbook() {
        LOG.entering("syncWorkbook");

        if (workbook == null) {
            LOG.debug("Break Writing data into workbook");
            return;
        }
        LOG.debug("Start Writing data into workbook...");

        // A new latch for each pass; the closer waits on whichever latch was set last.
        closeLatch = new CountDownLatch(1);
        try {
            // update workbook
            for (Sheet sheet : userSheets) {
                // Checked before each sheet so a close request stops the pass between sheets
                // rather than during one.
                if (workbook != null && !closeRequest.get()) {
                    if (!selectedSheets.contains(sheet)) {
                        // user filtered ... skip it
                        LOG.debug("Sheet " + sheet.getTitle() + " skipped by user selection.");
                        continue;
                    }

                    Worksheet worksheet = workbook.getWorksheet(sheet.getTitle());
                    
                    // Calculation stays off while the sheet is written, so formulas are not
                    // recomputed after each cell.
                    setCalculation(worksheet, false);
                    sheet.sync(worksheet, useNewDashboardFormat);
                    setCalculation(worksheet, true);
                    
                } else {
                    LOG.debug("Break Writing data into workbook");
                    break;
                }
            }
        } finally {
            closeLatch.countDown();
            LOG.debug("Completed Writing data into workbook");
        }
    }

    /**
     * verify supplied worksheet contains sheets of the expected dashboard template.
     */
    private boolean checkDashboardFormat(Workbook workbook, Collection<Sheet> sheets) {
        LOG.entering("checkDashboardFormat");

        // the Data sheet is mandatory
        if (getDataSheet(workbook) == null) {
            return false;
        }

        // collect the sheets present in the workbook for synchronization
        userSheets.clear();

        for (Sheet sheet : sheets) {
            Worksheet ws = workbook.getWorksheet(sheet.getTitle());
            if (ws != null) {
                userSheets.add(sheet);
                sheet.buildGaugeList(ws);
            } else {
                // Sheets missing from this workbook lose their gauges, so they add nothing to the
                // column count.
                sheet.clearGaugeList();
            }
        }

        // a valid workbook file discerning it should have 1 at least any of the required
        // sheets.
        return !userSheets.isEmpty();
    }

    /**
     * verify the overall number of used gauge columns does not exceed the limit.
     */
    private boolean checkDashboardColumns(int maxColumnsAllowed) {
        int countUsedColumns = 0;

        for (Sheet sheet : sheets) { 
            countUsedColumns += sheet.getUsedGaugesCount();
        }

        LOG.debug("checkDashboardColumns, overall used columns: " + countUsedColumns);

        return countUsedColumns <= maxColumnsAllowed;
    }

    /**
     * turn off any action associated with workbook sheet(public visible) controlled to avoid
     * ambiguous data changes by user.
     *
     * @param workbook workbook to disable
     * @param sheets   sheets to disable
     */
    private static void disableUserInput(Workbook workbook, Collection<Sheet> sheets) {
        LOG.entering("disableUserInput");

        for (Sheet sheet : sheets) {
            Worksheet ws = workbook.getWorksheet(sheet.getTitle());
            if (ws != null) {
                ws.setEventHandler(new WorksheetEventHandler() {
                    public boolean beforeDoubleClick(WorksheetEventObject eventObject) {
                        // prevent default action
                        return false;
                    }

                    public boolean beforeRightClick(WorksheetEventObject eventObject) {
                        // prevent default action
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Resolve the Dashboard template file: a URL is downloaded to a new file,
     * otherwise the name is taken as an existing local file.
     *
     * @param fileName which should be represented a Dashboard template
     * @return A Dashboard template, or null if it could not be resolved
     */
    private DashboardTemplate openDashboardFile(String fileName) {
        LOG.entering("openDashboardFile", fileName);

        DashboardTemplate result = null;

        File file;

        // A name without the dashboard extension, or null, resolves to null and open() rejects it.
        if (fileName != null && fileName.endsWith(Strings.TEXT_DASHBOARD_FILE_EXTENSION)) {
            try {
                // A name that parses as a URL is downloaded; a MalformedURLException means it is
                // taken as a local path.
                URL url = new URL(fileName);
                String fn = DASHBOARD_FILE_NAME + fileNumber + "." + Strings.TEXT_DASHBOARD_FILE_EXTENSION;
                try {
                    file = FileUtils.loadFileFromURL(url, fn);
                    // The counter goes up only after a download works, so a failed download reuses
                    // the same name next time.
                    fileNumber++;
                    result = new DashboardTemplate(file, false);
                } catch (IOException ex) {
                    LOG.error("Open failed", ex);
                }
            } catch (MalformedURLException ignore) {
                // not a URL, try a local file
                file = new File(fileName);
                if (file.exists()) {
                    result = new DashboardTemplate(file, true);
                }
            }
        }

        return result;
    }

    private static class DashboardTemplate {
        public final File file;
        public final boolean local;

        public DashboardTemplate(File file, boolean local) {
            this.file = file;
            this.local = local;
        }
    }
}
