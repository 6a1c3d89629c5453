package com.syratec.ui.tables;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * The table of the client applications: whole rows are selected, the rows are a little higher
 * than by default, and the table fills the height of its scroll pane.
 */
public class Five9Table extends JTable {

    public Five9Table() {
        init();
    }

    public Five9Table(TableModel model) {
        super(model);
        init();
    }

    private void init() {
        setRowSelectionAllowed(true);
        setColumnSelectionAllowed(false);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Rows are at least 18 pixels high; a look and feel with a larger default keeps its own
        // height.
        setRowHeight(Math.max(getRowHeight(), 18));
        setIntercellSpacing(new Dimension(1, 1));
        setFillsViewportHeight(true);
        // Users may reorder columns, so any model code must convert view columns to model columns.
        getTableHeader().setReorderingAllowed(true);
    }
}
