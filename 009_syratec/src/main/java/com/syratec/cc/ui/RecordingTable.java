/*
 * Shows one user's call recordings in a multi-select table and lets the caller replace, read, pick
 * and remove them. The private Model holds the row list. setRecordings and removeRecordings change
 * that list and fire a full data-changed event. getValueAt formats each cell on demand with the
 * user format, number format and campaign storage given to the constructor.
 */
package com.syratec.cc.ui;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.constants.client.UIConstants;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.inf.interfaces.UserFormat;
import com.syratec.ui.tables.Five9Table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * The call recordings of a user, one row each: when made, the number, the campaign, the length
 * and the file.
 */
public class RecordingTable extends Five9Table {

    private final String userName;
    private final UserFormat userFormat;
    private final ObjectStorage<?> campaigns;
    private final PhoneUtils.NumberFormat numberFormat;
    private final Model model = new Model();

    /**
     * The campaign storage may be null; the campaign column then stays empty.
     */
    public RecordingTable(String userName, UserFormat userFormat, ObjectStorage<?> campaigns, PhoneUtils.NumberFormat numberFormat) {
        this.userName = userName;
        this.userFormat = userFormat;
        this.campaigns = campaigns;
        this.numberFormat = numberFormat;
        setModel(model);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    /** The user whose recordings are shown. */
    public String getUserName() {
        return userName;
    }

    public void setRecordings(Collection<RecordingValue> recordings) {
        // Copies the collection, so later changes to it do not reach the table; the full-change
        // event makes the view redraw every row.
        model.rows = new ArrayList<RecordingValue>(recordings);
        model.fireTableDataChanged();
    }

    public List<RecordingValue> getRecordings() {
        // Returns a read-only view of the current row list; removeRecordings changes that list in
        // place, while setRecordings swaps in a new one.
        return Collections.unmodifiableList(model.rows);
    }

    public List<RecordingValue> getSelectedRecordings() {
        List<RecordingValue> result = new ArrayList<RecordingValue>();
        for (int row : getSelectedRows()) {
            // Selected rows are view indices; converting them maps through any sorting to the
            // matching model row.
            result.add(model.rows.get(convertRowIndexToModel(row)));
        }
        return result;
    }

    /** Takes the recordings of these ids off the table. */
    public void removeRecordings(Collection<Long> ids) {
        // The ids are put into a set so each row is checked quickly; ids that match no row are
        // ignored.
        Set<Long> removed = new HashSet<Long>(ids);
        for (Iterator<RecordingValue> it = model.rows.iterator(); it.hasNext(); ) {
            if (removed.contains(it.next().getId())) {
                // Removing through the iterator keeps the loop valid while the list shrinks.
                it.remove();
            }
        }
        model.fireTableDataChanged();
    }

    private final class Model extends AbstractTableModel {

        /**
         * The header order must match the switch in getValueAt: created, number, campaign, length,
         * description.
         */
        private final String[] columns = {UIConstants.COLUMN_CREATED, UIConstants.COLUMN_NUMBER,
                UIConstants.COLUMN_CAMPAIGN, UIConstants.COLUMN_LENGTH, UIConstants.COLUMN_DESCRIPTION};

        private List<RecordingValue> rows = new ArrayList<RecordingValue>();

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
            RecordingValue value = rows.get(row);
            switch (column) {
                case 0:
                    // Created is a millisecond time, shown in the user's time format.
                    return userFormat.fmt(new Date(value.getCreated()), UserFormatConstants.TIME_STRING);
                case 1:
                    return PhoneUtils.e164ToLocalizedTry(value.getNumber(), numberFormat);
                case 2:
                    // A missing campaign id or a missing storage gives an empty cell.
                    return value.getCampaignId() == null || campaigns == null ? "" : campaigns.getName(value.getCampaignId());
                case 3:
                    return userFormat.fmt(value.getLength(), UserFormatConstants.CALL_LENGTH_STRING);
                default:
                    // The description column shows the recording's name, or its file name when it
                    // has none.
                    return value.getName() != null ? value.getName() : value.getFilename();
            }
        }
    }
}
