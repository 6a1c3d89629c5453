package com.syratec.ui.tables;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Shows the rows of a model whose value (of the first column) passes the filter, in the model's
 * order; it follows the changes of the model and of the filter.
 */
public class TableFilter<T> extends AbstractTableModel implements FilterAdapter.Listener {

    private static final long serialVersionUID = 1L;

    private final FilterAdapter<T> filter;
    private final TableModel model;
    /**
     * Model indexes of the passing rows, in ascending order. Row i of this table is model row
     * rows.get(i).
     */
    private final List<Integer> rows = new ArrayList<Integer>();

    public TableFilter(FilterAdapter<T> filter, TableModel model) {
        this.filter = filter;
        this.model = model;
        filter.addListener(this);
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                // Rows are chosen again before listeners are told, so they read the new mapping.
                // Every model change is passed on whole, never per row.
                refilter();
                if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                    fireTableStructureChanged();
                } else {
                    fireTableDataChanged();
                }
            }
        });
        refilter();
    }

    @SuppressWarnings("unchecked")
    private void refilter() {
        rows.clear();
        for (int i = 0; i < model.getRowCount(); i++) {
            // The filter sees only column 0. The cast is unchecked, so a value of another type
            // fails only inside check.
            if (filter.check((T) model.getValueAt(i, 0))) {
                rows.add(i);
            }
        }
    }

    /** The rule of the filter changed: the rows are chosen again. */
    public void filterChanged() {
        refilter();
        fireTableDataChanged();
    }

    /** The row shown for the row of the model; -1 when the filter hides it. */
    public int modelIndex2mapIndex(int modelIndex) {
        // This is a linear search. With rows [0, 2, 5], model row 5 is shown as row 2, and model
        // row 3 gives -1.
        return rows.indexOf(modelIndex);
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Every row index here is a row of this table, turned into a model row. An index out of
        // range throws IndexOutOfBoundsException.
        return model.isCellEditable(rows.get(row), column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(rows.get(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, rows.get(row), column);
    }
}
