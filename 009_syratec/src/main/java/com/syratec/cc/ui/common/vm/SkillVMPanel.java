/*
 * Shows a skill's voicemails in a table and acts on the selected rows through a caller-supplied
 * Callback, which does all the reading and changing. Loading runs in a SwingWorker: the total
 * count and one page of voicemails are fetched off the Swing thread, then the model's row list is
 * replaced and the status label shows loaded / total. Play, remove and transfer each read the
 * current selection through getSelected. Remove and transfer end by calling refresh so the table
 * matches the server. The disposed flag and the single transferController are the state shared
 * between actions and loads, so dispose stops later loads from touching the panel and closes an
 * open chooser.
 */
package com.syratec.cc.ui.common.vm;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.common.RecordingsDownloader;
import com.syratec.cc.ui.common.Storage;
import com.syratec.cc.ui.common.selectaddress.AddressEx;
import com.syratec.cc.ui.common.selectaddress.Items;
import com.syratec.cc.ui.common.selectaddress.SelectAddressAdapter;
import com.syratec.cc.ui.common.selectaddress.SelectAddressController;
import com.syratec.cc.ui.common.selectaddress.SelectAddressOption;
import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VMStatus;
import com.syratec.cc.vm.common.VoicemailException;
import com.syratec.cc.vm.common.VoicemailField;
import com.syratec.cc.vm.common.VoicemailNotFoundException;
import com.syratec.constants.client.UIConstants;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.db.DatabaseException;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UserFormat;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;
import com.syratec.ui.tables.Five9Table;
import com.syratec.util.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.ejb.FinderException;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The voicemails left for a skill (those not yet deleted, newest first): play them, transfer them
 * to an agent or other skills, and delete them.
 *
 * @param <T> the skills of the application
 */
public class SkillVMPanel<T extends NamedIdObject<Long>> extends JPanel {

    private static final Logger LOG = new Logger(SkillVMPanel.class);
    private static final String TRANSFER_KEY = "skill_vm_transfer";
    /**
     * Statuses that count as not deleted. The count and the list query use this same set, so both
     * numbers in the status label refer to the same voicemails. DELETED is not in it, so rows
     * removed by remove() drop out on the next refresh.
     */
    private static final EnumSet<VMStatus> SHOWN = EnumSet.of(VMStatus.NONE, VMStatus.QUEUED, VMStatus.ACCEPTED, VMStatus.PROCESSED);

    /** Where the skill's voicemails are read and changed. */
    public interface Callback<T extends NamedIdObject<Long>> {

        /**
         * Reads the voicemails at the address whose status is in statuses, limited and ordered by
         * the selector; refresh asks for one page of at most MAX_PAGE_SIZE rows sorted on CREATED.
         */
        Collection<VoicemailValue> getVoicemail(Address address, EnumSet<VMStatus> statuses, Selector<VoicemailField> selector)
                throws DatabaseException, IllegalArgumentException, RemoteException;

        /** Sets the status of the voicemails (mapped to their current status); true when changed. */
        boolean changeVoicemailStatus(Map<Long, VMStatus> ids, VMStatus newStatus)
                throws FinderException, VoicemailException, DatabaseException, RemoteException;

        ObjectStorage<T> getSkills();

        /**
         * Source of the names shown in the Campaign column; it is looked up each time a cell is
         * drawn.
         */
        Storage<CampaignItem> getCampaings();

        /** What a voicemail can be transferred to. */
        Items getItems();

        /**
         * Formats the Created and Length columns; fetched on every getValueAt call rather than
         * kept.
         */
        UserFormat getUserFormat();

        /**
         * Moves one voicemail from the skill fromSkillId to toAddress; transfer calls it once for
         * each selected voicemail.
         */
        void transferVoicemail(long id, Long fromSkillId, Address toAddress)
                throws VoicemailException, VoicemailNotFoundException, DatabaseException, RemoteException;

        /**
         * Total number of matching voicemails, shown after the slash in the status label; it can
         * be larger than the loaded list, which holds at most one page.
         */
        int getVoicemailCount(Address address, EnumSet<VMStatus> statuses) throws RemoteException, DatabaseException, IllegalArgumentException;

        /**
         * Fetches a recording's content when RecordingsDownloader plays the selected voicemails.
         */
        RemoteBlockFile getRecording(Long id) throws RemoteException, FinderException;

        /**
         * Passed to SelectAddressController together with TRANSFER_KEY when the transfer chooser
         * opens.
         */
        long getUserId();

        /**
         * Used both to show numbers in the table and by the transfer chooser.
         */
        PhoneUtils.NumberFormat getNumberFormat();
    }

