/*
 * Supplies the percent column of the alert class table, where each cell holds an AlertClass.
 * Rendering goes through a dispatcher: it shows a checkbox for the percent flag when the class
 * supports percent, and a centred not-available text otherwise. Editing toggles the flag and
 * returns an AlertClass with the new value.
 */
package com.syratec.cc.ui.supervisor.alert.dialog;

import com.syratec.cc.ui.supervisor.alert.AlertClass;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.ui.Strings;
import com.syratec.ui.tables.BaseColumnDescription;
import com.syratec.ui.tables.BooleanCellEditor;
import com.syratec.ui.tables.BooleanTableCellRenderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ColumnPercent extends BaseColumnDescription<AlertClass> {
	public ColumnPercent() {
		super(UIConstants.ALERT_TABLE_HEADER_PERCENT, new TableCellRendererImpl(), new PercentCellEditor());
	}
	
	@Override
	public int compare(AlertClass o1, AlertClass o2) {
		// All rows compare equal, so this column imposes no order.
		return 0;
	}

	private static class PercentCellEditor extends BooleanCellEditor {
		private AlertClass value;
	
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			this.value = (AlertClass)value;
			// For a class without percent support no editor component is returned; otherwise the
			// checkbox starts from the current percent flag.
			return !this.value.isPercentSupported() ? null : super.getTableCellEditorComponent(table, this.value.isPercent(), isSelected, row, column);
		}
	
		@Override
		public Object getCellEditorValue() {
			boolean selected = (Boolean)super.getCellEditorValue();
			AlertClass updated = AlertClass.createAlertClass(value);
			updated.setPercentFlag(selected);
			return updated;
		}
	}
	
	private static class PercentCellRenderer extends BooleanTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			return super.getTableCellRendererComponent(table, ((AlertClass)value).isPercent(), isSelected, hasFocus, row, column);
		}
	}

	private static class PercentNACellRenderer extends DefaultTableCellRenderer {
		@Override
		protected void setValue(Object value) {
			setHorizontalAlignment(SwingConstants.CENTER);
			// The cell value is ignored, and every cell given to this renderer shows the same
			// not-available text.
			setText(Strings.TITLE_NOT_AVAILABLE);
		}
	}
	
	private static class TableCellRendererImpl implements TableCellRenderer {
		/**
		 * Both renderers are created once per dispatcher and reused for every cell.
		 */
		private final TableCellRenderer cellRenderer = new PercentCellRenderer(); 
		private final TableCellRenderer cellNARenderer = new PercentNACellRenderer();

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			AlertClass aClass = (AlertClass)value;
			// A null cell also falls to the not-available renderer, so PercentCellRenderer only
			// ever receives a non-null AlertClass.
			TableCellRenderer renderer = aClass != null && aClass.isPercentSupported() ? cellRenderer : cellNARenderer;
			return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
}
