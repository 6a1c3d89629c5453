/*
 * Drives the create-dashboard dialog: the dialog reports sheet choices and the file name into a
 * CreateModel, and the OK action validates them, asks before overwriting an existing file, and
 * queues a NewDashboardTask on the OLE message loop. That task copies a bundled workbook onto the
 * chosen file, opens it in Excel, adds a worksheet for each selected sheet whose gauge group has
 * default gauges, hides the Data sheet and saves, reporting progress in a ProgressMonitor. Closing
 * disposes the dialog and clears it so the next createDialog builds a new one, while the model and
 * its selections persist.
 */
package com.syratec.cc.ui.supervisor.dashboard.dialogs;

import com.syratec.cc.ui.Utils;
import com.syratec.cc.ui.i18n.supervisor.Messages;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.dashboard.DashboardGauges;
import com.syratec.cc.ui.supervisor.dashboard.Sheet;
import com.syratec.constants.client.UIConstants;
import com.syratec.constants.client.supervisor.MessageConstants;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.JFileFilter;
import com.syratec.ui.UIController;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;
import com.syratec.util.StrUtils;
import com.jniwrapper.win32.automation.OleMessageLoop;
import com.jniwrapper.win32.jexcel.Application;
import com.jniwrapper.win32.jexcel.ExcelException;
import com.jniwrapper.win32.jexcel.Workbook;
import com.jniwrapper.win32.jexcel.Worksheet;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

import org.apache.commons.lang.StringUtils;

/**
 * Controller for 'Create new dashboard' dialog
 */
public class CreateController extends UIController {
    private static final Logger LOG = new Logger(CreateController.class);
    
    /**
     * Kept for the controller's life, so selections and the file name survive closing and
     * reopening the dialog.
     */
    private final CreateModel model = new CreateModel();

    public static final String CMD_CREATE = "create";
    public static final String CMD_CANCEL = "cancel";
    public static final String CMD_BROWSE = "browse";

    /**
     * Disabled at the start of doCreate and re-enabled on failure; createDialog enables it again
     * before each showing.
     */
    private Action createAction;

    // data to release resources
    private CreateDialog createDialog;
    /**
     * Set by createDialog after the dialog is shown; doCreate uses it for the overwrite prompt and
     * as the progress monitor's parent.
     */
    private JFrame parentFrame;
    private Preferences dialogPrefs;

    public CreateController() {
        LOG.entering("<init>");
        createActions();
    }

    public void createDialog(JFrame parent, Preferences dialogPrefs) {
        LOG.entering("createDialog");
        // An existing dialog is reused; the field is null on first use and after closeDialog.
        if (createDialog == null) {
            createDialog = CreateDialog.create(this, model, parent);
        }

        createAction.setEnabled(true);
        createDialog.setVisible(true);
        
        // remember for future use
        parentFrame = parent;
        this.dialogPrefs = dialogPrefs;
    }

    public void sheetSelected(Sheet sheet) {
        model.addSelectedSheet(sheet);
    }

    public void sheetDeselected(Sheet sheet) {
        model.removeSelectedSheet(sheet);
    }

    public void setFileName(String fileName) {
        model.setFileName(fileName);
    }

    /**
     * Returns true only when a task was queued; every false return leaves the dialog open so the
     * action can re-enable OK.
     */
    private boolean doCreate() {
        LOG.entering("doCreate");
        createAction.setEnabled(false);

        String fileName = model.getFileName();
        // validate variables
        if (StringUtils.isEmpty(fileName)) {
            Five9OptionPane.showWarningDialog(createDialog, MessageConstants.MSG_DASHBOARD_INVALID_URL_FORMAT, true);
            return false;
        }
        if (model.getSelectedSheets().isEmpty()) {
            Five9OptionPane.showWarningDialog(createDialog, Messages.WARN_NO_SHEETS_SELECTED, true);
            return false;
        }

        // Declining the overwrite prompt returns false with nothing changed; accepting lets the
        // task overwrite the file with the template copy.
        if (new File(fileName).exists()) {
            int option = JOptionPane.showConfirmDialog(
                    parentFrame,
                    StrUtils.wrapText(MessageFormat.format(com.syratec.constants.client.MessageConstants.MSG_FILE_ALREADY_EXISTS, fileName)),
                    UIConstants.TITLE_CONFIRM,
                    JOptionPane.YES_NO_OPTION);
            if (option != JOptionPane.YES_OPTION) {
                return false;
            }
        }

        // create new dashboard file
        OleMessageLoop.invokeLater(new NewDashboardTask(
                new File(fileName),
                model.getSelectedSheets(),
                parentFrame, true));
        // Returns as soon as the task is queued on the OLE message loop thread, where the Excel
        // calls run later, so true means only that creation has started.
        return true;
    }

