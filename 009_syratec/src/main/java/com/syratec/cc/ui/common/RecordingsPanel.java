/*
 * Shows one page of a user's recordings in the table and pages through them by reloading in the
 * background. Each load reads the total count and then the page through the callback on a
 * SwingWorker. Only when that succeeds are the selector, the page list, the table rows and the
 * "shown / total" status replaced; a failure shows an error and leaves the previous page on
 * screen. Playing and removing go to the controller, and a removal that took effect reloads the
 * first page. The constructor loads nothing, so rows appear only after the first call to refresh.
 */
package com.syratec.cc.ui.common;

import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.rec.RecordingField;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.Persistency;
import com.syratec.cc.ui.RecordingTable;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.cc.vm.common.Selector;
import com.syratec.db.DatabaseException;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.prefs.Preferences;

import javax.ejb.ObjectNotFoundException;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A user's call recordings, a page at a time (newest first): play, remove, next and previous
 * page, and whether recordings already uploaded are shown (kept in the preferences).
 */
public class RecordingsPanel extends JPanel {

    private static final Logger LOG = new Logger(RecordingsPanel.class);
    private static final String PREF_SHOW_UPLOADED = "recordings_show_uploaded";
    /**
     * Next is enabled only while the shown page holds at least this many rows.
     */
    private static final int PAGE_SIZE = 50;

    /** Where the recordings are read. */
    public interface Callback {

        List<RecordingValue> getCallRecordings(Selector<RecordingField> selector, boolean showUploaded)
                throws DatabaseException, IllegalArgumentException, RemoteException;

        long getCallRecordingsCount(boolean showUploaded) throws RemoteException, ObjectNotFoundException, DatabaseException;
    }

    private final RecordingTable table;
    private final RecordingsController<?> controller;
    private final Callback callback;
    private final Preferences prefs;
    private final IPersistentItem<JTable> tableItem;
    private final JCheckBox cbShowUploaded = new JCheckBox(Strings.ACTION_SHOW_UPLOADED);
    private final JButton btnPlay = new JButton(Strings.ACTION_PLAY);
    private final JButton btnRemove = new JButton(com.syratec.constants.client.UIConstants.BUTTON_REMOVE);
    private final JButton btnPrevious = new JButton(Strings.ACTION_PREVIOUS);
    private final JButton btnNext = new JButton(Strings.ACTION_NEXT);
    private final JLabel status = new JLabel();
    /**
     * The selector of the page last loaded. It is replaced only when a load succeeds, so Previous
     * and Next always build on the page actually shown.
     */
    private Selector<RecordingField> selector = Selector.newInstance(PAGE_SIZE, RecordingField.CREATED, false);
    /**
     * Null until the first successful load. While it is null or empty, Previous and Next do
     * nothing and stay disabled.
     */
    private List<RecordingValue> page;

    public RecordingsPanel(RecordingTable table, RecordingsController<?> controller, Callback callback, String prefsPackage) {
        super(new BorderLayout(0, 5));
        this.table = table;
        this.controller = controller;
        this.callback = callback;
        // The package name becomes a node path under the user root, e.g. "com.syratec.cc" gives
        // the node "com/syratec/cc".
        this.prefs = Preferences.userRoot().node(prefsPackage.replace('.', '/'));
        cbShowUploaded.setSelected(prefs.getBoolean(PREF_SHOW_UPLOADED, false));
        // The table's settings are kept in the same node under "recordings_table". They are read
        // here and written back in removeNotify.
        tableItem = Persistency.createPersistentItem((JTable) table, "recordings_table");
        tableItem.load(prefs);

        add(new JScrollPane(table), BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        buttons.add(btnPlay);
        buttons.add(btnRemove);
        buttons.add(btnPrevious);
        buttons.add(btnNext);
        buttons.add(cbShowUploaded);
        JPanel south = new JPanel(new BorderLayout());
        south.add(buttons, BorderLayout.WEST);
        south.add(status, BorderLayout.EAST);
        add(south, BorderLayout.SOUTH);

        btnPlay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                RecordingsPanel.this.controller.play();
            }
        });
        btnRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Reload only when at least one recording was removed. The first page is read
                // again because both the rows and the count have changed.
                if (RecordingsPanel.this.controller.remove()) {
                    refresh();
                }
            }
        });
        btnPrevious.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The first shown row's created time and id become the anchor for the previous
                // page, so a page must be on screen.
                if (page != null && !page.isEmpty()) {
                    RecordingValue first = page.get(0);
                    load(selector.prevPage(first.getCreated(), first.getId()));
                }
            }
        });
        btnNext.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (page != null && !page.isEmpty()) {
                    RecordingValue last = page.get(page.size() - 1);
                    load(selector.nextPage(last.getCreated(), last.getId()));
                }
            }
        });
        cbShowUploaded.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The choice is stored before reloading, so it persists even if the load fails.
                prefs.putBoolean(PREF_SHOW_UPLOADED, cbShowUploaded.isSelected());
                refresh();
            }
        });
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateButtons();
            }
        });
        updateButtons();
    }

    @Override
    public void removeNotify() {
        // The table settings are written each time the panel leaves its container.
        tableItem.save(prefs);
        super.removeNotify();
    }

    /** Reads the first page again. */
    public void refresh() {
        // Used after a removal or a change of the uploaded filter, because either changes the
        // count and the contents of every page.
        load(selector.firstPage());
    }

    private void updateButtons() {
        boolean selected = table.getSelectedRowCount() > 0;
        btnPlay.setEnabled(selected);
        btnRemove.setEnabled(selected);
        boolean any = page != null && !page.isEmpty();
        // Previous depends only on what the selector reports. Next expects more rows only after a
        // full page, e.g. 50 rows of 50, and not after 49.
        btnPrevious.setEnabled(any && selector.isFiltering());
        btnNext.setEnabled(any && page.size() >= selector.getPageSize());
    }

    private void load(final Selector<RecordingField> wanted) {
        // The checkbox is read here on the event thread, so the background work touches no Swing
        // component.
        final boolean showUploaded = cbShowUploaded.isSelected();
        new SwingWorker<List<RecordingValue>, Void>() {
            private long count;

            @Override
            protected List<RecordingValue> doInBackground() throws Exception {
                // The count and the page come from two separate calls. The status then reads, for
                // example, "50 / 137".
                count = callback.getCallRecordingsCount(showUploaded);
                return callback.getCallRecordings(wanted, showUploaded);
            }

            @Override
            protected void done() {
                try {
                    List<RecordingValue> result = get();
                    // Reached only when get() returned without an exception, so a failed load
                    // changes none of the panel's state.
                    selector = wanted;
                    page = result;
                    table.setRecordings(result);
                    status.setText(MessageFormat.format("{0} / {1}", result.size(), count));
                } catch (InterruptedException e) {
                    // An interrupted wait is only logged, and the old page stays.
                    LOG.debug("", e);
                } catch (ExecutionException e) {
                    // The callback's own exception is the cause, so that is what gets logged and
                    // shown rather than the wrapper.
                    LOG.warn("Failed to load recordings", e.getCause());
                    UIUtils.displayError(RecordingsPanel.this, Strings.TEXT_GET_RECORDINGS, e.getCause(), false);
                }
                // Runs after success and failure alike, so the buttons always match the page that
                // is actually shown.
                updateButtons();
            }
        }.execute();
    }
}
