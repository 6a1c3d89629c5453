/*
 * Table column for an entity's comparison type. The renderer shows the translated name, and the
 * editor is a combo box, opened on a double-click, that lists only the comparison types that fit
 * the entity's value type. One editor is built per ValueType and cached in a map, so all rows of
 * the same value type share one combo box. Editing returns a copy of the row's entity carrying the
 * chosen comparison type and leaves the original untouched.
 */
package com.syratec.cc.ui.supervisor.column;

import com.syratec.cc.ui.common.ValueType;
import com.syratec.cc.ui.supervisor.PreferencesEntity;
import com.syratec.cc.ui.supervisor.Translator;
import com.syratec.cc.ui.supervisor.alert.AlertClass;
import com.syratec.cc.ui.supervisor.alert.ComparisonType;
import com.syratec.cc.ui.supervisor.alert.ComparisonTypeVisitor;
import com.syratec.cc.ui.supervisor.colorcoding.ColorCodingRule;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.ui.UIUtils;
import com.syratec.ui.tables.BaseColumnDescription;
import com.syratec.util.Getter;

import java.awt.Component;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

public class ColumnComparison<T extends PreferencesEntity> extends
    BaseColumnDescription<T> {

  /**
   * Editors keyed by value type; getCellEditor fills this on demand, and nothing here ever removes
   * an entry.
   */
  private final Map<ValueType, TableCellEditor> cellEditors =
      new HashMap<ValueType, TableCellEditor>();

  public ColumnComparison() {
    super(UIConstants.ALERT_TABLE_HEADER_COMPARISON,
        new ComparisonCellRenderer());
  }

  @Override
  public int compare(T o1, T o2) {
    return 0;
  }

  @Override
  public TableCellEditor getCellEditor(PreferencesEntity aClass) {
    ValueType type = aClass.getValueType();
    // The first row of a given value type builds and stores an editor, and later rows of that type
    // get the same instance.
    if (cellEditors.containsKey(type)) {
      return cellEditors.get(type);
    }
    TableCellEditor cellEditor = new ComparisonCellEditor(createComboBox(type));
    cellEditors.put(type, cellEditor);
    return cellEditor;
  }

  private static String getComparisonTypeTitle(ComparisonType type) {
    return Translator.getInstance().translateComparisonType(type);
  }

  private static JComboBox createComboBox(ValueType type) {
    // The visitor collects the comparison types allowed for this value type, and they become the
    // combo items in the order the visitor returns them.
    ComparisonTypeVisitor visitor = new ComparisonTypeVisitor();
    type.visit(visitor);
    Collection<ComparisonType> types = visitor.getResult();
    JComboBox comboBox = new JComboBox(types.toArray());
    // The items stay ComparisonType objects and the getter only changes their displayed text, so
    // getCellEditorValue can cast the selection to ComparisonType.
    UIUtils.setComboBoxDisplayStringGetter(comboBox,
        new Getter<ComparisonType, String>() {
          @Override
          public String get(ComparisonType type) {
            return getComparisonTypeTitle(type);
          }
        });
    return comboBox;
  }

  private static class ComparisonCellEditor extends DefaultCellEditor {

    private PreferencesEntity value;

    public ComparisonCellEditor(JComboBox comboBox) {
      super(comboBox);
      setClickCountToStart(2);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object obj,
        boolean isSelected, int row, int column) {
      this.value = (PreferencesEntity) obj;
      // The combo opens preselected on the entity's current comparison type.
      return super.getTableCellEditorComponent(table,
          this.value.getComparisonType(), isSelected, row, column);
    }
    
    @Override
    public Object getCellEditorValue() {
      ComparisonType selected = (ComparisonType) super.getCellEditorValue();
      // As with the color column, any value that is not an AlertClass must be a ColorCodingRule
      // for this cast to succeed.
      PreferencesEntity updated = value instanceof AlertClass ?
          AlertClass.createAlertClass((AlertClass)value) :
          ColorCodingRule.createColorCodingRule((ColorCodingRule)value) ;
      updated.setComparisonType(selected);
      return updated;
    }

  }

  private static class ComparisonCellRenderer extends
      DefaultTableCellRenderer {

    @Override
    protected void setValue(Object value) {
      PreferencesEntity obj = (PreferencesEntity) value;
      ComparisonType type = obj.getComparisonType();
      // The renderer uses the same translation as the combo items, so the cell text matches the
      // entry shown in the editor.
      setText(getComparisonTypeTitle(type));
    }
  }

}
