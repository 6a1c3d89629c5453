package com.syratec.ui.tables;

/** The rows and the columns of a ColumnedTableModel. */
public interface ColumnedTableModelData<T> {

    int getRowCount();

    int getColumnCount();

    /** The value of a cell: as a rule the row value itself. */
    T getValueAt(int rowIndex, int columnIndex);

    /**
     * Called once for each column, from index 0 up, when the table model is built.
     */
    ColumnDescription<T> createColumnDescription(int columnIndex);
}
