/*
 * Table column that shows a preferences entity's color as the cell background and edits it with a
 * color editor that opens on a double-click. Editing never changes the row's entity: the editor
 * copies it as an AlertClass or a ColorCodingRule, sets the chosen color on the copy and returns
 * the copy to the table model. compare always returns 0, so every row ties when sorted by this
 * column.
 */
package com.syratec.cc.ui.supervisor.column;

import com.syratec.cc.ui.supervisor.PreferencesEntity;
import com.syratec.cc.ui.supervisor.alert.AlertClass;
import com.syratec.cc.ui.supervisor.colorcoding.ColorCodingRule;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.ui.tables.BaseColumnDescription;
import com.syratec.ui.tables.ColorCellEditor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

public class ColumnColor<T extends PreferencesEntity> extends BaseColumnDescription<T> {

  public ColumnColor() {
    super(UIConstants.ALERT_TABLE_HEADER_COLOR,
        new PreferencesColorCellRenderer(),
        new PreferencesColorCellEditor());
  }

  @Override
  public int compare(T o1, T o2) {
    return 0;
  }

  private static class PreferencesColorCellEditor extends ColorCellEditor {

    /**
     * The entity being edited, kept so that getCellEditorValue can copy it.
     */
    private PreferencesEntity value;

    public PreferencesColorCellEditor() {
      setClickCountToStart(2);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
        int row, int column) {
      this.value = (PreferencesEntity) value;
      // The parent color editor receives the entity's color rather than the entity itself.
      return super.getTableCellEditorComponent(table, this.value.getColor(), isSelected, row,
          column);
    }
    
    @Override
    public Object getCellEditorValue() {
      Color color = (Color) super.getCellEditorValue();
      // Any value that is not an AlertClass must be a ColorCodingRule, or this cast throws
      // ClassCastException.
      PreferencesEntity updated = value instanceof AlertClass ? 
          AlertClass.createAlertClass((AlertClass)value) : 
          ColorCodingRule.createColorCodingRule((ColorCodingRule)value);
      updated.setColor(color);
      return updated;
    }

  }

  private static class PreferencesColorCellRenderer extends DefaultTableCellRenderer {
    private Border unselectedBorder = null;
    private Border selectedBorder = null;
    /**
     * Selection flag from the latest getTableCellRendererComponent call, which setValue reads
     * during that same call.
     */
    private boolean selected;

    @Override
    protected void setValue(Object value) {
      PreferencesEntity obj = (PreferencesEntity)value;
      this.setBackground(obj.getColor());
      // A matte border of 2 pixels top and bottom and 5 pixels at each side, in the table's
      // selection or background color, frames the swatch.
      this.setBorder(selected ? selectedBorder : unselectedBorder);
      // The text is cleared so that only the background color shows.
      this.setText("");
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object data, boolean selected,
        boolean hasFocus, int row, int col) {
      this.selected = selected;
      // Borders need the table's colors, so they are built on the first render and then reused for
      // every later render.
      if (selectedBorder == null) {
        selectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getSelectionBackground());
      }
      if (unselectedBorder == null) {
        unselectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getBackground());
      }
      return super.getTableCellRendererComponent(table, data, selected, hasFocus, row, col);
    }
  }

}
