/*
 * Table model whose rows are read live from the dialog model's alert-class list, so row numbers
 * are list positions. Every one of the 8 columns gets the whole AlertClass as its cell value, and
 * each column description picks what to show and edit. Edits go back through the dialog model,
 * which replaces the list entry.
 */
package com.syratec.cc.ui.supervisor.alert.dialog;

import com.syratec.cc.ui.supervisor.alert.AlertClass;
import com.syratec.cc.ui.supervisor.column.ColumnColor;
import com.syratec.cc.ui.supervisor.column.ColumnComparison;
import com.syratec.cc.ui.supervisor.column.ColumnGauge;
import com.syratec.cc.ui.supervisor.column.ColumnValue;
import com.syratec.ui.tables.BaseListTableModelData;
import com.syratec.ui.tables.ColumnDescription;
import com.syratec.ui.tables.ColumnedTableModel;

class AlertTableModel extends ColumnedTableModel<AlertClass> {
  private final IAlertDialogModel model;

  public AlertTableModel(IAlertDialogModel model) {
    super(new AlertTableModelData(model));
    this.model = model;
  }

  @Override
  public void setValueAt(Object aValue, int row, int col) {
    // The cell editor returns a new AlertClass, and the dialog model swaps it into the list at
    // this row.
    model.setValueAt((AlertClass) aValue, row);
    fireTableRowsUpdated(row, row);
  }

  private static class AlertTableModelData extends BaseListTableModelData<AlertClass> {
    private final IAlertDialogModel model;
    private static final int COLUMN_COUNT = 8;

    public AlertTableModelData(IAlertDialogModel model) {
      this.model = model;
    }

    public int getColumnCount() {
      return COLUMN_COUNT;
    }

    public int getRowCount() {
      // Read on every call, so each change to the list has to be followed by a matching table
      // event, as AlertDialogModel does.
      return model.getAlertClasses().size();
    }

    @Override
    public AlertClass getValueAt(int row, int col) {
      return model.getAlertClasses().get(row);
    }

    public ColumnDescription<AlertClass> createColumnDescription(int i) {
      // Column order here matches the order of AlertTable's preferred widths.
      switch (i) {
        case 0:
          return new ColumnGauge();
        case 1:
          return new ColumnComparison<AlertClass>();
        case 2:
          return new ColumnValue<AlertClass>();
        case 3:
          return new ColumnPercent();
        case 4:
          return new ColumnColor<AlertClass>();
        case 5:
          return new ColumnAlarm();
        case 6:
          return new ColumnEmail();
        case 7:
          return new ColumnEnabled();
        default:
          // Any index outside 0 to 7 throws.
          throw new IndexOutOfBoundsException("cols count: " + COLUMN_COUNT + " index: " + i);
      }
    }
  }
}
