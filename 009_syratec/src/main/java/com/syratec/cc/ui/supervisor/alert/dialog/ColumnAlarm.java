/*
 * Table column for an alert's alarm sound file. The renderer shows the path and uses it as the
 * tooltip. The editor is a file cell editor with a "wav" filter that starts on a double click and
 * returns an edited copy of the AlertClass. The last browsed directory is saved in user
 * preferences each time editing stops and is used as the start directory by the next ColumnAlarm.
 */
package com.syratec.cc.ui.supervisor.alert.dialog;

import com.syratec.cc.ui.Persistency;
import com.syratec.cc.ui.supervisor.alert.AlertClass;
import com.syratec.cc.ui.tables.FileCellEditor;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.ui.JFileFilter;
import com.syratec.ui.tables.BaseColumnDescription;
import com.syratec.util.Logger;

import java.awt.Component;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

public class ColumnAlarm extends BaseColumnDescription<AlertClass> {
  private static final Logger LOG = new Logger(ColumnAlarm.class);

  private static final String CURRENT_DIR_NAME_KEY = "currentDir";

  private final Preferences prefs;
  private final FileCellEditor cellEditor;

  public ColumnAlarm() {
    super(UIConstants.ALERT_TABLE_HEADER_ALARM, new AlarmCellRenderer());

    prefs = Persistency.userNodeForClass(ColumnAlarm.class);

    String[] tooltips = {UIConstants.TOOLTIP_ALERT_SELECT_ALARM,
        UIConstants.TOOLTIP_ALERT_DELETE_ALARM};
    cellEditor = new AlarmCellEditor(new File(getCurrentDirName()), tooltips);
  }


  /**
   * Returns 0, so all rows compare equal by this column.
   */
  @Override
  public int compare(AlertClass o1, AlertClass o2) {
    return 0;
  }

  @Override
  public TableCellEditor getCellEditor(AlertClass aClass) {
    // One editor instance is shared by every row.
    return cellEditor;
  }

  private String getCurrentDirName() {
    // Reads the directory stored by saveCurrentDirName.
    return prefs.get(CURRENT_DIR_NAME_KEY, "");
  }

  private void saveCurrentDirName() {
    prefs.put(CURRENT_DIR_NAME_KEY, cellEditor.getCurrentDir());
  }

  private static class AlarmCellRenderer extends DefaultTableCellRenderer {

    @Override
    protected void setValue(Object value) {
      AlertClass obj = (AlertClass) value;
      String fileName = obj.getAlarm();
      // An empty path gets no tooltip.
      setToolTipText("".equals(fileName) ? null : fileName);
      setText(fileName);
    }
  }

  private class AlarmCellEditor extends FileCellEditor {

    private AlertClass value;

    public AlarmCellEditor(File curDir, String[] tooltips) {
      super(curDir, new JFileFilter("wav"), tooltips);
      // Editing starts only on a double click.
      setClickCountToStart(2);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
        int row, int column) {
      LOG.entering("getTableCellEditorComponent", new Object[] {value});
      // The row's AlertClass is kept for getCellEditorValue, while the file editor gets only its
      // alarm path.
      this.value = (AlertClass) value;
      return super.getTableCellEditorComponent(table, this.value.getAlarm(), isSelected, row,
          column);
    }

    @Override
    public Object getCellEditorValue() {
      LOG.entering("getTableCellEditorComponent", new Object[] {value});
      String alarmFile = (String) super.getCellEditorValue();
      // A copy is returned, so the AlertClass in the list stays unchanged until the table model
      // replaces the row.
      AlertClass updated = AlertClass.createAlertClass(value);
      updated.setAlarm(alarmFile);
      return updated;
    }

    @Override
    public boolean stopCellEditing() {
      LOG.entering("stopCellEditing");

      // The directory is saved before editing is committed.
      saveCurrentDirName();

      return super.stopCellEditing();
    }
  }
}
