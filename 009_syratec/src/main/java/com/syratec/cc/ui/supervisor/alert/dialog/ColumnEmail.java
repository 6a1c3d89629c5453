/*
 * Supplies the e-mail column of the alert class table. Each cell holds a whole AlertClass: the
 * renderer shows its e-mail text, and a double-click editor edits that text and hands back an
 * AlertClass carrying the new address.
 */
package com.syratec.cc.ui.supervisor.alert.dialog;

import com.syratec.cc.interfaces.EmailFormatter;
import com.syratec.cc.ui.supervisor.alert.AlertClass;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.ui.tables.BaseColumnDescription;
import com.syratec.ui.tables.FormatterCellEditor;
import com.syratec.util.StrUtils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

public class ColumnEmail extends BaseColumnDescription<AlertClass> {
	/**
	 * One editor instance serves every row and keeps the AlertClass passed by the most recent
	 * getTableCellEditorComponent call.
	 */
	private final EmailCellEditor cellEditor = new EmailCellEditor();

	public ColumnEmail() {
		super(UIConstants.ALERT_TABLE_HEADER_EMAIL, new EmailCellRenderer());
	}
	
	@Override
	public int compare(AlertClass o1, AlertClass o2) {
		// Orders rows by the string form of the whole AlertClass, not by the e-mail field.
		return o1.toString().compareTo(o2.toString());
	}

	@Override
	public TableCellEditor getCellEditor(AlertClass value) {
		return cellEditor;
	}
	
	private static class EmailCellEditor extends FormatterCellEditor { 
		private AlertClass value;

		public EmailCellEditor() {
			super(new EmailFormatter());
			((JTextField)getComponent()).setHorizontalAlignment(JTextField.LEFT);
            setClickCountToStart(2);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			this.value = (AlertClass) value;
			// Only the e-mail string goes into the formatted text field; the AlertClass is kept so
			// getCellEditorValue can rebuild a full row value from it.
			return super.getTableCellEditorComponent(table, this.value.getEmail(), isSelected, row, column);
		}
		
		@Override
		public Object getCellEditorValue() {
			String email = (String)super.getCellEditorValue();
			AlertClass updated = AlertClass.createAlertClass(value);
			updated.setEmail(email);
			return updated;
		}
	}

	private static class EmailCellRenderer extends DefaultTableCellRenderer {
		@Override
		protected void setValue(Object value) {
			AlertClass obj = (AlertClass)value;
            String email = obj.getEmail();
            // A blank address gives a null tooltip, so no empty tooltip appears.
            setToolTipText(StrUtils.isBlank(email) ? null : email); 
			setText(email);
		}
	}
}