    private final long skillId;
    private final Callback<T> callback;
    /**
     * Built once from skillId as a Skills address holding only this skill; every count and list
     * query uses it.
     */
    private final Address address;
    private final Model model = new Model();
    private final Five9Table table = new Five9Table();
    private final JButton btnPlay = new JButton(Strings.ACTION_PLAY);
    private final JButton btnTransfer = new JButton(Strings.ACTION_TRANSFER);
    private final JButton btnRemove = new JButton(UIConstants.BUTTON_REMOVE);
    private final JButton btnRefresh = new JButton(Strings.ACTION_REFRESH);
    private final JLabel status = new JLabel();
    /**
     * Non-null while a transfer chooser is open; transfer() opens no second chooser until
     * dialogClosed or dispose sets it back to null.
     */
    private SelectAddressController transferController;
    /**
     * Volatile, so a value set by dispose on one thread is seen by refresh and by the worker's
     * done callback.
     */
    private volatile boolean disposed;

    public SkillVMPanel(long skillId, Callback<T> callback) {
        super(new BorderLayout(0, 5));
        this.skillId = skillId;
        this.callback = callback;
        this.address = new Address(new Address.Skills(Collections.singleton(skillId), false));
        table.setModel(model);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        add(new JScrollPane(table), BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        buttons.add(btnPlay);
        buttons.add(btnTransfer);
        buttons.add(btnRemove);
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
        btnTransfer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                transfer();
            }
        });
        btnRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                remove();
            }
        });
        btnRefresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        });
        // Keeps Play, Transfer and Remove enabled only while at least one row is selected.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateButtons();
            }
        });
        // The buttons start disabled because the table is empty; the first load starts at once, so
        // the panel fills without the caller calling refresh.
        updateButtons();
        refresh();
    }

    /** Reads the skill's voicemails again. */
    public void refresh() {
        if (disposed) {
            return;
        }
        // Each call starts a new worker and does not cancel earlier ones, so with overlapping
        // refreshes the worker that finishes last sets the rows.
        new SwingWorker<List<VoicemailValue>, Void>() {
            // Written on the worker thread and read in done only after get(), which orders the
            // read after the background write.
            private int count;

            @Override
            protected List<VoicemailValue> doInBackground() throws Exception {
                // Count and page come from two calls with the same SHOWN filter; the page is
                // copied into an ArrayList so the model can index it with get(row).
                count = callback.getVoicemailCount(address, SHOWN);
                return new ArrayList<VoicemailValue>(callback.getVoicemail(address, SHOWN,
                        Selector.newInstance(Selector.MAX_PAGE_SIZE, VoicemailField.CREATED, false)));
            }

            @Override
            protected void done() {
                // A load that finishes after dispose leaves the table and label as they are.
                if (disposed) {
                    return;
                }
                try {
                    List<VoicemailValue> result = get();
                    // The whole list is replaced, and fireTableDataChanged redraws every row and
                    // clears the selection; the label then reads e.g. "200 / 350" when 200 of 350
                    // voicemails were loaded.
                    model.rows = result;
                    model.fireTableDataChanged();
                    status.setText(MessageFormat.format("{0} / {1}", result.size(), count));
                } catch (InterruptedException e) {
                    // An interrupted load is only logged, and the table keeps its previous rows.
                    LOG.debug("", e);
                } catch (ExecutionException e) {
                    // The cause is unwrapped, so the log and the dialog show the remote or
                    // database exception itself; the previous rows stay.
                    LOG.warn("Failed to load the voicemails of skill " + skillId, e.getCause());
                    UIUtils.displayError(SkillVMPanel.this, Messages.ERROR_LOADVOICEMAIL, e.getCause(), false);
                }
                // Runs after success and failure alike, because a data change clears the selection
                // and the buttons must follow.
                updateButtons();
            }
        }.execute();
    }

    /** The panel is no longer shown: an open transfer chooser closes and nothing more is read. */
    public void dispose() {
        // The flag is set first, so a load that is still running sees it in done. Closing the
        // chooser and clearing the field means a later transfer() is not blocked.
        disposed = true;
        if (transferController != null) {
            transferController.close();
            transferController = null;
        }
    }

    /**
     * convertRowIndexToModel maps each view row to its model row, which keeps the result correct
     * if the view sorts or filters. The list follows the selection's view order.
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
        btnTransfer.setEnabled(selected);
        btnRemove.setEnabled(selected);
    }

    /**
     * Collects the recordings of all selected voicemails into one list, skipping voicemails whose
     * recordings are null; with no recordings nothing opens.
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
        // The downloader fetches each recording through this panel's callback. When it reports
        // recordings as removed, the panel reloads and does not use the ids.
        new RecordingsDownloader(UIUtils.getWindowForComponent(this), new RecordingsDownloader.Callback() {
            public RemoteBlockFile getRecording(Long recordingId) throws RemoteException, FinderException {
                return callback.getRecording(recordingId);
            }

            public void removeRecordings(Collection<Long> idsToBeRemoved) {
                refresh();
            }
        }).downloadAndPlayRecordings(recordings);
    }

    /** Deletes the selected voicemails after the user confirms. */
    private void remove() {
        // Returns with no selection, or unless the user answers Yes.
        List<VoicemailValue> selected = getSelected();
        if (selected.isEmpty() || Five9OptionPane.showConfirmDialog(this, Messages.QUEST_REMOVE_SELECTED_ROWS,
                Strings.TEXT_REMOVE_SELECTED_VOICEMAIL, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        // Each id maps to the status it had at the last refresh, which is what
        // changeVoicemailStatus receives as the current status.
        Map<Long, VMStatus> ids = new HashMap<Long, VMStatus>();
        for (VoicemailValue vm : selected) {
            ids.put(vm.getId(), vm.getState());
        }
        try {
            // A false result means nothing changed and shows a warning; after success, warning or
            // exception alike the table is reloaded.
            if (!callback.changeVoicemailStatus(ids, VMStatus.DELETED)) {
                Five9OptionPane.showWarningDialog(this, Messages.WARN_RECORDINGS_ALREADY_REMOVED);
            }
        } catch (Exception e) {
            LOG.warn("Failed to remove voicemails of skill " + skillId, e);
            UIUtils.displayError(this, Strings.TEXT_REMOVE_SELECTED_VOICEMAIL, e, false);
        }
        refresh();
    }

    /** Transfers the selected voicemails to the agent or skills the supervisor chooses. */
    private void transfer() {
        // Final, so the adapter below transfers the selection as it was when the chooser opened,
        // even if the table selection changes while it is open.
        final List<VoicemailValue> selected = getSelected();
        // Returns when nothing is selected or a chooser is already open, so repeated clicks do not
        // stack dialogs.
        if (selected.isEmpty() || transferController != null) {
            return;
        }
        Window window = UIUtils.getWindowForComponent(this);
        // The chooser gets the owning window as its parent only when that window is a Frame, and
        // null otherwise. The options offer an agent or skills, with no campaign selection.
        transferController = new SelectAddressController(window instanceof Frame ? (Frame) window : null, TRANSFER_KEY,
                callback.getUserId(), callback.getItems(), Strings.CAPTION_VOICEMAIL_TRANSFER,
                EnumSet.of(SelectAddressOption.AGENT, SelectAddressOption.SKILLS, SelectAddressOption.NO_CAMPAIGN_SELECTION),
                new SelectAddressAdapter() {
                    @Override
                    public boolean addressSelected(AddressEx addressEx) {
                        // Each voicemail is transferred out of this skill with its own call. A
                        // failure shows an error and the loop goes on with the rest; one refresh
                        // follows at the end.
                        for (VoicemailValue vm : selected) {
                            try {
                                callback.transferVoicemail(vm.getId(), skillId, addressEx.address);
                            } catch (Exception e) {
                                LOG.warn("Failed to transfer voicemail " + vm.getId(), e);
                                UIUtils.displayError(SkillVMPanel.this, Strings.TEXT_TRANSFER_VM, e, false);
                            }
                        }
                        refresh();
                        return true;
                    }

                    @Override
                    public void dialogClosed() {
                        // Clears the guard so the next Transfer click can open a new chooser.
                        transferController = null;
                    }
                }, callback.getNumberFormat());
        transferController.show();
    }

    /**
     * Table model over the list that refresh sets; the order of columns must match the cases in
     * getValueAt.
     */
    private final class Model extends AbstractTableModel {

        private final String[] columns = {UIConstants.COLUMN_CREATED, UIConstants.COLUMN_NUMBER,
                UIConstants.COLUMN_CAMPAIGN, UIConstants.COLUMN_LENGTH, UIConstants.COLUMN_TYPE, UIConstants.COLUMN_COMMENTS};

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
                    // A voicemail without a campaign shows an empty cell; otherwise the name comes
                    // from the campaign storage.
                    return vm.getCampaignId() == null ? "" : callback.getCampaings().getName(vm.getCampaignId());
                case 3:
                    return uf.fmt(vm.getLength(), UserFormatConstants.CALL_LENGTH_STRING);
                case 4:
                    // The status enum itself, drawn by the table's default renderer through its
                    // text form.
                    return vm.getState();
                // Column 5 (Comments) lands here.
                default:
                    return vm.getComment();
            }
        }
    }
}
