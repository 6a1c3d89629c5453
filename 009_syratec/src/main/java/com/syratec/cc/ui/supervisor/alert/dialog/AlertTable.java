/*
 * Single-selection table over the dialog model's filtered table model. It hands its selection
 * model to the dialog model, so row selection drives the model's selected row. It also scrolls to
 * the new row when the model reports a created alert. Every cell holds a whole AlertClass, and
 * editors and renderers come from the model's column descriptions.
 */
package com.syratec.cc.ui.supervisor.alert.dialog;

import com.syratec.cc.ui.supervisor.alert.AlertClass;
import com.syratec.ui.tables.Five9Table;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AlertTable extends Five9Table {
  private final IAlertDialogModel model;

  /**
   * Preferred widths by column position; columns past the array keep their default width.
   */
  private static final int[] COLUMN_WIDTHS = new int[] {200, 50, 20, 30, 20, 40, 40, 25};

  public AlertTable(IAlertDialogModel model) {
    super(model.getTableModel());
    this.model = model;
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Attaching the selection model also selects the first row when alert classes exist.
    model.setListSelectionModel(getSelectionModel());

    AlertDialogModelListener listener = new AlertDialogModelAdapter() {
      @Override
      public void onAlertCreated(int index) {
        doTableCellVisible(index, 0);
      }
    };
    model.addAlertDialogModelListener(listener);

    TableColumnModel cm = getColumnModel();

    for (int i = 0; i < cm.getColumnCount(); i++) {
      TableColumn col = cm.getColumn(i);
      if (COLUMN_WIDTHS != null && i < COLUMN_WIDTHS.length) {
        col.setPreferredWidth(COLUMN_WIDTHS[i]);
      }
    }
  }

  @Override
  public TableCellEditor getCellEditor(int row, int column) {
    // N.B. !!! Add check for the fact that the same object is used as a
    // model for each column
    AlertClass alerClass = (AlertClass) getValueAt(row, column);
    // Views may reorder columns, so the view column is converted to a model column before looking
    // up its description.
    int index = convertColumnIndexToModel(column);
    return model.getColumnDescription(index).getCellEditor(alerClass);
  }

  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    int index = convertColumnIndexToModel(column);
    return model.getColumnDescription(index).getCellRenderer();
  }

  /**
   * Scrolls only when the table sits in a JViewport. The cell rectangle is shifted by the view
   * position before scrollRectToVisible; for example, a cell at y 400 with the view at y 100 is
   * passed as y 300.
   */
  private void doTableCellVisible(int row, int col) {
    if (!(getParent() instanceof JViewport)) {
      return;
    }
    JViewport viewport = (JViewport) getParent();
    Rectangle rect = getCellRect(row, col, true);
    Point pt = viewport.getViewPosition();
    rect.setLocation(rect.x - pt.x, rect.y - pt.y);
    viewport.scrollRectToVisible(rect);
  }

}
