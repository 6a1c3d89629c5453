/*
 * Builds its table model from the callback. The callback supplies each item's name, level and
 * optional custom text, and it receives any level edited in the table. Whether the third column
 * exists is asked of the callback every time the column count is read. Because rows can be sorted,
 * view row and column indices are converted to model indices before they are used on the item
 * list.
 */
package com.syratec.cc.ui.common;

import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.ui.tables.Five9Table;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A table of a user's items with a level each (e.g. the user's skills and skill levels): the name
 * column, the editable level column and, where the callback wants it, a column of its own.
 */
public class UserLevelTable<T> extends Five9Table {

    /** What the table shows of an item, and where a changed level goes. */
    public interface Callback<T> {

        String getItemName(T item);

        Long getLevel(T item);

        void setLevel(T item, Long level);

        /** The text of the callback's own column for the item. */
        String getCustomValue(T item);

        boolean showCustomColumn();

        String getCustomColumnName();
    }

    private static final int COLUMN_NAME = 0;
    private static final int COLUMN_LEVEL = 1;
    private static final int COLUMN_CUSTOM = 2;

    private final Callback<T> callback;
    private final Model model = new Model();

    public UserLevelTable(String itemsColumnName, String iconPath, Callback<T> callback) {
        this.callback = callback;
        // Assigned before setModel, because setModel builds the columns, and building them reads
        // the column names and, through the callback, the column count.
        this.itemsColumnName = itemsColumnName;
        setModel(model);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // With no path the icon is null, and the name cells show no icon. Every row shares the
        // same icon.
        final Icon icon = iconPath == null ? null : CCImageCache.getSingleton().getIcon(iconPath);
        // Right after setModel no column has been moved yet, so column 0 of the column model is
        // the name column.
        getColumnModel().getColumn(COLUMN_NAME).setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                label.setIcon(icon);
                return label;
            }
        });
        setAutoCreateRowSorter(true);
    }

    private final String itemsColumnName;

    /** Shows these items (the table keeps its own list of them). */
    public void setData(Collection<T> items) {
        // The items are copied, so later changes to the caller's collection do not alter the rows.
        model.items = new ArrayList<T>(items);
        model.fireTableDataChanged();
    }

    /** All items shown. */
    public List<T> getItems() {
        // A read-only view of the current list. After the next setData it still shows the old
        // list, because setData installs a new one.
        return Collections.unmodifiableList(model.items);
    }

    /** The selected items. */
    public Collection<T> getSelectedItems() {
        List<T> result = new ArrayList<T>();
        for (int row : getSelectedRows()) {
            // Sorting reorders the view, e.g. view row 0 may be model row 3, so the index is
            // converted before the list is read.
            result.add(model.items.get(convertRowIndexToModel(row)));
        }
        return result;
    }

    /**
     * Shows the column's values again (the column as it stands in the view); may be called from
     * any thread.
     */
    public void updateColumnData(final int viewColumn) {
        // Off the event thread the call posts itself to that thread and returns at once, so the
        // cell events are always fired there.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateColumnData(viewColumn);
                }
            });
            return;
        }
        // The index is checked against the view's column count. Nothing is fired when there are no
        // rows.
        if (viewColumn < 0 || viewColumn >= getColumnCount() || model.items.isEmpty()) {
            return;
        }
        int modelColumn = convertColumnIndexToModel(viewColumn);
        for (int row = 0; row < model.items.size(); row++) {
            model.fireTableCellUpdated(row, modelColumn);
        }
    }

    private final class Model extends AbstractTableModel {

        private List<T> items = new ArrayList<T>();

        public int getRowCount() {
            return items.size();
        }

        public int getColumnCount() {
            // The custom column is added only when the callback asks for it, which gives 3 columns
            // instead of 2.
            return callback.showCustomColumn() ? 3 : 2;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case COLUMN_NAME:
                    return itemsColumnName;
                case COLUMN_LEVEL:
                    return Strings.TEXT_LEVEL;
                default:
                    return callback.getCustomColumnName();
            }
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // Declaring Long lets the number editor return a Long and lets the sorter order levels
            // by value rather than as text.
            return column == COLUMN_LEVEL ? Long.class : String.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column == COLUMN_LEVEL;
        }

        public Object getValueAt(int row, int column) {
            T item = items.get(row);
            switch (column) {
                case COLUMN_NAME:
                    return callback.getItemName(item);
                case COLUMN_LEVEL:
                    return callback.getLevel(item);
                case COLUMN_CUSTOM:
                    return callback.getCustomValue(item);
                default:
                    return null;
            }
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // Only edits to the level column are passed on, and an empty (null) value is ignored.
            if (column != COLUMN_LEVEL || value == null) {
                return;
            }
            // Any number the editor returns is passed to the callback as a long. The cell is then
            // repainted with the level the callback now reports.
            callback.setLevel(items.get(row), ((Number) value).longValue());
            fireTableCellUpdated(row, column);
        }
    }
}
