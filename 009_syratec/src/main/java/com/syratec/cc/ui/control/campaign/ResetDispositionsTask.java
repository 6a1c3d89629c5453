/*
 * Gathers the dispositions and optional time bounds in one modal dialog on the event thread. A
 * cancelled dialog or an empty pick ends the task as not taken place, without locking. Otherwise
 * the reset runs under the campaign lock, and a success message naming the campaign follows. The
 * optional comparator fixes the order in which the dispositions are listed.
 */
package com.syratec.cc.ui.control.campaign;

import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.ui.UIUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerDateModel;

/**
 * Resets the dispositions of the chosen campaign's records: the user picks the dispositions (and
 * may bound the time they were set in); the reset runs with the campaign locked.
 */
public class ResetDispositionsTask extends CampaignTask<ResetDispositionsCallback> {

    /**
     * Raw so it can sort the NamedIdObject list whatever element type the caller's comparator was
     * declared for; null keeps the order the storage returns.
     */
    @SuppressWarnings("rawtypes")
    private final Comparator comparator;

    public ResetDispositionsTask(ResetDispositionsCallback callback, Comparator<?> comparator) {
        super(callback, com.syratec.cc.ui.i18n.supervisor.Strings.ACTION_RESET_DISPOSITIONS_IN_CAMPAIGN);
        this.comparator = comparator;
    }

    /** What the user chose. */
    private static final class Selection {
        /**
         * Ids are kept in list order, not in the order they were clicked. after and before stay
         * null when their checkbox is off, which the callback reads as no bound.
         */
        final List<Long> dispositions = new ArrayList<Long>();
        Long after;
        Long before;
    }

    @Override
    protected boolean execute() throws Exception {
        final Selection selection = select();
        // Cancel (null) and OK with nothing selected both return false, so run calls
        // operationFailed and shows no dialog.
        if (selection == null || selection.dispositions.isEmpty()) {
            return false;
        }
        runLocked(new Work() {
            public void run() throws Exception {
                callback.resetCampaignDispositions(selection.dispositions, selection.after, selection.before);
            }
        });
        // Reached only when runLocked returns normally; an exception from the reset skips the
        // success message.
        showMessage(MessageFormat.format(Messages.MSG_SUCESSFULLY_RESET_DISPOSITION, callback.getCampaignName()));
        return true;
    }

    @SuppressWarnings("unchecked")
    private Selection select() {
        // Casting and sorting happen before the dialog, off the event thread. The dialog reads
        // back by index, so names[i] and values.get(i) always describe the same disposition.
        final List<NamedIdObject<Long>> values = new ArrayList<NamedIdObject<Long>>();
        for (Object value : callback.getDispositions().getValues()) {
            values.add((NamedIdObject<Long>) value);
        }
        if (comparator != null) {
            Collections.sort(values, comparator);
        }
        final AtomicReference<Selection> result = new AtomicReference<Selection>();
        UIUtils.swingInvokeAndWait(new Runnable() {
            public void run() {
                String[] names = new String[values.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = values.get(i).getName();
                }
                JList<String> list = new JList<String>(names);
                list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                // Twelve rows show before the list scrolls.
                list.setVisibleRowCount(12);

                JCheckBox cbAfter = new JCheckBox(Strings.TEXT_FROM);
                // A fresh SpinnerDateModel starts at the current time, so a bound that is ticked
                // but left unchanged means now.
                JSpinner spAfter = new JSpinner(new SpinnerDateModel());
                JCheckBox cbBefore = new JCheckBox(Strings.TEXT_TO);
                JSpinner spBefore = new JSpinner(new SpinnerDateModel());
                JPanel range = new JPanel(new GridLayout(2, 2, 5, 5));
                range.add(cbAfter);
                range.add(spAfter);
                range.add(cbBefore);
                range.add(spBefore);

                JPanel panel = new JPanel(new BorderLayout(5, 5));
                panel.add(new JScrollPane(list), BorderLayout.CENTER);
                panel.add(range, BorderLayout.SOUTH);

                // Any answer but OK, including closing the window, leaves result unset, so select
                // returns null.
                int answer = JOptionPane.showConfirmDialog(callback.getFrame(), panel,
                        callback.getCampaignName() + " - " + Strings.TEXT_DISPOSITIONS,
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
                if (answer != JOptionPane.OK_OPTION) {
                    return;
                }
                Selection selection = new Selection();
                // Example: with the sorted values A, B, C and rows 0 and 2 selected, the ids of A
                // and C are added in that order.
                for (int index : list.getSelectedIndices()) {
                    selection.dispositions.add(values.get(index).getId());
                }
                if (cbAfter.isSelected()) {
                    // Only a ticked checkbox turns its spinner's date into epoch milliseconds. An
                    // unticked one leaves the bound null even if its spinner was changed.
                    selection.after = ((Date) spAfter.getValue()).getTime();
                }
                if (cbBefore.isSelected()) {
                    selection.before = ((Date) spBefore.getValue()).getTime();
                }
                result.set(selection);
            }
        });
        return result.get();
    }
}
