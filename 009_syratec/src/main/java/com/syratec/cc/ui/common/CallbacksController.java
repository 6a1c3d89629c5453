/*
 * Acts on callbacks selected in a table, taking its data and operations from a CallbacksProcessor.
 * getSelectedCallbacks reads the CallbackValue out of the first model column of each selected row.
 * move lets the supervisor pick a target among the active agent users other than the current one,
 * then asks the processor to move each callback. export writes the callbacks as CSV, resolving
 * names through the processor's storages. Both actions do nothing when no row is selected, and
 * they log failures and show them in an error dialog.
 */
package com.syratec.cc.ui.common;

import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.constants.client.UIConstants;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

/**
 * The actions on the callbacks shown in a table: moving the selected ones to another user and
 * exporting them to a CSV file.
 */
public class CallbacksController {

    private static final Logger LOG = new Logger(CallbacksController.class);

    /** Where the callbacks come from and go to. */
    public interface CallbacksProcessor {

        /** The user whose callbacks are shown. */
        UserItem getCurrentUser();

        /** The users callbacks can be moved to. */
        Storage<UserItem> getUsers();

        /**
         * Used by export to turn a callback's group id into a skill name.
         */
        ObjectStorage<?> getSkills();

        /**
         * Used by export for the campaign names.
         */
        ObjectStorage<?> getCampaigns();

        /**
         * Called once per callback by move; an exception here is logged and shown, and the
         * remaining callbacks are still tried.
         */
        void moveCallback(CallbackValue callback, Long userIdTo) throws Exception;

        void removeCallback(CallbackValue callback) throws Exception;

        ObjectStorage<?> getUsersOriginal();

        /**
         * Used by export to localize each callback's number.
         */
        PhoneUtils.NumberFormat getNumberFormat();
    }

    private final JTable table;
    private final CallbacksProcessor processor;

    public CallbacksController(JTable table, CallbacksProcessor processor) {
        this.table = table;
        this.processor = processor;
    }

    /** The callbacks of the selected rows. */
    public List<CallbackValue> getSelectedCallbacks() {
        List<CallbackValue> result = new ArrayList<CallbackValue>();
        for (int row : table.getSelectedRows()) {
            // Column 0 of the model, not of the view, holds the CallbackValue, so the row is first
            // mapped through any sorting; rows holding anything else are skipped.
            Object value = table.getModel().getValueAt(table.convertRowIndexToModel(row), 0);
            if (value instanceof CallbackValue) {
                result.add((CallbackValue) value);
            }
        }
        return result;
    }

    /**
     * Moves the selected callbacks to an active agent the supervisor picks (other than the current
     * user). Each failure is shown; the others are still moved.
     */
    public void move() {
        List<CallbackValue> callbacks = getSelectedCallbacks();
        if (callbacks.isEmpty()) {
            return;
        }
        UserItem current = processor.getCurrentUser();
        List<UserItem> users = new ArrayList<UserItem>();
        for (UserItem user : processor.getUsers().getValues()) {
            // Keeps active users with the agent role and drops the current user by id; when there
            // is no current user, nobody is dropped.
            if (user.isActive() && user.hasAgentRole() && (current == null || !user.getId().equals(current.getId()))) {
                users.add(user);
            }
        }
        if (users.isEmpty()) {
            Five9OptionPane.showWarningDialog(table, Messages.WARN_NO_USERS_TO_MOVE_CALLBACKS);
            return;
        }
        // Sorted by name ignoring case, so the choices appear alphabetically and the first one is
        // preselected.
        Collections.sort(users, new Comparator<UserItem>() {
            public int compare(UserItem o1, UserItem o2) {
                return String.valueOf(o1.getName()).compareToIgnoreCase(String.valueOf(o2.getName()));
            }
        });
        String[] names = new String[users.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = users.get(i).getName();
        }
        // Returns the chosen name, or null when the supervisor cancels or closes the dialog.
        Object choice = JOptionPane.showInputDialog(UIUtils.getWindowForComponent(table), Strings.TEXT_SELECT_USER_TO_MOVE,
                Strings.ACTION_MOVE_CALLBACKS, JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
        if (choice == null) {
            return;
        }
        Long userIdTo = null;
        // Maps the name back to its user by position; if two users share a name, the first in
        // sorted order gets the callbacks.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(choice)) {
                userIdTo = users.get(i).getId();
                break;
            }
        }
        for (CallbackValue callback : callbacks) {
            try {
                processor.moveCallback(callback, userIdTo);
            } catch (Exception e) {
                LOG.warn("Failed to move callback " + callback.getId(), e);
                UIUtils.displayError(table, Strings.ACTION_MOVE_CALLBACKS, e, false);
            }
        }
    }

    /** Writes the selected callbacks to a CSV file the supervisor picks. */
    public void export() {
        List<CallbackValue> callbacks = getSelectedCallbacks();
        if (callbacks.isEmpty()) {
            return;
        }
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(Strings.CAPTION_EXPORT_CALLBACKS);
        chooser.setSelectedFile(new File("callbacks.csv"));
        if (chooser.showSaveDialog(UIUtils.getWindowForComponent(table)) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        try {
            // The file is written as UTF-8. The stream is closed in the finally block even if
            // writing fails, and any IOException, including one raised while opening the file, is
            // reported.
            Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            try {
                CSVPrinter printer = new CSVPrinter(out, CSVFormat.DEFAULT);
                // This is the header row; each record below follows the same column order.
                printer.printRecord(UIConstants.COLUMN_NUMBER, UIConstants.COLUMN_CAMPAIGN, com.syratec.cc.ui.i18n.agent.UIConstants.COLUMN_COMPLETE_BY,
                        Strings.TEXT_SKILLS, UIConstants.COLUMN_COMMENTS);
                for (CallbackValue callback : callbacks) {
                    // The due date is passed as a Date, so its text is the Date's own default
                    // string, not the user's format.
                    printer.printRecord(
                            PhoneUtils.e164ToLocalizedTry(callback.getNumber(), processor.getNumberFormat()),
                            name(processor.getCampaigns(), callback.getCampaignId()),
                            new Date(callback.getDueDate()),
                            name(processor.getSkills(), callback.getCallUserGroup()),
                            callback.getComments());
                }
                // Pushes buffered records to the writer before it is closed.
                printer.flush();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LOG.warn("Failed to export callbacks to " + file, e);
            UIUtils.displayError(table, Strings.ACTION_EXPORT_CALLBACKS, e, false);
        }
    }

    private static String name(ObjectStorage<?> storage, Long id) {
        // A missing id or storage gives an empty cell instead of a lookup.
        return id == null || storage == null ? "" : String.valueOf(storage.getName(id));
    }
}
