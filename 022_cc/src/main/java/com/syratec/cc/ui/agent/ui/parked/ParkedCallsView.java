/*
 * Wraps the parked-calls table with single-row selection and a right-click popup on a row. It
 * remembers the last chosen call so it can be reselected after the rows are replaced. The
 * selection listener and the mouse listener both write the selected field, and update reads it
 * back once new rows have been pushed into the model.
 */
package com.syratec.cc.ui.agent.ui.parked;

import com.syratec.cc.ui.agent.model.ParkedCall;
import com.syratec.ui.tables.Five9Table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ParkedCallsView
{
    public ParkedCallsView(JPopupMenu popupMenu)
    {
        table = new Five9Table()
        {
            @Override
            public boolean getScrollableTracksViewportHeight()
            {
                // The table stretches to fill its viewport only while the viewport is taller than
                // the rows; otherwise it keeps its preferred height and scrolls.
                return getParent() instanceof JViewport && 
                        ((JViewport) getParent()).getHeight() > getPreferredSize().height;
            }
        };

        this.popupMenu = popupMenu;

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.addMouseListener(new ParkedCallsMouseListener());
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // The call the user selects last is remembered, so a refresh reselects that one.
                if (getSelected() != null)
                {
                    selected = getSelected();
                }
            }
        });
    }

    public JTable getTable()
    {
        return table;
    }

    public ParkedCall getSelected()
    {
        int row = table.getSelectedRow();
        // The cast relies on the table returning the row's ParkedCall from column 0 rather than
        // its display text.
        return row == -1 ? null : (ParkedCall) table.getValueAt(row, 0);
    }

    public void forceSelection()
    {
        // Selects the first row when rows exist but none is selected; an empty table is left
        // alone.
        if (table.getRowCount() != 0 && table.getSelectedRow() == -1)
        {
            table.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * After new values arrive, reselects the call last selected; if that call is gone, the popup
     * is closed.
     */
    public void update(Collection<ParkedCall> values)
    {
        // Rows are matched with equals, so a refreshed ParkedCall equal to the old one is found
        // even if it is a new instance.
        if (values.contains(selected))
        {
            for (int i = 0; i < table.getRowCount(); ++i)
            {
                if (table.getValueAt(i, 0).equals(selected))
                {
                    // Selecting the row fires the selection listener, which stores this row's
                    // instance in selected.
                    table.setRowSelectionInterval(i, i);
                    return;
                }
            }
        }
        else
        {
            // The call the popup was opened on is gone, so the popup is closed instead of offering
            // actions on it.
            popupMenu.setVisible(false);
        }
    }

    private JTable table;
    private final JPopupMenu popupMenu;
    /**
     * The call last selected; null until the first selection.
     */
    private ParkedCall selected;

    private class ParkedCallsMouseListener extends MouseAdapter
    {
        @Override
        public void mouseClicked(MouseEvent e)
        {
            // Only a single right click opens the popup; a click below the last row gives -1 and
            // is ignored.
            if (e.getClickCount() == 1 && SwingUtilities.isRightMouseButton(e))
            {
                int row = table.rowAtPoint(e.getPoint());
                if (row == -1)
                {
                    return;
                }
                // Right-clicking an unselected row moves the selection there first, so the popup
                // acts on the row under the pointer.
                if (!table.isRowSelected(row))
                {
                    table.setRowSelectionInterval(row, row);
                }
                // Recorded before the popup shows, so update can tell whether this call survives a
                // refresh while the menu is open.
                selected = getSelected();
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }
}
