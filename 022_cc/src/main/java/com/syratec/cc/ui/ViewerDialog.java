/*
 * A non-modal window that shows a copy of the given items in a read-only table. Each row is one
 * item, and each column's renderer draws its own part of that item. Columns may have a preferred
 * width, and a close button disposes the window. The constructor only stores the data; nothing is
 * laid out until a subclass calls init().
 */
package com.syratec.cc.ui;

import com.syratec.ui.EscapeDialog;
import com.syratec.ui.tables.ColumnDescription;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

/** Shows items in a table, a column for each description. */
public class ViewerDialog<T> extends EscapeDialog {

    private final List<T> items;
    private final ColumnDescription<T>[] columns;
    private final int[] widths;
    private final Frame parent;

    /** Stores the items; the subclass calls {@link #init()} to build the window. */
    public ViewerDialog(Collection<T> items, ColumnDescription<T>[] columns, int[] widths, Frame parent, String title) {
        super(parent, title);
        // The items are copied, so later changes to the caller's collection do not show in the
        // table.
        this.items = new ArrayList<T>(items);
        this.columns = columns;
        this.widths = widths;
        this.parent = parent;
        setModal(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /** Builds the table of the items, with a close button below it. */
    protected void init() {
        JTable table = new JTable(new AbstractTableModel() {
            public int getRowCount() {
                return ViewerDialog.this.items.size();
            }

            public int getColumnCount() {
                return ViewerDialog.this.columns.length;
            }

            @Override
            public String getColumnName(int column) {
                return ViewerDialog.this.columns[column].getTitle();
            }

            public Object getValueAt(int row, int column) {
                // The whole item is the cell value for every column; the column's renderer, set
                // below, picks what to show from it.
                return ViewerDialog.this.items.get(row);
            }
        });
        for (int i = 0; i < columns.length; i++) {
            table.getColumnModel().getColumn(i).setCellRenderer(columns[i].getCellRenderer());
            // Widths are optional: with null or a shorter array, such as two widths for three
            // columns, the third column keeps the table's default width.
            if (widths != null && i < widths.length) {
                table.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
            }
        }
        JButton close = new JButton(com.syratec.constants.client.UIConstants.BUTTON_CLOSE);
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(close);
        JPanel content = new JPanel(new BorderLayout(7, 7));
        content.setBorder(new EmptyBorder(7, 7, 7, 7));
        content.add(new JScrollPane(table), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        // pack sizes the window to the table's preferred size before it is centred on the parent.
        pack();
        setLocationRelativeTo(parent);
    }
}
