/*
 * Holds the row objects behind a Swing JTable and keeps a ColumnedTableModel in step through
 * Runnable change listeners. setup creates the model, registers a listener that fires
 * fireTableDataChanged on it, installs the model directly or behind a ColumnedTableSorter, then
 * takes renderers, widths and comparators from each column description. updateValues swaps in a
 * copy of the new rows and runs the listeners in the order they were added.
 */
package com.syratec.ui.tables;

import com.syratec.ui.UIUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public abstract class BaseListTableModelData<T> implements ColumnedTableModelData<T> {
    /**
     * Becomes null after updateValues(null); getRowCount then reports 0 rows.
     */
    private List<T> values = new ArrayList<>();
    /**
     * Each setup call adds one listener for the model it creates.
     */
    private final Collection<Runnable> changeListeners = new ArrayList<>();
    private ColumnedTableSorter tableSorter;
    private JTable table;

    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    protected List<T> getValues() {
        return values;
    }

    public void updateValues(Collection<? extends T> source) {
        // Copying means later changes to the caller's collection do not alter the rows; listeners
        // run only after the swap, so they see the new list.
        values = source != null ? new ArrayList<T>(source) : null;
        valuesUpdated();
    }

    /**
     * Public so code that changes the list from getValues in place can still refresh the table.
     */
    public void valuesUpdated() {
        for (Runnable changeListener: changeListeners) {
            changeListener.run();
        }
    }

    @Override
    public int getRowCount() {
        return values == null ? 0 : values.size();
    }

    @Override
    public T getValueAt(int rowIndex, int columnIndex) {
        // The whole row object is returned for every column; the column's renderer set in
        // setupColumns works from that row.
        return values.get(rowIndex);
    }

    public int indexOf(T value) {
        return values.indexOf(value);
    }

    public void setup(JTable table, int[] columnWidth) {
        // The shorter overloads default to no sorter and safeHeaderRenderer true.
        setup(table, columnWidth, null);
    }

    public void setup(JTable table, int[] columnWidth, ColumnedTableSorter tableSorter) {
        setup(table, columnWidth, tableSorter, true);
    }

    public void setup(JTable table, int[] columnWidth, ColumnedTableSorter tableSorter, boolean safeHeaderRenderer) {
        ColumnedTableModel<T> model = createTableModel();
        // Registered before the model is installed, so every later updateValues or valuesUpdated
        // refreshes this model.
        addChangeListener(simpleChangeListener(model));
        this.tableSorter = tableSorter;
        this.table = table;
        if (tableSorter == null) {
            table.setModel(model);
        } else {
            // With a sorter the table sees the sorter, which wraps the model, and the header is
            // bound to it for sorting.
            tableSorter.setTableHeader(table.getTableHeader(), safeHeaderRenderer);
            tableSorter.setTableModel(model);
            table.setModel(tableSorter);
        }
        // Runs after setModel because the table rebuilds its column model from a new model, which
        // would drop renderers and widths set earlier.
        setupColumns(table, model, columnWidth, tableSorter);
        this.table.setTransferHandler(UIUtils.DUMMY_TRANSFER_HANDLER);
    }

    public static <T> void setupColumns(JTable table, ColumnedTableModel<T> model, int[] columnWidth, ColumnedTableSorter tableSorter) {
        TableColumnModel cm = table.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++ ){
            TableColumn col = cm.getColumn(i);

            col.setCellRenderer(model.getColumnDescription(i).getCellRenderer());
            if (columnWidth != null) {
                // columnWidth needs an entry for every column of the column model, else
                // ArrayIndexOutOfBoundsException.
                col.setPreferredWidth(columnWidth[i]);
            }
            if (tableSorter != null) {
                // The column description itself serves as the comparator passed to the sorter.
                Comparator<T> comparator = model.getColumnDescription(i);
                tableSorter.setColumnComparator(model.getColumnClass(i), comparator);
            }
        }
    }

    public ColumnedTableSorter getTableSorter() {
        return tableSorter;
    }

    public int getModelIndex(int viewIndex) {
        // Converts a view row to a list index; without a sorter row 3 stays 3, with one the
        // sorter's modelIndex decides.
        return tableSorter != null ? tableSorter.modelIndex(viewIndex) : viewIndex;
    }

    /**
     * Static, so any AbstractTableModel can be refreshed this way; the listener holds the given
     * model.
     */
    public static Runnable simpleChangeListener(final AbstractTableModel model) {
        return new Runnable() {
            @Override
            public void run() {
                model.fireTableDataChanged();
            }
        };
    }

    protected ColumnedTableModel<T> createTableModel() {
        return new ColumnedTableModel<T>(this);
    }

    protected JTable getTable() {
        return table;
    }
}
