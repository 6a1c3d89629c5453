/*
 * Supplies the enabled column of the alert class table. Cells hold an AlertClass; a boolean
 * renderer and editor show and toggle its enabled flag, and the editor returns an AlertClass with
 * the new flag set.
 */
package com.syratec.cc.ui.supervisor.alert.dialog;

import com.syratec.cc.ui.supervisor.alert.AlertClass;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.ui.tables.BaseColumnDescription;
import com.syratec.ui.tables.BooleanCellEditor;
import com.syratec.ui.tables.BooleanTableCellRenderer;

import java.awt.Component;

import javax.swing.JTable;

public class ColumnEnabled extends BaseColumnDescription<AlertClass> {
	public ColumnEnabled() {
		super(UIConstants.ALERT_TABLE_HEADER_ENABLE, new EnabledCellRenderer(), new EnabledCellEditor());
	}

	@Override
	public int compare(AlertClass o1, AlertClass o2) {
		// Every pair compares equal, so sorting by this column does not reorder rows.
		return 0;
	}

	private static class EnabledCellEditor extends BooleanCellEditor {
		private AlertClass value;

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			this.value = (AlertClass)value;
			// For a null cell the base editor receives null instead of a flag.
			return super.getTableCellEditorComponent(table, value != null ? this.value.isEnabled() : null, isSelected, row, column);
		}

		@Override
		public Object getCellEditorValue() {
			boolean enabled = (Boolean) super.getCellEditorValue();
			// Builds the result from the AlertClass kept by the last getTableCellEditorComponent
			// call, so that call must come first.
			AlertClass updated = AlertClass.createAlertClass(value);
			updated.setEnabled(enabled);
			return updated;
		}
	}

	private static class EnabledCellRenderer extends BooleanTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			AlertClass alertClass = (AlertClass)value;
			return super.getTableCellRendererComponent(table, alertClass != null ? alertClass.isEnabled() : null, isSelected, hasFocus, row, column);
		}
	}
}
