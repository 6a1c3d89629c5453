package com.syratec.ui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

/**
 * Reads the rows of a table as texts, column by column, as the table shows them (through its
 * renderers), in the order of the view.
 */
public class TableModelAdapter {

    private final JTable table;

    public TableModelAdapter(JTable table) {
        this.table = table;
    }

    public JTable getTable() {
        return table;
    }

    public int getColumnCount() {
        return table.getColumnCount();
    }

    public String getColumnName(int column) {
        return table.getColumnName(column);
    }

    /**
     * Returns -1 when no column has the name. The match uses equals against the column name, so
     * the argument must be a String to match.
     */
    public int getColumnIndex(Object columnName) {
        for (int i = 0; i < table.getColumnCount(); i++) {
            if (table.getColumnName(i).equals(columnName)) {
                return i;
            }
        }
        return -1;
    }

    /** The text of the cell as the table shows it. */
    public String getText(int row, int column) {
        Object value = table.getValueAt(row, column);
        TableCellRenderer renderer = table.getCellRenderer(row, column);
        // Renders the cell as neither selected nor focused, so the text is the one of a plain
        // cell.
        Component c = renderer.getTableCellRendererComponent(table, value, false, false, row, column);
        if (c instanceof JLabel) {
            return ((JLabel) c).getText();
        }
        if (c instanceof JTextComponent) {
            return ((JTextComponent) c).getText();
        }
        // Renderers that are neither labels nor text components fall back to toString, with "" for
        // null.
        return value == null ? "" : value.toString();
    }
}
