package com.syratec.ui.tables;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table model whose columns are described by ColumnDescriptions and whose cells hold the row
 * values. The class of a column is the class of its description, so that each column has its
 * own comparator in a ColumnedTableSorter.
 */
public class ColumnedTableModel<T> extends AbstractTableModel {

    private final ColumnedTableModelData<T> data;
    private final List<ColumnDescription<T>> columns = new ArrayList<ColumnDescription<T>>();

    public ColumnedTableModel(ColumnedTableModelData<T> data) {
        this.data = data;
        // The descriptions are made once, here. getColumnCount reports this list, so later changes
        // to the data's column count are not seen.
        for (int i = 0; i < data.getColumnCount(); i++) {
            columns.add(data.createColumnDescription(i));
        }
    }

    public ColumnedTableModelData<T> getData() {
        return data;
    }

    public ColumnDescription<T> getColumnDescription(int columnIndex) {
        return columns.get(columnIndex);
    }

    public int getRowCount() {
        return data.getRowCount();
    }

    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public String getColumnName(int column) {
        return columns.get(column).getTitle();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // This is the runtime class of the description, not of the cell values. A renderer or
        // comparator looked up by column class must be registered for that class.
        return columns.get(columnIndex).getClass();
    }

    /**
     * The covariant return type narrows Object to the row type T.
     */
    public T getValueAt(int rowIndex, int columnIndex) {
        return data.getValueAt(rowIndex, columnIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // A cell is editable only when its column gives an editor for that cell's value; a null
        // editor makes the cell read-only.
        return columns.get(columnIndex).getCellEditor(getValueAt(rowIndex, columnIndex)) != null;
    }
}
