/*
 * Shows the color-coding dialog model's rules in a Swing table, one row per ColorCodingRule, read
 * live from the model's rule list on each call. Every cell of a row returns the whole rule, and
 * the column description chosen by index decides how that rule is drawn and edited. An edit comes
 * back as a replacement rule, which setValueAt hands to the dialog model before firing a
 * row-updated event so the row repaints.
 */
package com.syratec.cc.ui.supervisor.colorcoding;

import com.syratec.cc.ui.supervisor.column.ColumnColor;
import com.syratec.cc.ui.supervisor.column.ColumnComparison;
import com.syratec.cc.ui.supervisor.column.ColumnStatistics;
import com.syratec.cc.ui.supervisor.column.ColumnValue;
import com.syratec.ui.tables.BaseListTableModelData;
import com.syratec.ui.tables.ColumnDescription;
import com.syratec.ui.tables.ColumnedTableModel;

class ColorCodingTableModel extends ColumnedTableModel<ColorCodingRule> {

  IColorCodingDialogModel model;

  public ColorCodingTableModel(IColorCodingDialogModel model) {
    // The data object reads from the same dialog model that setValueAt writes to, so the table and
    // the dialog share one rule list.
    super(new ColorCodingTableModelData(model));
    this.model = model;
  }

  @Override
  public void setValueAt(Object aValue, int row, int col) {
    // The column index is ignored because the column editors return a whole replacement rule
    // rather than a single field.
    model.setValueAt((ColorCodingRule) aValue, row);
    super.fireTableRowsUpdated(row, row);
  }

  public static class ColorCodingTableModelData extends
      BaseListTableModelData<ColorCodingRule> {

    private final IColorCodingDialogModel model;

    public ColorCodingTableModelData(IColorCodingDialogModel model) {
      this.model = model;
    }

    public int getColumnCount() {
      return COLUMN_COUNT;
    }

    public int getRowCount() {
      // The size is read on every call, so rules added or removed in the model appear once the
      // table is told to refresh.
      return model.getColorCodingRules().size();
    }

    @Override
    public ColorCodingRule getValueAt(int row, int col) {
      return model.getColorCodingRules().get(row);
    }

    public ColumnDescription<ColorCodingRule> createColumnDescription(int i) {
      // Column order is statistics, comparison, value, color; any index outside 0 to 3 throws.
      switch (i) {
        case 0: {
          return new ColumnStatistics();
        }
        case 1: {
          return new ColumnComparison<ColorCodingRule>();
        }
        case 2: {
          return new ColumnValue<ColorCodingRule>();
        }
        case 3: {
          return new ColumnColor<ColorCodingRule>();
        }
        default: {
          throw new IndexOutOfBoundsException("cols count: "
              + COLUMN_COUNT + " index: " + i);
        }
      }
    }

    private static final int COLUMN_COUNT = 4;
  }
}
