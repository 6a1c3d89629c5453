/*
 * Gathers column descriptions and their widths from the subclass's createColumns() into two
 * parallel lists. It passes the widths to the inherited setup, then gives each table column the
 * editor its description returns. The column count and the descriptions come from the same list as
 * the widths.
 */
package com.syratec.ui.tables;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * List table data whose columns are added, with their widths, in createColumns(). Each setup()
 * builds the columns again.
 */
public abstract class BaseEasyTableModelData<T> extends BaseListTableModelData<T> {

    private final List<ColumnDescription<T>> columns = new ArrayList<ColumnDescription<T>>();
    private final List<Integer> widths = new ArrayList<Integer>();

    /** Adds the columns of the table by addColumn(). */
    protected abstract void createColumns();

    protected void addColumn(int width, ColumnDescription<T> column) {
        widths.add(width);
        columns.add(column);
    }

    public void setup(JTable table, ColumnedTableSorter tableSorter) {
        // Clearing first keeps repeated setup() calls from adding every column twice; the lists
        // stay the same length because addColumn is their only writer.
        columns.clear();
        widths.clear();
        createColumns();
        int[] columnWidth = new int[widths.size()];
        for (int i = 0; i < columnWidth.length; i++) {
            columnWidth[i] = widths.get(i);
        }
        setup(table, columnWidth, tableSorter);
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            // The description is looked up by model index, so the right editor is found even when
            // the view shows columns in another order; null is passed as the row value.
            TableCellEditor editor = columns.get(column.getModelIndex()).getCellEditor(null);
            if (editor != null) {
                column.setCellEditor(editor);
            }
        }
    }

    public int getColumnCount() {
        return columns.size();
    }

    public ColumnDescription<T> createColumnDescription(int columnIndex) {
        return columns.get(columnIndex);
    }
}
