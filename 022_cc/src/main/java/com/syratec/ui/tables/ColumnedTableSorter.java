/*
 * Wraps another TableModel and shows its rows through a view-to-model index array built only when
 * first needed. Header clicks and setSortingStatus set the sort column and direction, drop the
 * cached arrays and fire a data change; the next lookup rebuilds the array by sorting row indexes,
 * and modelToView is derived from it. Every event from the wrapped model also drops the cache.
 * Cell reads, edits and editability go through modelIndex(), and the attached table's selection is
 * converted to model rows before a sort and back after it.
 */
package com.syratec.ui.tables;

import com.syratec.util.ValueTranslator;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model sorted by one column: a click on a column
 * header sorts ascending, then descending, then not at all (the order of the model). Each column
 * is ordered by the comparator set for its column class; a row key, when given, breaks ties.
 * While the table keeps a selection, the selected rows stay selected through a sort.
 */
public class ColumnedTableSorter<T> extends AbstractTableModel {

    /**
     * The values that setSortingStatus takes and getSortingStatus returns.
     */
    public static final int DESCENDING = -1;
    public static final int NOT_SORTED = 0;
    public static final int ASCENDING = 1;

    private TableModel tableModel;
    private JTableHeader tableHeader;
    private JTable table;
    /**
     * Breaks ties between rows whose sorting-column values compare equal; it is applied to the
     * cell values, cast to T. It is null for the sorter made without a key.
     */
    private final ValueTranslator<T, Object> rowKey;
    private final Map<Class<?>, Comparator<?>> comparators = new HashMap<Class<?>, Comparator<?>>();
    private int sortingColumn = -1;
    private int sortingStatus = NOT_SORTED;
    /**
     * viewToModel[v] is the model row shown at view row v, and modelToView is its inverse; both
     * are null until needed and are reset by clearSortingState().
     */
    private int[] viewToModel;
    private int[] modelToView;

