package com.syratec.ui;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
 * A table model that shows the rows of another model sorted by one or more columns. A click on a
 * header makes its column the first sorting key (ascending, then descending, then not sorted);
 * with Ctrl the column is added as a further key. The first column of the model holds the owner of
 * each row: the owners selected are kept selected through sorts and data changes, and a row
 * without owner (a total row) stays last.
 */
public class KeepingSelectionTableSorter extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    /**
     * The status is also a sign: DESCENDING negates the comparison.
     */
    public static final int DESCENDING = -1;
    public static final int NOT_SORTED = 0;
    public static final int ASCENDING = 1;

    private final TableModel tableModel;
    /**
     * Each key is {model column, status}, index 0 sorting first; a key is never NOT_SORTED.
     */
    private final List<int[]> sortingKeys = new ArrayList<int[]>();
    private JTableHeader tableHeader;
    private JTable table;
    /**
     * null means the map must be rebuilt on next use.
     */
    private int[] viewToModel;

    private final MouseAdapter headerListener = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            TableColumnModel columnModel = ((JTableHeader) e.getSource()).getColumnModel();
            // Clicks outside any column give -1 and are ignored.
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            if (viewColumn < 0) {
                return;
            }
            // Keys use model columns, so a sort follows a column the user dragged elsewhere.
            int column = columnModel.getColumn(viewColumn).getModelIndex();
            int status = getSortingStatus(column);
            // Cycle: not sorted, ascending, descending, not sorted again.
            status = status == NOT_SORTED ? ASCENDING : status == ASCENDING ? DESCENDING : NOT_SORTED;
            if (!e.isControlDown()) {
                // A plain click drops every other key; the owners are read first, while view rows
                // still map as shown.
                Set<Object> owners = getSelectedOwners();
                sortingKeys.clear();
                setSortingStatus(column, status);
                setSelectedOwners(owners);
            } else {
                // With Ctrl the other keys stay; this column keeps its place or is appended.
                setSortingStatus(column, status, true);
            }
        }
    };

    private final TableModelListener modelListener = new TableModelListener() {
        public void tableChanged(TableModelEvent e) {
            // Owners must be read before the map is dropped; after that, view rows would map
            // through the new data.
            Set<Object> owners = getSelectedOwners();
            clearSortingState();
            // A structure change is passed on as is so the table rebuilds its columns; any other
            // change may move every row, so it becomes a full data change.
            if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                fireTableChanged(e);
            } else {
                fireTableDataChanged();
            }
            // Reselects by owner, so a selection follows its row to wherever it moved.
            setSelectedOwners(owners);
        }
    };

    public KeepingSelectionTableSorter(TableModel tableModel) {
        this.tableModel = tableModel;
        tableModel.addTableModelListener(modelListener);
    }

    /** The table whose selection is kept. */
    public void setTable(JTable table) {
        // Without a table nothing is kept selected.
        this.table = table;
    }

    /** Listens to clicks on the header and shows the sorting keys in it. */
    public void setTableHeader(JTableHeader header) {
        // Unhooks the old header so it stops changing the sorting.
        if (tableHeader != null) {
            tableHeader.removeMouseListener(headerListener);
        }
        tableHeader = header;
        if (header == null) {
            return;
        }
        header.addMouseListener(headerListener);
        // Wraps the header's current renderer, changing only the text and font it gives.
        final TableCellRenderer original = header.getDefaultRenderer();
        header.setDefaultRenderer(new TableCellRenderer() {
            public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus,
                    int row, int column) {
                Component c = original.getTableCellRendererComponent(t, value, isSelected, hasFocus, row, column);
                if (c instanceof JLabel && t != null) {
                    int status = getSortingStatus(t.convertColumnIndexToModel(column));
                    String text = value == null ? "" : value.toString();
                    if (status != NOT_SORTED) {
                        // Up arrow for ascending, down for descending; sorted columns are also
                        // bold.
                        text += status == ASCENDING ? " \u25b2" : " \u25bc";
                        c.setFont(c.getFont().deriveFont(Font.BOLD));
                    }
                    ((JLabel) c).setText(text);
                }
                return c;
            }
        });
    }

    /** The column of the i-th sorting key (0 the first), or -1 when there are fewer keys. */
    public int getSortingColumn(int i) {
        // With keys on columns 3 then 1, getSortingColumn(1) is 1 and getSortingColumn(2) is -1.
        return i < sortingKeys.size() ? sortingKeys.get(i)[0] : -1;
    }

    public int getSortingStatus(int column) {
        for (int[] key : sortingKeys) {
            if (key[0] == column) {
                return key[1];
            }
        }
        return NOT_SORTED;
    }

    /**
     * Makes the column the first sorting key with the status (ASCENDING, DESCENDING), or drops it
     * from the keys (NOT_SORTED).
     */
    public void setSortingStatus(int column, int status) {
        setSortingStatus(column, status, false);
    }

    /**
     * As above, but with keepPlace a column already among the keys keeps its place and a new one
     * becomes the last key. Sorts again, keeping the selected owners selected.
     */
    private void setSortingStatus(int column, int status, boolean keepPlace) {
        int index = 0;
        // index ends at the key count when the column has no key.
        while (index < sortingKeys.size() && sortingKeys.get(index)[0] != column) {
            index++;
        }
        if (index < sortingKeys.size()) {
            sortingKeys.remove(index);
        }
        if (status != NOT_SORTED) {
            // Otherwise it goes first. Keys [2, 5]: Ctrl on 5 puts it back at 1; Ctrl on 7 appends
            // it at 2.
            sortingKeys.add(keepPlace ? index : 0, new int[] {column, status});
        }
        Set<Object> owners = getSelectedOwners();
        clearSortingState();
        fireTableDataChanged();
        if (tableHeader != null) {
            // Repaints so the header arrows show the new keys.
            tableHeader.repaint();
        }
        setSelectedOwners(owners);
    }

    /** How the values of the column are ordered; by default as comparables (else as text). */
    protected Comparator<Object> getComparator(int column) {
        // Subclasses override this to order a column otherwise; the key's direction is applied
        // after.
        return NATURAL;
    }

    private static final Comparator<Object> NATURAL = new Comparator<Object>() {
        @SuppressWarnings({"unchecked", "rawtypes"})
        public int compare(Object v1, Object v2) {
            // Nulls come first when ascending.
            if (v1 == null) {
                return v2 == null ? 0 : -1;
            }
            if (v2 == null) {
                return 1;
            }
            // Comparable only when v2 is of v1's class; mixed types compare as text, where 10
            // comes before 9.
            if (v1 instanceof Comparable && v1.getClass().isInstance(v2)) {
                return ((Comparable) v1).compareTo(v2);
            }
            return v1.toString().compareTo(v2.toString());
        }
    };

    /** The owners (first column values) of the rows selected in the table. */
    public Set<Object> getSelectedOwners() {
        // Never null: empty without a table or selection.
        Set<Object> owners = new HashSet<Object>();
        if (table == null) {
            return owners;
        }
        for (int row : table.getSelectedRows()) {
            int model = modelIndex(row);
            // View rows past the model's end are skipped.
            if (model >= 0 && model < tableModel.getRowCount()) {
                Object owner = tableModel.getValueAt(model, 0);
                // A total row has no owner and is never kept selected.
                if (owner != null) {
                    owners.add(owner);
                }
            }
        }
        return owners;
    }

    /** Selects the rows of the owners. */
    public void setSelectedOwners(Set<Object> owners) {
        if (table == null || owners == null) {
            return;
        }
        table.clearSelection();
        for (int view = 0; view < getRowCount(); view++) {
            // Every row whose owner was selected is selected, duplicates included.
            if (owners.contains(tableModel.getValueAt(modelIndex(view), 0))) {
                table.addRowSelectionInterval(view, view);
            }
        }
    }

    /** The row of the model shown in the given row of the view. */
    public int modelIndex(int viewIndex) {
        int[] map = getViewToModel();
        // Indices outside the map pass through unchanged; -1 stays -1.
        return viewIndex >= 0 && viewIndex < map.length ? map[viewIndex] : viewIndex;
    }

    private void clearSortingState() {
        viewToModel = null;
    }

    private int[] getViewToModel() {
        if (viewToModel == null) {
            int rows = tableModel.getRowCount();
            // Boxed so Arrays.sort takes a comparator; that sort is stable.
            Integer[] order = new Integer[rows];
            for (int i = 0; i < rows; i++) {
                order[i] = i;
            }
            // With no keys the map is the model order, total rows included.
            if (!sortingKeys.isEmpty()) {
                Arrays.sort(order, new Comparator<Integer>() {
                    public int compare(Integer r1, Integer r2) {
                        boolean total1 = tableModel.getValueAt(r1, 0) == null;
                        boolean total2 = tableModel.getValueAt(r2, 0) == null;
                        if (total1 || total2) {
                            // Rows without owner go after all others, in model order among
                            // themselves, whatever the direction.
                            return total1 == total2 ? r1.compareTo(r2) : total1 ? 1 : -1;
                        }
                        for (int[] key : sortingKeys) {
                            // Keys on columns the model no longer has are skipped, not removed.
                            if (key[0] >= tableModel.getColumnCount()) {
                                continue;
                            }
                            int result = getComparator(key[0]).compare(tableModel.getValueAt(r1, key[0]),
                                    tableModel.getValueAt(r2, key[0]));
                            if (result != 0) {
                                // Descending negates the result, so nulls come last there.
                                return key[1] == DESCENDING ? -result : result;
                            }
                        }
                        // Rows equal on every key keep model order.
                        return r1.compareTo(r2);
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

    // TableModel

    public int getRowCount() {
        // The view has exactly the model's rows; sorting hides none.
        return tableModel.getRowCount();
    }

    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return tableModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Columns are never reordered here, only rows, so column data passes straight through.
        return tableModel.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // The row is a view row and is mapped to the model; the column passes through.
        return tableModel.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        return tableModel.getValueAt(modelIndex(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        tableModel.setValueAt(value, modelIndex(row), column);
    }
}
