/*
 * Abstract Swing table model that shows customer values supplied by a Callback, with one column
 * per CRM field and each cell rendered through a per-field Formatter. The constructor registers a
 * listener on the callback, runs setup and a first value load, applies the callback's selected id,
 * and installs a double-click handler that sends the clicked row's record back through
 * setSelectedRecord. Callback notifications then drive three paths: field changes rerun setup,
 * value changes reload rows while keeping the selection by id, and selection changes select and
 * scroll to the matching row. Row values are read back from column 0 and cast to TValue, and the
 * formatters map is shared between column creation and cell translation.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.datatype.common.formatter.DateTimeFormatterVisitor;
import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.ui.ViewedCRMField;
import com.syratec.inf.interfaces.CRMFieldViewType;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.ui.tables.BaseEasyTableModelData;
import com.syratec.ui.tables.ColumnedTableSorter;
import com.syratec.ui.tables.DefaultColumnDescription;
import com.syratec.util.Logger;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.ArrayUtils;

abstract public class CustomersModelData<TValue> extends BaseEasyTableModelData<TValue> {
    private static final Logger LOG = new Logger(CustomersModelData.class);

    protected static final int DEFAULT_COLUMN_WIDTH = 100;

    /**
     * Notifications the callback sends to this model; CallbackListenerImpl maps them to setup,
     * value reload and selection update.
     */
    public interface CallbackListener {
        void crmFieldsChanged();

        void valuesChanged();

        void valueSelected();
    }

    /**
     * Source of fields, rows, ids and records for the table; the model pulls from it and pushes
     * double-click choices back through setSelectedRecord.
     */
    public interface Callback<TValue> {
        void addListener(CallbackListener listener);

        Collection<ViewedCRMField> getCRMFields();

        Collection<TValue> getValues();

        Object getSelectedId();

        void setSelectedRecord(CRMRecordValue record);

        CRMRecordValue getRecord(TValue value);

        Object getId(TValue value);
    }

    private final Callback<TValue> callback;
    /**
     * Formatter per CRM field name, filled by addFieldColumn and read by CRMFieldColumn.translate
     * for every cell.
     */
    private final Map<String, Formatter> formatters = new HashMap<String, Formatter>();
    /**
     * Field names placed first by addFirstFieldColumns and skipped by addLastFieldColumns, so
     * calling both covers each field exactly once.
     */
    private static final String[] firstFieldNames = new String[]{"first_name", "last_name", "company"};
    private final PhoneUtils.NumberFormat nf;

    public CustomersModelData(JTable table, final Callback<TValue> callback, PhoneUtils.NumberFormat nf) {
        this.callback = callback;
        this.nf = nf;
        callback.addListener(new CallbackListenerImpl());
        // Setup and the first value load must come before updateSelection, because the selected id
        // is matched against rows already in the table.
        doSetup(table);
        updateSelection();
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    // Only a left double click with a selected row reaches the callback; a row of
                    // -1 means nothing is selected.
                    if (e.getClickCount() == 2) {
                        int row = table.getSelectedRow();
                        if (row != -1) {
                            callback.setSelectedRecord(callback.getRecord((TValue) table.getValueAt(row, 0)));
                        }
                    }
                }
            }
        });
    }


    protected void addFieldColumns() {
        for (ViewedCRMField field : callback.getCRMFields()) {
            addFieldColumn(field);
        }
    }

    /**
     * Columns keep the order of callback.getCRMFields, not of firstFieldNames; e.g. fields
     * company, phone, first_name give company then first_name here, and phone from
     * addLastFieldColumns.
     */
    protected void addFirstFieldColumns() {
        for (ViewedCRMField field : callback.getCRMFields()) {
            if (ArrayUtils.contains(firstFieldNames, field.getName())) {
                addFieldColumn(field);
            }
        }
    }


    protected void addLastFieldColumns() {
        for (ViewedCRMField field : callback.getCRMFields()) {
            if (!ArrayUtils.contains(firstFieldNames, field.getName())) {
                addFieldColumn(field);
            }
        }
    }

    private void doSetup(JTable table) {
        setup(table, new ColumnedTableSorter<TValue>());
        updateValues();
    }

    private void addFieldColumn(ViewedCRMField field) {
        formatters.put(field.getName(), FormatterFactory.create(field.getDataType(), field.getRestrictions(),
                TimeZone.getDefault(), DateTimeFormatterVisitor.getInstance(), nf));
        // LONG view-type fields get twice the default width, 200 instead of 100.
        int width = field.getViewType() == CRMFieldViewType.LONG ? 2 * DEFAULT_COLUMN_WIDTH : DEFAULT_COLUMN_WIDTH;
        addColumn(width, new CRMFieldColumn(field));
    }

    private void updateValues() {
        LOG.entering("updateValues");
        JTable table = getTable();
        // Selected rows are remembered as ids before the reload, because row indices can change
        // once the new values replace the old ones.
        Object[] selectedIds = null;
        {
            int[] rows = table.getSelectedRows();
            if (rows.length != 0) {
                selectedIds = new Object[rows.length];
                for (int i = 0; i < rows.length; i++) {
                    selectedIds[i] = callback.getId((TValue) table.getValueAt(rows[i], 0));
                }
            }
        }

        updateValues(callback.getValues());

        // Every remembered id is searched in every row and each match is added to the selection,
        // so rows that vanished are dropped and duplicate ids select all their rows.
        if (selectedIds != null) {
            for (Object selectedId : selectedIds) {
                if (selectedId != null) {
                    for (int i = 0; i < table.getRowCount(); i++) {
                        Object id = callback.getId((TValue) table.getValueAt(i, 0));
                        if (selectedId.equals(id)) {
                            table.getSelectionModel().addSelectionInterval(i, i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the first row whose id equals the callback's selected id is selected and scrolled into
     * view; with no match the current selection stays, and a null id clears it.
     */
    private void updateSelection() {
        LOG.entering("updateSelection");
        JTable table = getTable();
        Object selectedId = callback.getSelectedId();
        if (selectedId != null) {
            for (int i = 0; i < table.getRowCount(); i++) {
                Object id = callback.getId((TValue) table.getValueAt(i, 0));
                if (selectedId.equals(id)) {
                    table.getSelectionModel().setSelectionInterval(i, i);
                    table.scrollRectToVisible(table.getCellRect(i, 0, true));
                    return;
                }
            }
        } else {
            table.getSelectionModel().clearSelection();
        }
    }

    private class CallbackListenerImpl implements CallbackListener {
        public void crmFieldsChanged() {
            LOG.entering("crmFieldsChanged");
            doSetup(getTable());
        }

        public void valuesChanged() {
            LOG.entering("valuesChanged");
            updateValues();
        }

        public void valueSelected() {
            LOG.entering("valueSelected");
            updateSelection();
        }
    }

    private class CRMFieldColumn extends DefaultColumnDescription<TValue, String> {
        private final ViewedCRMField field;

        public CRMFieldColumn(ViewedCRMField field) {
            super(field.getViewedName());
            this.field = field;
        }

        /**
         * Returns null when the callback has no record; otherwise converts the raw field text
         * through the field's formatter and formats it for display, falling back to the raw text
         * if either step throws.
         */
        public String translate(TValue value) {
            CRMRecordValue record = callback.getRecord(value);
            if (record == null) {
                return null;
            } else {
                String fieldName = field.getName();
                Formatter f = formatters.get(fieldName);
                String dbValue = null;
                try {
                    Object typedValue = f.convertFromDB(record.getField(fieldName));
                    return f.formatToUI(typedValue);
                } catch (Exception e) {
                    dbValue = record.getField(fieldName);
                }
                return dbValue;
            }
        }
    }
}
