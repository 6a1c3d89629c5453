package com.syratec.ui.tables;

import java.util.Comparator;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * One column of a table whose cells hold the whole row value: its title, how a row is shown
 * (and edited) in it, and how rows are ordered by it.
 */
public interface ColumnDescription<T> extends Comparator<T> {

    String getTitle();

    /**
     * The renderer gets the whole row value as the cell value and picks what to show from it.
     */
    TableCellRenderer getCellRenderer();

    /** The editor of the column's cell of the row; null when the cell cannot be edited. */
    TableCellEditor getCellEditor(T value);

    /** Whether clicking the column header sorts the rows by this column. */
    boolean isSortable();
}