    private final MouseAdapter headerListener = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            JTableHeader header = (JTableHeader) e.getSource();
            TableColumnModel columnModel = header.getColumnModel();
            // The result is -1 when the click lands beyond the last column.
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            if (viewColumn < 0) {
                return;
            }
            // Using the model index keeps sorting tied to the same data column after the user
            // drags columns around.
            int column = columnModel.getColumn(viewColumn).getModelIndex();
            if (column < 0 || !isSortable(column)) {
                return;
            }
            // A click on a column other than the sorted one starts from NOT_SORTED, so that column
            // sorts ascending first; for example, column 2 descending, then a click on column 3,
            // gives column 3 ascending.
            int status = column == sortingColumn ? sortingStatus : NOT_SORTED;
            // not sorted -> ascending -> descending -> not sorted
            status = status == NOT_SORTED ? ASCENDING : status == ASCENDING ? DESCENDING : NOT_SORTED;
            setSortingStatus(column, status);
        }
    };

    private final TableModelListener modelListener = new TableModelListener() {
        public void tableChanged(TableModelEvent e) {
            // Any change in the wrapped model can change its row count or values, so the mapping
            // is dropped.
            clearSortingState();
            // A header-row event (a structure change) is passed on unchanged; any other event
            // becomes a full data change, because its row numbers are model rows and not view
            // rows.
            if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                fireTableChanged(e);
            } else {
                fireTableDataChanged();
            }
        }
    };

    public ColumnedTableSorter() {
        this(null);
    }

    private ColumnedTableSorter(ValueTranslator<T, Object> rowKey) {
        this.rowKey = rowKey;
    }

    public static <T> ColumnedTableSorter<T> create() {
        return new ColumnedTableSorter<T>();
    }

    /** A sorter whose rows with equal column values are ordered by the given key. */
    public static <T> ColumnedTableSorter<T> create(ValueTranslator<T, Object> rowKey) {
        return new ColumnedTableSorter<T>(rowKey);
    }

    public TableModel getTableModel() {
        return tableModel;
    }

    public void setTableModel(TableModel model) {
        if (tableModel != null) {
            // Detaching from the old model stops its events from resetting this sorter.
            tableModel.removeTableModelListener(modelListener);
        }
        tableModel = model;
        if (tableModel != null) {
            tableModel.addTableModelListener(modelListener);
        }
        // The sort column and status are kept; only the index arrays are dropped, so the new model
        // is sorted the same way.
        clearSortingState();
        fireTableStructureChanged();
    }

    public void setTableHeader(JTableHeader header) {
        setTableHeader(header, true);
    }

    /**
     * Listens to clicks on the header. The header renderer is wrapped to show the sorting
     * direction; a safe renderer does not depend on the look and feel's own header renderer.
     */
    public void setTableHeader(JTableHeader header, boolean safeHeaderRenderer) {
        if (tableHeader != null) {
            tableHeader.removeMouseListener(headerListener);
        }
        tableHeader = header;
        if (tableHeader != null) {
            tableHeader.addMouseListener(headerListener);
            // The renderer the header has at this point draws each cell; the wrapper only changes
            // the text and font of a JLabel result.
            final TableCellRenderer original = tableHeader.getDefaultRenderer();
            tableHeader.setDefaultRenderer(new TableCellRenderer() {
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                               boolean hasFocus, int row, int column) {
                    Component c = original.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    if (c instanceof JLabel && table != null) {
                        // The renderer is given a view column, and converting it keeps the arrow
                        // on the sorted column after columns are reordered.
                        int modelColumn = table.convertColumnIndexToModel(column);
                        JLabel label = (JLabel) c;
                        String text = value == null ? "" : value.toString();
                        // For example, column "Name" sorted ascending is drawn as "Name" followed
                        // by an upward triangle, in bold.
                        if (modelColumn == sortingColumn && sortingStatus != NOT_SORTED) {
                            text += sortingStatus == ASCENDING ? " \u25b2" : " \u25bc";
                            label.setFont(label.getFont().deriveFont(Font.BOLD));
                        }
                        label.setText(text);
                    }
                    return c;
                }
            });
        }
    }

    /** The table whose selection is kept through a sort. */
    public void setTable(JTable table) {
        this.table = table;
    }

    /**
     * The key is the exact class returned by getColumnClass(), and no superclass lookup is done; a
     * null comparator removes the entry, so compareValues falls back to its default order.
     */
    public void setColumnComparator(Class<?> type, Comparator<?> comparator) {
        if (comparator == null) {
            comparators.remove(type);
        } else {
            comparators.put(type, comparator);
        }
    }

    public int getSortingColumn() {
        return sortingColumn;
    }

    public int getSortingStatus(int column) {
        return column == sortingColumn ? sortingStatus : NOT_SORTED;
    }

    public boolean isSorting() {
        return sortingStatus != NOT_SORTED && sortingColumn >= 0;
    }

    /** Sorts by the column: ASCENDING (1), DESCENDING (-1) or NOT_SORTED (0). */
    public void setSortingStatus(int column, int status) {
        // The selection has to be read as model rows before the order changes, because the same
        // view indexes are about to show other rows.
        int[] selectedModelRows = selectedModelRows();
        // The column becomes -1 when unsorted, so getSortingStatus reports NOT_SORTED for every
        // column.
        sortingColumn = status == NOT_SORTED ? -1 : column;
        sortingStatus = status;
        clearSortingState();
        fireTableDataChanged();
        if (tableHeader != null) {
            tableHeader.repaint();
        }
        // This runs after fireTableDataChanged(), which clears the JTable's selection.
        restoreSelection(selectedModelRows);
    }

    /** The row of the model shown in the given row of the view. */
    public int modelIndex(int viewIndex) {
        // Negative indexes, such as -1 for "no row", pass through unchanged.
        if (viewIndex < 0) {
            return viewIndex;
        }
        int[] map = getViewToModel();
        // An index beyond the cached array is returned as it is, the same as the unsorted order.
        return viewIndex < map.length ? map[viewIndex] : viewIndex;
    }

    /** The row of the view that shows the given row of the model. */
    public int viewIndex(int modelIndex) {
        if (modelIndex < 0) {
            return modelIndex;
        }
        int[] map = getModelToView();
        return modelIndex < map.length ? map[modelIndex] : modelIndex;
    }

    private boolean isSortable(int column) {
        if (tableModel instanceof ColumnedTableModel) {
            return ((ColumnedTableModel<?>) tableModel).getColumnDescription(column).isSortable();
        }
        return true;
    }

    private void clearSortingState() {
        viewToModel = null;
        modelToView = null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private int[] getViewToModel() {
        if (viewToModel == null) {
            // Rows start in model order, for example [0, 1, 2] for three rows, and stay in that
            // order when nothing is sorted.
            int rows = tableModel == null ? 0 : tableModel.getRowCount();
            Integer[] order = new Integer[rows];
            for (int i = 0; i < rows; i++) {
                order[i] = i;
            }
            // After setTableModel the kept sort column can be past the new model's last column;
            // the rows then stay in model order.
            if (isSorting() && sortingColumn < tableModel.getColumnCount()) {
                final int column = sortingColumn;
                // The comparator is chosen by the column's class; when there is none,
                // compareValues uses its default ordering.
                final Comparator comparator = comparators.get(tableModel.getColumnClass(column));
                Arrays.sort(order, new Comparator<Integer>() {
                    public int compare(Integer r1, Integer r2) {
                        Object v1 = tableModel.getValueAt(r1, column);
                        Object v2 = tableModel.getValueAt(r2, column);
                        int result = compareValues(comparator, v1, v2);
                        // The row key is compared only when the column values tie, and always with
                        // the default ordering.
                        if (result == 0 && rowKey != null) {
                            result = compareValues(null, v1 == null ? null : rowKey.translate((T) v1),
                                    v2 == null ? null : rowKey.translate((T) v2));
                        }
                        // Negating the whole result reverses the key tie-break too. Rows that
                        // still compare equal keep their model order in both directions, because
                        // Arrays.sort on objects is stable.
                        return sortingStatus == DESCENDING ? -result : result;
                    }
                });
            }
            viewToModel = new int[rows];
            for (int i = 0; i < rows; i++) {
                viewToModel[i] = order[i];
            }
        }
        return viewToModel;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Comparator comparator, Object v1, Object v2) {
        // A set comparator receives the values as they are, nulls included.
        if (comparator != null) {
            return comparator.compare(v1, v2);
        }
        // By default nulls come first in ascending order.
        if (v1 == null) {
            return v2 == null ? 0 : -1;
        }
        if (v2 == null) {
            return 1;
        }
        // Natural order is used only when v2 is an instance of v1's class; otherwise the texts are
        // compared. For example, Integer 10 against Integer 9 is positive, but Integer 10 against
        // the String "9" compares "10" with "9" and is negative.
        if (v1 instanceof Comparable && v1.getClass().isInstance(v2)) {
            return ((Comparable) v1).compareTo(v2);
        }
        return v1.toString().compareTo(v2.toString());
    }

    private int[] getModelToView() {
        if (modelToView == null) {
            int[] v2m = getViewToModel();
            modelToView = new int[v2m.length];
            for (int i = 0; i < v2m.length; i++) {
                // Inverts the permutation: viewToModel [2, 0, 1] gives modelToView [1, 2, 0].
                modelToView[v2m[i]] = i;
            }
        }
        return modelToView;
    }

    private int[] selectedModelRows() {
        // The selection is read only when the table shows this sorter; otherwise its row indexes
        // would not be this sorter's view rows.
        if (table == null || table.getModel() != this) {
            return new int[0];
        }
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            rows[i] = modelIndex(rows[i]);
        }
        return rows;
    }

    private void restoreSelection(int[] modelRows) {
        if (table == null || modelRows.length == 0) {
            return;
        }
        // Each surviving row is re-added as a one-row interval; model rows that no longer map to a
        // view row in range are skipped.
        table.clearSelection();
        List<Integer> rows = new ArrayList<Integer>();
        for (int row : modelRows) {
            int view = viewIndex(row);
            if (view >= 0 && view < getRowCount()) {
                rows.add(view);
                table.addRowSelectionInterval(view, view);
            }
        }
    }

    // TableModel

    public int getRowCount() {
        return tableModel == null ? 0 : tableModel.getRowCount();
    }

    public int getColumnCount() {
        return tableModel == null ? 0 : tableModel.getColumnCount();
    }

    /**
     * The sorter never reorders columns, so column indexes pass straight through and only row
     * indexes go through modelIndex().
     */
    @Override
    public String getColumnName(int column) {
        return tableModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return tableModel.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return tableModel.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        return tableModel.getValueAt(modelIndex(row), column);
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        // An edit is written to the model row shown at the given view row.
        tableModel.setValueAt(aValue, modelIndex(row), column);
    }
}