    private void doCancel() {
        closeDialog();
    }

    /**
     * Clearing the field makes the next createDialog build a fresh dialog.
     */
    private void closeDialog() {
        createDialog.dispose();
        CreateDialog.release();
        createDialog = null;
    }

    /**
     * Opens file dialog to select file and update UI
     */
    private void doBrowse() {
        JFileChooser fileChooser = new JFileChooser(dialogPrefs.get("dashboard.directory", null));
        fileChooser.setFileFilter(new JFileFilter(Strings.TEXT_DASHBOARD_FILE_EXTENSION));
        if (fileChooser.showSaveDialog(createDialog) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // Saved under the same dashboard.directory key that the manager's open chooser reads,
        // since the manager passes its own preferences here.
        dialogPrefs.put("dashboard.directory", fileChooser.getCurrentDirectory().toString());
        File file = fileChooser.getSelectedFile();
        String fileName = file.getAbsolutePath();
        // add supported file extension if user not define it
        if (!Strings.TEXT_DASHBOARD_FILE_EXTENSION.equalsIgnoreCase(getExtension(fileName))) {
            fileName += "." + Strings.TEXT_DASHBOARD_FILE_EXTENSION;
        }
        model.setFileName(fileName);
    }

    protected void createActions() {
        createAction = new UIControllerAction(this, CMD_CREATE, com.syratec.ui.Strings.OK_TITLE) {
            public void actionPerformed(ActionEvent e) {
                // On success the dialog closes; on failure OK is enabled again so the user can
                // correct the input and retry.
                if (doCreate()) {
                    closeDialog();
                } else {
                    createAction.setEnabled(true);
                }
            }
        };
        new UIControllerAction(this, CMD_CANCEL, com.syratec.ui.Strings.CANCEL_TITLE) {
            public void actionPerformed(ActionEvent e) {
                doCancel();
            }
        };
        new UIControllerAction(this, CMD_BROWSE, com.syratec.constants.client.supervisor.UIConstants.LABEL_DASHBOARD_BROWSE) {
            public void actionPerformed(ActionEvent e) {
                doBrowse();
            }
        };
    }

    /**
     * Helper for excel operations of template creation
     */
    private static class NewDashboardTask implements Runnable {
        private File file = null;
        private Collection<Sheet> sheets = null;
        /**
         * Created in the constructor, so the monitor exists before the task runs; its parent is
         * also used for the error dialogs.
         */
        private ProgressMonitor pm = null;
        private final boolean useNewDashboardFormat;
        private final Component parentComponent;

        /**
         * Construct controller for the dashboard file
         * @param f dashboard file to create
         */
        public NewDashboardTask(File f, Collection<Sheet> sheets, Component parentForProgressMonitor, boolean useNewDashboardFormat) {
            file = f;
            this.sheets = sheets;
            pm = new ProgressMonitor(
                    parentForProgressMonitor,
                    Strings.TEXT_CREATING_DASHBOARD_TEMPLATE,
                    null, 0, 100);
            this.useNewDashboardFormat = useNewDashboardFormat;
            this.parentComponent = parentForProgressMonitor;
        }
        
        private void updateStatus(int progress, String status) {
            pm.setProgress(progress);
            pm.setNote(status);            
        }

        /**
         * Overwrites the target file with the bundled workbook resource in 4096-byte chunks, then
         * opens that copy, so the resource itself is never edited.
         */
        private Workbook openDefaultWorkbook(Application app) throws IOException, ExcelException {
            // copy template file from jar to disk
            ClassLoader cl = getClass().getClassLoader();
            InputStream inp = cl.getResourceAsStream(SOURCE_DEFAULT_WORKBOOK);

            FileOutputStream out = new FileOutputStream(file);
            byte[] buff = new byte[4096];
            int len;
            while ((len = inp.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
            inp.close();
            out.close();

            return app.openWorkbook(file);
        }

        public static Worksheet getDataSheet(Workbook workbook) {
            // Looks up the worksheet named Data; run prepares its cell formats first and hides it
            // once all sheets are added.
            return workbook.getWorksheet("Data");
        }

        /**
         * Create new dashboard template file with all worksheets for gauges
         */
        public void run() {
            LOG.entering("createNewDashboardTemplate", new Object[]{file.getAbsoluteFile()});

            // Progress is split evenly with integer division: with 3 sheets, steps is 5 and step
            // is 20, giving 20, 40 and 60 after the sheets, 80 before saving and 100 after; with
            // 99 or more sheets step is 0 and progress stays at 0 until the final 100.
            int steps = 2 + sheets.size(); // one for workbook creating and one for saving
            int step = 100 / steps;
            int percent = 0;

            Application app;
            try {
                updateStatus(percent, com.syratec.constants.client.supervisor.UIConstants.LABEL_DASHBOARD_TEMP_CREATING);
                // If Excel cannot start, the error is shown and run returns before the try whose
                // finally block would close the application.
                app = new Application();
            } catch (ExcelException e) {
                LOG.error("TemplateController: MS Excel application is failed to start!", e);
                UIUtils.displayError(parentComponent, Strings.TEXT_DASHBOARD_TEMPLATE_CREATION, e, false);
                return;
            }
            try {
                Workbook workbook = openDefaultWorkbook(app);
                Worksheet dataSheet = getDataSheet(workbook);
                Sheet.initializeCellFormats(dataSheet);

                Worksheet worksheet;
                for (Sheet sheet : sheets) {
                    // Cancelling stops between sheets; the finally block still closes the
                    // application, and the workbook is not saved.
                    if (pm.isCanceled()) {
                        return;
                    }
                    // Skipped sheets do not advance percent, so progress lags behind the plan; the
                    // final update still sets 100.
                    if (!DashboardGauges.hasGroupDefaultColumns(sheet.getGaugeGroup())) {
                        LOG.info("Sheet " + sheet.getTitle() + "skipped. No default columns to be shown.");
                        continue;
                    }
                    try {
                        worksheet = sheet.createWorksheet(workbook, useNewDashboardFormat);
                    } catch (ExcelException e) {
                        LOG.error("Dashboard creating process is failed.", e);
                        // run executes on the OLE message loop thread, so the warning is posted to
                        // the Swing thread; returning here also skips the save.
                        Utils.swingInvokeLater(new Runnable() {
                            public void run() {
                                JOptionPane.showMessageDialog(
                                    parentComponent,
                                    com.syratec.constants.client.supervisor.UIConstants.LABEL_DASHBOARD_TEMP_CREATING_FAILED,
                                    com.syratec.constants.client.supervisor.UIConstants.TITLE_CONFIRM,
                                    JOptionPane.WARNING_MESSAGE);
                            }
                        });
                        return;
                    }
                    percent += step;
                    // Percent advances even when createWorksheet returns null; only the note
                    // update needs a worksheet name.
                    if (worksheet != null) {
                        updateStatus(percent, MessageFormat.format(com.syratec.constants.client.supervisor.UIConstants.LABEL_DASHBOARD_TEMP_WORKSHEET, worksheet.getName()));
                    }
                }
                // Data is hidden after every worksheet is built and before saving, so the saved
                // file has it hidden.
                dataSheet.setVisible(false);
                // save the file
                try {
                    percent += step;
                    updateStatus(percent, com.syratec.constants.client.supervisor.UIConstants.LABEL_DASHBOARD_TEMP_SAVING);
                    workbook.save();
                    updateStatus(100, com.syratec.constants.client.supervisor.UIConstants.LABEL_DASHBOARD_TEMP_CREATED);
                    workbook.close(false);
                } catch (IOException e) {
                    LOG.error("TemplateController: saving excel file is failed!", e);
                }
            } catch (FileNotFoundException e) {
                UIUtils.displayError(parentComponent, Strings.TEXT_DASHBOARD_TEMPLATE_CREATION, e, false);
            } catch (IOException e) {
                UIUtils.displayError(parentComponent, Strings.TEXT_DASHBOARD_TEMPLATE_CREATION, e, false);
            } catch (ExcelException e) {
                UIUtils.displayError(parentComponent, Strings.TEXT_DASHBOARD_TEMPLATE_OPENING, e, false);
            } finally {
                // Runs on every path after Excel started, including cancellation and the early
                // return after a worksheet failure.
                app.close(true);
            }
        }
    }

    private static final String SOURCE_DEFAULT_WORKBOOK = "resources/book.xls";

    /**
     * Gets a file extension from a file path string.
     */
    public static String getExtension(String fileName) {
        // Returns the text after the last dot, or null when there is no dot, the dot is first
        // (e.g. '.xls') or the dot is last (e.g. 'report.'); 'report.xls' gives 'xls'.
        int i = fileName.lastIndexOf('.');
        return i > 0 && i < fileName.length() - 1 ? fileName.substring(i + 1) : null;
    }
}
