/*
 * Shows the current user's voicemails in a table and acts on the selected rows through a
 * caller-supplied Callback, which does all the server work. refresh loads the total count and one
 * page in a SwingWorker, then puts a copy of the page into the table model. Play, remove and
 * transfer each act on the rows selected at that moment, and remove and transfer end with a
 * reload. The table's layout is read from user preferences in the constructor and written back
 * when the panel leaves its container. The constructor loads no data, so a caller must call
 * refresh to fill the table.
 */
package com.syratec.cc.ui.common.vm;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.Persistency;
import com.syratec.cc.ui.common.RecordingsDownloader;
import com.syratec.cc.ui.common.UserItem;
import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VoicemailException;
import com.syratec.cc.vm.common.VoicemailField;
import com.syratec.cc.vm.common.VoicemailNotFoundException;
import com.syratec.constants.client.UIConstants;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.db.DatabaseException;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UserFormat;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;
import com.syratec.ui.tables.Five9Table;
import com.syratec.util.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.prefs.Preferences;

import javax.ejb.FinderException;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * A user's personal voicemails (newest first): play, remove and transfer to another agent, and
 * reset the user's voicemail PIN where that is allowed.
 */
public class UserVMPanel extends JPanel {

    private static final Logger LOG = new Logger(UserVMPanel.class);

    /** Where the voicemails are read and changed. */
    public interface Callback {

        /**
         * The user whose voicemails are shown. It may be null; then no user is left out of the
         * transfer choices and null is passed as the owner.
         */
        UserItem getCurrentUser();

        /**
         * May return null; the Campaign column then shows empty cells.
         */
        ObjectStorage<?> getCampaigns();

        UserFormat getUserFormat();

        /** The users voicemails can be transferred to. */
        Collection<UserItem> getUsers();

        /**
         * Fetches one recording's content for playback.
         */
        RemoteBlockFile getVoicemailRecording(Long recordingId) throws RemoteException, FinderException;

        /**
         * Removes one voicemail; remove calls it once for each selected row.
         */
        void removeVoicemail(long voicemailId) throws RemoteException, VoicemailNotFoundException, DatabaseException;

        /**
         * Transfers one voicemail from userId to recipient; transfer passes the current user's id,
         * or null, and an Agent address.
         */
        void transferVoicemail(long voicemailId, Long userId, Address recipient)
                throws RemoteException, VoicemailException, VoicemailNotFoundException, DatabaseException;

        /**
         * Returns one page as the selector asks; refresh asks for at most MAX_PAGE_SIZE rows
         * sorted on CREATED.
         */
        List<VoicemailValue> getVoicemail(Selector<VoicemailField> selector) throws DatabaseException, RemoteException;

        /**
         * Total count, shown after the slash in the status label.
         */
        int getVoicemailCount() throws RemoteException, DatabaseException;

        /**
         * Read once, in the constructor, to decide whether the Reset PIN button is added at all.
         */
        boolean getAllowResetPin();

        void resetPin(String pin);

        /**
         * Called only after the user confirms the Reset PIN dialog.
         */
        void resetPin();

        PhoneUtils.NumberFormat getNumberFormat();
    }

    private final Callback callback;
    private final Model model = new Model();
    private final Five9Table table = new Five9Table();
    private final JButton btnPlay = new JButton(Strings.ACTION_PLAY);
    private final JButton btnRemove = new JButton(UIConstants.BUTTON_REMOVE);
    private final JButton btnTransfer = new JButton(Strings.ACTION_TRANSFER);
    private final JButton btnResetPin = new JButton(Strings.ACTION_RESET_PIN);
    private final JButton btnRefresh = new JButton(Strings.ACTION_REFRESH);
    private final JLabel status = new JLabel();
    /**
     * Node and item that load the table layout when the panel is built and save it in
     * removeNotify.
     */
    private final Preferences prefs;
    private final IPersistentItem<JTable> tableItem;

