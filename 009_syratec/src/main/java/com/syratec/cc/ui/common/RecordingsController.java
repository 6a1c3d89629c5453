package com.syratec.cc.ui.common;

import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.ui.RecordingTable;
import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.FinderException;
import javax.swing.JOptionPane;

/**
 * The actions on the call recordings shown in a table: playing the selected ones and removing
 * them.
 *
 * @param <T> the kind of user the recordings belong to
 */
public class RecordingsController<T> {

    private static final Logger LOG = new Logger(RecordingsController.class);

    /** Where the recordings come from and go to. */
    public interface RecordingsProcessor<T> {

        /** The user whose recordings are shown. */
        T getCurrentUser();

        Collection<T> getUsers();

        RemoteBlockFile getRecording(Long recordingId) throws RemoteException, FinderException;

        void removeRecording(Long recordingId) throws Exception;
    }

    private final RecordingTable table;
    private final RecordingsProcessor<T> processor;

    public RecordingsController(RecordingTable table, RecordingsProcessor<T> processor) {
        this.table = table;
        this.processor = processor;
    }

    public RecordingsProcessor<T> getProcessor() {
        return processor;
    }

    /** Downloads the selected recordings and plays them. */
    public void play() {
        List<RecordingValue> selected = table.getSelectedRecordings();
        if (selected.isEmpty()) {
            return;
        }
        // The downloader reads each recording through the processor. It may ask for ids to be
        // taken out of the table.
        new RecordingsDownloader(UIUtils.getWindowForComponent(table), new RecordingsDownloader.Callback() {
            public RemoteBlockFile getRecording(Long recordingId) throws RemoteException, FinderException {
                return processor.getRecording(recordingId);
            }

            public void removeRecordings(Collection<Long> idsToBeRemoved) {
                // The ids are copied into a new list before they reach the table.
                table.removeRecordings(new ArrayList<Long>(idsToBeRemoved));
            }
        }).downloadAndPlayRecordings(selected);
    }

    /**
     * Removes the selected recordings after the user confirms; true when any was removed. A failed
     * one stays (and the failure is shown).
     */
    public boolean remove() {
        List<RecordingValue> selected = table.getSelectedRecordings();
        if (selected.isEmpty()) {
            return false;
        }
        if (Five9OptionPane.showConfirmDialog(table, Messages.QUEST_REMOVE_SELECTED_ROWS,
                Strings.TEXT_REMOVE_SELECTED_RECORDING, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return false;
        }
        // Only ids whose removal succeeded are collected, so a failed recording stays in the
        // table.
        List<Long> removed = new ArrayList<Long>();
        for (RecordingValue recording : selected) {
            try {
                processor.removeRecording(recording.getId());
                removed.add(recording.getId());
            } catch (Exception e) {
                LOG.warn("Failed to remove recording " + recording.getId(), e);
                // A failure is logged and shown, and the loop goes on with the next recording.
                UIUtils.displayError(table, Messages.WARN_NOT_REMOVE_RECORDING, e, false);
            }
        }
        // The table is updated once, after the loop.
        table.removeRecordings(removed);
        // True tells the caller to reload (the panel refreshes on it).
        return !removed.isEmpty();
    }
}
