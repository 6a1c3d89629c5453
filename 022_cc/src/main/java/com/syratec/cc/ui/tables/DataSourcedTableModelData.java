package com.syratec.cc.ui.tables;

import com.syratec.inf.interfaces.UserFormatter;
import com.syratec.ui.tables.BaseListTableModelData;
import com.syratec.util.ValueTranslator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

/**
 * Table data taking its rows from a data source, again each time the source changes; the row
 * selected before stays selected (rows are told apart by the id the translator gives).
 */
public abstract class DataSourcedTableModelData<T> extends BaseListTableModelData<T> {

    private final TableDataSource<T> dataSource;
    private final ValueTranslator<T, Object> idTranslator;
    /** Held here: the data source holds it only weakly. */
    private final Runnable listener = new Runnable() {
        public void run() {
            updateValues();
        }
    };

    protected DataSourcedTableModelData(TableDataSource<T> dataSource) {
        // Without an id translator the selection is not restored after an update.
        this(dataSource, null);
    }

    protected DataSourcedTableModelData(TableDataSource<T> dataSource, ValueTranslator<T, Object> idTranslator) {
        this.dataSource = dataSource;
        this.idTranslator = idTranslator;
        // The source gets only a weak reference, so once this model is unreachable its listener
        // can be collected and updates stop.
        dataSource.addListener(new WeakReference<Runnable>(listener));
        // First load, inside the constructor: subclass fields are still unset when it runs.
        updateValues(dataSource.getValues());
    }

    protected UserFormatter getUserFormatter() {
        return dataSource.getUserFormatter();
    }

    protected TableDataSource<T> getDataSource() {
        return dataSource;
    }

    /** Takes the rows of the data source again. */
    public void updateValues() {
        JTable table = getTable();
        // Ids are taken before the rows are replaced, because afterwards the same row index may
        // hold another value.
        List<Object> selected = new ArrayList<Object>();
        if (table != null && idTranslator != null) {
            for (int row : table.getSelectedRows()) {
                @SuppressWarnings("unchecked")
                T value = (T) table.getValueAt(row, 0);
                selected.add(idTranslator.translate(value));
            }
        }
        updateValues(dataSource.getValues());
        if (table != null && idTranslator != null && !selected.isEmpty()) {
            for (int row = 0; row < table.getRowCount(); row++) {
                @SuppressWarnings("unchecked")
                T value = (T) table.getValueAt(row, 0);
                // A linear search per row: rows times selected ids comparisons.
                if (selected.contains(idTranslator.translate(value))) {
                    table.addRowSelectionInterval(row, row);
                }
            }
        }
    }
}