    public UserVMPanel(Callback callback, String prefsPackage) {
        super(new BorderLayout(0, 5));
        this.callback = callback;
        table.setModel(model);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // The table's layout is kept in the preferences of the application's package.
        prefs = Preferences.userRoot().node(prefsPackage.replace('.', '/'));
        // The key names this table's entry in the node; a layout saved under a different key is
        // not read.
        tableItem = Persistency.createPersistentItem(table, "user_vm_table");
        tableItem.load(prefs);
        add(new JScrollPane(table), BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        buttons.add(btnPlay);
        buttons.add(btnRemove);
        buttons.add(btnTransfer);
        // When reset is not allowed the button is never added, so its listener, which is attached
        // anyway, cannot fire.
        if (callback.getAllowResetPin()) {
            buttons.add(btnResetPin);
        }
        buttons.add(btnRefresh);
        JPanel south = new JPanel(new BorderLayout());
        south.add(buttons, BorderLayout.WEST);
        south.add(status, BorderLayout.EAST);
        add(south, BorderLayout.SOUTH);

        btnPlay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                play();
            }
        });
        btnRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                remove();
            }
        });
        btnTransfer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                transfer();
            }
        });
        btnResetPin.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The PIN is reset only after a Yes answer. No row selection is needed, and
                // updateButtons never changes this button.
                if (Five9OptionPane.showConfirmDialog(UserVMPanel.this, Strings.ACTION_RESET_PIN + "?", Strings.ACTION_RESET_PIN,
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    UserVMPanel.this.callback.resetPin();
                }
            }
        });
        btnRefresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        });
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateButtons();
            }
        });
        // Only the selection buttons are set here; no load starts until refresh is called.
        updateButtons();
    }

    @Override
    public void removeNotify() {
        // Saves the layout each time the panel leaves its container, before the superclass
        // releases the component's resources.
        tableItem.save(prefs);
        super.removeNotify();
    }

    /** Reads the voicemails again. */
    public void refresh() {
        // Each call starts its own worker and does not cancel earlier ones, so with overlapping
        // calls the worker that finishes last sets the rows.
        new SwingWorker<List<VoicemailValue>, Void>() {
            private int count;

            @Override
            protected List<VoicemailValue> doInBackground() throws Exception {
                // Count and page are two calls; the label shows loaded / total, for example "200 /
                // 350" when one page holds 200 of 350 voicemails.
                count = callback.getVoicemailCount();
                return callback.getVoicemail(Selector.newInstance(Selector.MAX_PAGE_SIZE, VoicemailField.CREATED, false));
            }

            @Override
            protected void done() {
                try {
                    List<VoicemailValue> result = get();
                    // The copy gives the model its own list, separate from the one the callback
                    // returned; fireTableDataChanged then redraws all rows and clears the
                    // selection.
                    model.rows = new ArrayList<VoicemailValue>(result);
                    model.fireTableDataChanged();
                    status.setText(MessageFormat.format("{0} / {1}", result.size(), count));
                } catch (InterruptedException e) {
                    // An interrupted load is only logged, and the table keeps its previous rows.
                    LOG.debug("", e);
                } catch (ExecutionException e) {
                    // The cause is unwrapped, so the log and the dialog show the underlying
                    // exception; the previous rows stay.
                    LOG.warn("Failed to load voicemails", e.getCause());
                    UIUtils.displayError(UserVMPanel.this, Messages.ERROR_LOADVOICEMAIL, e.getCause(), false);
                }
                // Runs after success and failure alike, so the buttons match the selection that
                // the data change cleared.
                updateButtons();
            }
        }.execute();
    }

    /**
     * convertRowIndexToModel maps each view row to its model row, which keeps the result correct
     * if the view sorts or filters.
     */
    private List<VoicemailValue> getSelected() {
        List<VoicemailValue> result = new ArrayList<VoicemailValue>();
        for (int row : table.getSelectedRows()) {
            result.add(model.rows.get(table.convertRowIndexToModel(row)));
        }
        return result;
    }

    private void updateButtons() {
        boolean selected = table.getSelectedRowCount() > 0;
        btnPlay.setEnabled(selected);
        btnRemove.setEnabled(selected);
        btnTransfer.setEnabled(selected);
    }

    /**
     * Collects the recordings of all selected voicemails, skipping null recording lists; with no
     * recordings nothing opens, and a report of removed recordings only triggers a reload.
     */
    private void play() {
        List<RecordingValue> recordings = new ArrayList<RecordingValue>();
        for (VoicemailValue vm : getSelected()) {
            if (vm.getRecordings() != null) {
                recordings.addAll(vm.getRecordings());
            }
        }
        if (recordings.isEmpty()) {
            return;
        }
        new RecordingsDownloader(UIUtils.getWindowForComponent(this), new RecordingsDownloader.Callback() {
            public RemoteBlockFile getRecording(Long recordingId) throws RemoteException, FinderException {
                return callback.getVoicemailRecording(recordingId);
            }

            public void removeRecordings(Collection<Long> idsToBeRemoved) {
                refresh();
            }
        }).downloadAndPlayRecordings(recordings);
    }

    /**
     * Returns with no selection, or unless the user confirms.
     */
    private void remove() {
        List<VoicemailValue> selected = getSelected();
        if (selected.isEmpty() || Five9OptionPane.showConfirmDialog(this, Messages.QUEST_REMOVE_SELECTED_ROWS,
                Strings.TEXT_REMOVE_SELECTED_VOICEMAIL, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        // Each voicemail is removed with its own call. A failure shows an error and the rest are
        // still tried, so a partial removal can happen; one refresh then shows what remains.
        for (VoicemailValue vm : selected) {
            try {
                callback.removeVoicemail(vm.getId());
            } catch (Exception e) {
                LOG.warn("Failed to remove voicemail " + vm.getId(), e);
                UIUtils.displayError(this, Strings.TEXT_REMOVE_SELECTED_VOICEMAIL, e, false);
            }
        }
        refresh();
    }

    /** Transfers the selected voicemails to an active agent the supervisor picks. */
    private void transfer() {
        List<VoicemailValue> selected = getSelected();
        if (selected.isEmpty()) {
            return;
        }
        // Candidates are active users with an agent role other than the current user; when there
        // is no current user, nobody is left out.
        UserItem current = callback.getCurrentUser();
        final List<UserItem> users = new ArrayList<UserItem>();
        for (UserItem user : callback.getUsers()) {
            if (user.isActive() && user.hasAgentRole() && (current == null || !user.getId().equals(current.getId()))) {
                users.add(user);
            }
        }
        // With no candidate the user is warned and no dialog opens, which also keeps names[0]
        // below from being read on an empty array.
        if (users.isEmpty()) {
            Five9OptionPane.showWarningDialog(this, Messages.WARN_NO_USER_TO_MOVE_VOICEMAIL);
            return;
        }
        // Sorted by name, ignoring case; String.valueOf turns a null name into the text "null", so
        // the comparison does not throw.
        Collections.sort(users, new Comparator<UserItem>() {
            public int compare(UserItem o1, UserItem o2) {
                return String.valueOf(o1.getName()).compareToIgnoreCase(String.valueOf(o2.getName()));
            }
        });
        // names[i] is the name of users.get(i), so an index into names is also an index into
        // users; names[0] is the preselected entry.
        String[] names = new String[users.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = users.get(i).getName();
        }
        Object choice = JOptionPane.showInputDialog(UIUtils.getWindowForComponent(this), Strings.TEXT_SELECT_USER_MOVE_VOICEMAIL,
                Strings.CAPTION_VOICEMAIL_TRANSFER, JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
        // Null when the dialog is cancelled or closed; nothing is transferred then.
        if (choice == null) {
            return;
        }
        // The choice is mapped back through the first equal entry in names, so two users with the
        // same name both resolve to the first of them in sorted order.
        UserItem target = users.get(java.util.Arrays.asList(names).indexOf(choice));
        // The current user's id is sent as the owner, or null when there is no current user.
        Long owner = current == null ? null : current.getId();
        for (VoicemailValue vm : selected) {
            try {
                // Each voicemail goes to an Agent address for the chosen user with its own call. A
                // failure is reported and the loop continues; one refresh follows.
                callback.transferVoicemail(vm.getId(), owner, new Address(new Address.Agent(target.getId(), true)));
            } catch (Exception e) {
                LOG.warn("Failed to transfer voicemail " + vm.getId(), e);
                UIUtils.displayError(this, Strings.TEXT_TRANSFER_VM, e, false);
            }
        }
        refresh();
    }

    /**
     * Five columns, whose order must match the cases in getValueAt.
     */
    private final class Model extends AbstractTableModel {

        private final String[] columns = {UIConstants.COLUMN_CREATED, UIConstants.COLUMN_NUMBER,
                UIConstants.COLUMN_CAMPAIGN, UIConstants.COLUMN_LENGTH, UIConstants.COLUMN_COMMENTS};

        private List<VoicemailValue> rows = new ArrayList<VoicemailValue>();

        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return columns.length;
        }

        @Override
        public String getColumnName(int column) {
            return columns[column];
        }

        public Object getValueAt(int row, int column) {
            VoicemailValue vm = rows.get(row);
            UserFormat uf = callback.getUserFormat();
            switch (column) {
                case 0:
                    return uf.fmt(new Date(vm.getCreated()), UserFormatConstants.TIME_STRING);
                case 1:
                    return PhoneUtils.e164ToLocalizedTry(vm.getNumber(), callback.getNumberFormat());
                case 2:
                    ObjectStorage<?> campaigns = callback.getCampaigns();
                    // Empty when the voicemail has no campaign or no campaign storage is
                    // available.
                    return vm.getCampaignId() == null || campaigns == null ? "" : campaigns.getName(vm.getCampaignId());
                case 3:
                    return uf.fmt(vm.getLength(), UserFormatConstants.CALL_LENGTH_STRING);
                // Column 4 (Comments) lands here.
                default:
                    return vm.getComment();
            }
        }
    }
}
