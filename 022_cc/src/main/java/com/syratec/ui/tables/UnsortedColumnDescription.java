package com.syratec.ui.tables;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/** A column the rows are never sorted by (its header click does nothing). */
public class UnsortedColumnDescription<T> extends BaseColumnDescription<T> {

    public UnsortedColumnDescription(String title, TableCellRenderer renderer, TableCellEditor editor) {
        super(title, renderer, editor);
    }

    /**
     * ColumnedTableSorter reads this, so a click on this header keeps the current order.
     */
    @Override
    public boolean isSortable() {
        return false;
    }
}
