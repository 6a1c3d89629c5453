package com.syratec.cc.ui.supervisor.colorcoding;

import com.syratec.ui.tables.Five9Table;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The table of color coding rules: one rule a row, each column rendered and edited by the column
 * description of the dialog model; a new rule is scrolled into view.
 */
class ColorCodingTable extends Five9Table {

  private static final long serialVersionUID = 1L;

  private final IColorCodingDialogModel model;

  /**
   * Preferred widths of the statistic, comparison, value and color columns.
   */
  private static final int[] COLUMN_WIDTHS = new int[] {200, 50, 40, 25};

  public ColorCodingTable(IColorCodingDialogModel model) {
    super(model.getTableModel());
    this.model = model;
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // After setSelectionMode: the model selects the first row as soon as it gets the selection
    // model.
    model.setListSelectionModel(getSelectionModel());

    model.addColorCodingDialogModelListener(new ColorCodingDialogModelAdapter() {
      @Override
      public void onRuleCreated(int index) {
        // Scrolls the new rule's first cell into view.
        doTableCellVisible(index, 0);
      }
    });

    TableColumnModel cm = getColumnModel();
    for (int i = 0; i < cm.getColumnCount() && i < COLUMN_WIDTHS.length; i++) {
      TableColumn col = cm.getColumn(i);
      col.setPreferredWidth(COLUMN_WIDTHS[i]);
    }
  }

  @Override
  public TableCellEditor getCellEditor(int row, int column) {
    // Every cell holds the whole rule, so each column's editor gets the rule whatever column is
    // edited.
    ColorCodingRule rule = (ColorCodingRule) getValueAt(row, column);
    // The view index is converted to a model index, so a column dragged to another place keeps its
    // own description.
    return model.getColumnDescription(convertColumnIndexToModel(column)).getCellEditor(rule);
  }

  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    return model.getColumnDescription(convertColumnIndexToModel(column)).getCellRenderer();
  }

  private void doTableCellVisible(int row, int col) {
    // Scrolling happens only when the table sits directly in a viewport, as it does inside a
    // scroll pane.
    if (!(getParent() instanceof JViewport)) {
      return;
    }
    JViewport viewport = (JViewport) getParent();
    Rectangle rect = getCellRect(row, col, true);
    Point pt = viewport.getViewPosition();
    // The cell rectangle is in table coordinates; the viewport wants it relative to the view
    // position.
    rect.setLocation(rect.x - pt.x, rect.y - pt.y);
    viewport.scrollRectToVisible(rect);
  }
}
