package com.syratec.ui;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Lets the user browse the rows of a table: a double click on a row opens (one per window id) a
 * dialog that shows that row as a form. The dialog title is the given title, or the text of the
 * title column of the row when no title is given.
 */
public class TableBrowserAdapter {

    private final Object windowId;
    private final JTable table;
    private final String title;
    private final int titleColumn;
    private final ImageIcon icon;
    private final Object[] multiLineColumns;
    private final Object[] hiddenColumns;
    /**
     * A row of the table's view; -1 until the first double click.
     */
    private int row = -1;

    public TableBrowserAdapter(Object windowId, JTable table, String title, int titleColumn, ImageIcon icon,
                               Object[] multiLineColumns, Object[] hiddenColumns) {
        this.windowId = windowId;
        this.table = table;
        this.title = title;
        this.titleColumn = titleColumn;
        this.icon = icon;
        this.multiLineColumns = multiLineColumns;
        this.hiddenColumns = hiddenColumns;
    }

    /** Starts listening to double clicks on the table. */
    public void install() {
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only left double clicks count. A click below the last row gives -1 and is
                // ignored.
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                    int clicked = table.rowAtPoint(e.getPoint());
                    if (clicked >= 0) {
                        show(clicked);
                    }
                }
            }
        });
    }

    /** The row being shown (of the table's view). */
    protected int getRow() {
        return row;
    }

    protected JTable getTable() {
        return table;
    }

    /** The title of the dialog of the row being shown. */
    protected String getTitle() {
        if (title != null) {
            return title;
        }
        // Read on each call, so it follows the row now shown.
        return new TableModelAdapter(table).getText(row, titleColumn);
    }

    private void show(int clicked) {
        // Set before show, so create and setup both read the clicked row.
        row = clicked;
        WindowSingletonManager.getInstance().show(windowId, new AbstractWindowHandler() {
            @Override
            public Window create() {
                Window owner = SwingUtilities.getWindowAncestor(table);
                // Only a Frame is passed as owner. A table inside a dialog gives a dialog with no
                // owner, which setLocationRelativeTo(null) then centres on the screen.
                return new TableRowDialog(owner instanceof Frame ? (Frame) owner : null,
                        new TableModelAdapter(table), getTitle(), 5, icon, multiLineColumns, hiddenColumns);
            }

            @Override
            public void setup(Window window) {
                TableRowDialog dialog = (TableRowDialog) window;
                // Title and row come from the current fields, so a dialog already open for this
                // window id shows the newly clicked row.
                dialog.setTitle(getTitle());
                dialog.loadRow(row);
                // Packed after loading, so the size fits that row's content.
                dialog.pack();
                dialog.setLocationRelativeTo(window.getOwner());
            }
        });
    }
}
