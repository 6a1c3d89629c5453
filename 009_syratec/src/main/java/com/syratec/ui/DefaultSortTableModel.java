package com.syratec.ui;

import javax.swing.table.DefaultTableModel;

/**
 * A table model whose columns sort by their values: a column's class is that of its first value
 * (numbers and dates sort as such).
 */
public class DefaultSortTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 1L;

    public DefaultSortTableModel() {
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Scans down to the first non-null value; a column of nulls, or an empty model, reports
        // Object.
        for (int row = 0; row < getRowCount(); row++) {
            Object value = getValueAt(row, column);
            if (value != null) {
                return value.getClass();
            }
        }
        return Object.class;
    }
}
