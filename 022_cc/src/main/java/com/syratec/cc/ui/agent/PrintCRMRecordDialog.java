/*
 * Shows a dialog of four checkboxes that choose which sections of a CRM record to print, then
 * fetches the record asynchronously and prints it as plain text. The checkboxes start from stored
 * preferences, and pressing Print writes their states back. Print runs print(), which saves
 * preferences, marks the dialog busy and asks the DataSource for data. The shared listener then
 * formats the selected sections with doPrint and clears the busy flag. updateActions enables the
 * Print action only while at least one box is checked and no request is in flight, and it runs on
 * every checkbox change and every busy-flag change.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.cc.ui.print.PrintUtils;
import com.syratec.constants.client.UIConstants;
import com.syratec.i18n.Translator;
import com.syratec.ui.Five9Dialog2;
import com.syratec.ui.UIController;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;
import com.syratec.util.StrUtils;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Level;

public class PrintCRMRecordDialog extends Five9Dialog2 {
    private static final Logger LOG = new Logger(PrintCRMRecordDialog.class);

    /**
     * Command name for the Print action; the Cancel action in createActions uses its command name
     * as a literal instead.
     */
    private static final String CMD_PRINT = "CommandPrint";

    private final DataSource dataSource;
    /**
     * True from the moment a data request is sent until the listener reports success or failure.
     * While it is set, the Print action stays disabled, so a second request cannot be started.
     */
    private boolean isPrinting;

    /**
     * Created in the controller's createActions and dereferenced by updateActions, so it must
     * exist before any checkbox change and before the constructor's final updateActions call.
     */
    private AbstractAction printAction;
    /**
     * Every checkbox built by addCheckBox, in creation order; updateActions scans it to decide
     * whether anything is selected.
     */
    private final Collection<JCheckBox> options = new ArrayList<>();
    private JCheckBox callInfoCheckBox;
    private JCheckBox crmDataCheckBox;
    private JCheckBox worksheetCheckBox;
    private JCheckBox commentCheckBox;

    /**
     * One title/value line of printed output; the Object constructor converts its value with
     * StrUtils.valueOf first.
     */
    public static class Property {
        private final String title;
        private final String value;

        public Property(String title, Object value) {
            this(title, StrUtils.valueOf(value));
        }

        public Property(String title, String value) {
            this.title = title;
            this.value = value;
        }
    }

    /**
     * Record returned by the DataSource. Any list or the comment may be null, and append then
     * leaves that section out of the printout.
     */
    public static class CRMRecordData {
        private final List<Property> callInfo;
        private final List<Property> CRMFields;
        private final List<Property> worksheet;
        private final String comment;

        public CRMRecordData(
                List<Property> callInfo,
                List<Property> CRMfields,
                List<Property> worksheet,
                String comment) {
            this.callInfo = callInfo;
            this.CRMFields = CRMfields;
            this.worksheet = worksheet;
            this.comment = comment;
        }
    }

    /**
     * Supplies the record and remembers checkbox choices. getCRMRecordData answers through the
     * listener rather than by returning, and its flag is the worksheet checkbox state at the
     * moment Print is pressed.
     */
    public interface DataSource {
        void getCRMRecordData(RequestListener<CRMRecordData> listener, boolean includeWorksheet);

        boolean hasWorksheet();
        boolean hasComment();

        boolean getPreference(String name, boolean def);

        void setPreference(String name, boolean value);
    }

    /**
     * Shared completion handler for every request made by print(). On success it prints before
     * clearing the busy flag, so Print stays disabled while the print text is built and sent.
     */
    private final RequestListener<CRMRecordData> listener = new RequestListener<CRMRecordData>() {
        @Override
        public void done(CRMRecordData data) {
            LOG.entering("done", data);
            doPrint(data);
            setIsPrinting(false);
        }

        @Override
        public void failed(ErrorCause error, Throwable details) {
            LOG.entering("failed", error, details);
            // The busy flag is cleared before the error is displayed, so the dialog is ready for a
            // retry whatever the display call does.
            setIsPrinting(false);
            UIUtils.displayError(PrintCRMRecordDialog.this, Strings.TXT_RETRIEVE_CRM_RECORD_DATA,
                    details, false);
        }
    };

    public PrintCRMRecordDialog(Frame parent, DataSource dataSource) {
        super(parent, Strings.TITLE_PRINT_CRM_RECORD);
        LOG.entering("<init>", parent, dataSource);
        this.dataSource = dataSource;

        init();
        setMinimumSize(getPreferredSize());
        UIUtils.makePreferredWidthAtLeast(this, 150);
        setLocationRelativeTo(parent);
        // Runs last, so the initial Print state reflects the checkboxes as loaded from
        // preferences.
        updateActions();
    }

    protected Component createContentsComponent() {
        LOG.entering("createContentsComponent");

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createTitledBorder(Strings.TITLE_CONTENT));

        callInfoCheckBox = addCheckBox(panel, Strings.TITLE_CALL_INFO,
                "print_crm_record.call_info", true);
        crmDataCheckBox = addCheckBox(panel, Strings.TITLE_CRM_DATA,
                "print_crm_record.crm_data", true);
        // The worksheet and notes boxes are enabled only when the data source has that content;
        // otherwise addCheckBox forces them unchecked.
        worksheetCheckBox = addCheckBox(panel, Strings.TITLE_WORKSHEET,
                "print_crm_record.worksheet", dataSource.hasWorksheet());
        commentCheckBox = addCheckBox(panel, Strings.TITLE_SESSION_NOTES,
                "print_crm_record.comment", dataSource.hasComment());

        return panel;
    }

    /**
     * Builds a checkbox and enables it as given. Only an enabled box is selected from its stored
     * preference, which defaults to true; a disabled box is always unchecked. For example, with
     * hasWorksheet() false the worksheet box is disabled and unchecked whatever its saved
     * preference.
     */
    private JCheckBox addCheckBox(JPanel panel, String title, String preferenceName,
            boolean enabled) {
        LOG.entering(Level.TRACE, "createCheckBox", title, preferenceName, enabled);

        JCheckBox result = new JCheckBox(title);
        result.setEnabled(enabled);
        if (enabled) {
            result.setSelected(dataSource.getPreference(preferenceName, true));
        } else {
            result.setSelected(false);
        }

        // Attached only after the initial selection, so loading the preference does not fire
        // updateActions; from then on each toggle re-evaluates the Print action.
        result.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                updateActions();
            }
        });

        options.add(result);
        panel.add(result);
        return result;
    }

    private void setIsPrinting(boolean isPrinting) {
        this.isPrinting = isPrinting;
        updateActions();
    }

    /**
     * Enables Print only if some option is checked and no request is pending. Example: with call
     * info and CRM data unchecked and worksheet and notes disabled, nothing is selected, so Print
     * is disabled even when idle.
     */
    private void updateActions() {
        boolean isAnyOptionSelected = false;
        for (JCheckBox option : options) {
            if (option.isSelected()) {
                isAnyOptionSelected = true;
                break;
            }
        }
        printAction.setEnabled(isAnyOptionSelected && !isPrinting);
    }

    protected UIController getButtonController() {
        return new PrintCRMRecordDialogController();
    }

    /**
     * Button controller whose constructor creates the Print and Cancel actions; the Print action
     * is stored in the dialog field that updateActions uses.
     */
    private class PrintCRMRecordDialogController extends UIController {
        public PrintCRMRecordDialogController() {
            createActions();
        }

        protected void createActions() {
            printAction = new UIControllerAction(this, CMD_PRINT, Strings.ACTION_PRINT) {
                public void actionPerformed(ActionEvent e) {
                    print();
                }
            };

            new UIControllerAction(this, "CommandCancel", UIConstants.UI_CANCEL) {
                public void actionPerformed(ActionEvent e) {
                    LOG.debug("going to dispose dialog");
                    dispose();
                }
            };
        }
    }

    /**
     * Order matters: preferences are saved first, and the busy flag then disables Print before the
     * asynchronous request goes out, so repeated clicks cannot start another request while one is
     * pending.
     */
    private void print() {
        LOG.entering("print");

        savePreferences();

        setIsPrinting(true);
        dataSource.getCRMRecordData(listener, worksheetCheckBox.isSelected());
    }

    private void savePreferences() {
        LOG.entering("savePreferences");

        savePreference("print_crm_record.call_info", callInfoCheckBox);
        savePreference("print_crm_record.crm_data", crmDataCheckBox);
        savePreference("print_crm_record.worksheet", worksheetCheckBox);
        savePreference("print_crm_record.comment", commentCheckBox);
    }

    /**
     * Skips disabled boxes, so a section this record lacks, which is forced unchecked, does not
     * overwrite the user's stored choice with false.
     */
    private void savePreference(String name, JCheckBox checkBox) {
        LOG.entering(Level.TRACE, "savePreference", name, checkBox);
        if (checkBox.isEnabled()) {
            dataSource.setPreference(name, checkBox.isSelected());
        }
    }

    /**
     * Appends the selected, non-null sections in a fixed order (call info, CRM data, worksheet,
     * session notes) and prints the result. A print failure shows its message, and any other
     * exception goes through the generic error display. Neither escapes to the listener, which
     * then still clears the busy flag.
     */
    private void doPrint(CRMRecordData data) {
        LOG.entering("doPrint", data);

        try {
            StringBuffer textToPrint = new StringBuffer();

            append(textToPrint, data.callInfo, Strings.TITLE_CALL_INFO,
                    callInfoCheckBox.isSelected());
            append(textToPrint, data.CRMFields, Strings.TITLE_CRM_DATA,
                    crmDataCheckBox.isSelected());
            append(textToPrint, data.worksheet, Strings.TITLE_WORKSHEET,
                    worksheetCheckBox.isSelected());
            append(textToPrint, data.comment, Strings.TITLE_SESSION_NOTES,
                    commentCheckBox.isSelected());

            PrintUtils.printText(Strings.TITLE_PRINT_CRM_RECORD, textToPrint.toString());
        } catch(PrintUtils.PrintException e) {
            LOG.error("doPrint", e);
            UIUtils.showErrorMessage(this, Messages.ERR_PRINT_FAILURE, e.getMessage());
        } catch(Exception e) {
            LOG.error("doPrint", e);
            UIUtils.displayError(this, Strings.ACTION_PRINT, e, false);
        }
    }

    /**
     * Writes one section: a header built from CRM_RECORD_INFO_HEADER and the title, one line per
     * property, then a blank line. Example: a list of two properties yields four lines, the
     * header, two field lines and the blank separator. A null list or an unchecked option writes
     * nothing.
     */
    private void append(StringBuffer sb, List<Property> properies, String title, boolean include) {
        LOG.entering(Level.TRACE, "append1", sb, properies, title, include);
        if (properies == null || !include) {
            return;
        }

        sb.append(MessageFormat.format(Strings.CRM_RECORD_INFO_HEADER, title) + "\n");
        for (Property field : properies) {
            sb.append(Translator.namedValue(field.title, StrUtils.nonNullStr(field.value)) + "\n");
        }
        sb.append("\n");
    }

    /**
     * Text variant used for the session notes: the header, the text as one block, then a blank
     * line. It is skipped when the text is null or the option is unchecked.
     */
    private void append(StringBuffer sb, String text, String title, boolean include) {
        LOG.entering(Level.TRACE, "append2", sb, text, title, include);
        if (text == null || !include) {
            return;
        }

        sb.append(MessageFormat.format(Strings.CRM_RECORD_INFO_HEADER, title) + "\n");
        sb.append(text + "\n");
        sb.append("\n");
    }
}
