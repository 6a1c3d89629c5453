package com.syratec.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

/** Reading the selection of a table whose cells hold the row values. */
public final class TableUtils {

    private TableUtils() {
    }

    /** The row value of the selected row (the first one when several are), null when none is. */
    @SuppressWarnings("unchecked")
    public static <T> T getSelectedRow(JTable table) {
        // With several rows selected, this is the lowest selected view index.
        int row = table.getSelectedRow();
        // Column 0 holds the row value. The cast is unchecked, so a wrong T fails where the caller
        // uses the value.
        return row < 0 ? null : (T) table.getValueAt(row, 0);
    }

    /** The row values of the selected rows, in the order of the view. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getSelectedRows(JTable table) {
        // View indices, in ascending order; an empty list when nothing is selected.
        int[] rows = table.getSelectedRows();
        List<T> result = new ArrayList<T>(rows.length);
        for (int row : rows) {
            result.add((T) table.getValueAt(row, 0));
        }
        return result;
    }
}
