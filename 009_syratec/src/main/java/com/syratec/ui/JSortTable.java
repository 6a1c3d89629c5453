package com.syratec.ui;

import com.syratec.ui.tables.Five9Table;

import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * A table the user sorts by clicking the column headers; the rows stay sorted when the model
 * changes.
 */
public class JSortTable extends Five9Table {

    private static final long serialVersionUID = 1L;

    public JSortTable(TableModel model) {
        super(model);
        TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(model);
        // Without this the rows keep their old order after a model update until the next header
        // click.
        sorter.setSortsOnUpdates(true);
        setRowSorter(sorter);
    }
}
