package com.syratec.ui.tables;

import java.awt.Component;
import java.awt.Toolkit;
import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Edits a cell with a formatted field: the value is the one the formatter reads from the text;
 * a text it cannot read keeps the cell in editing (with a beep).
 */
public class FormatterCellEditor extends DefaultCellEditor {

    private static final long serialVersionUID = 1L;

    private final JFormattedTextField field;

    public FormatterCellEditor(JFormattedTextField.AbstractFormatter formatter) {
        super(new JFormattedTextField(formatter));
        field = (JFormattedTextField) getComponent();
        field.setHorizontalAlignment(SwingConstants.RIGHT);
        // PERSIST keeps the typed text when focus leaves, so stopCellEditing can still commit or
        // refuse it.
        field.setFocusLostBehavior(JFormattedTextField.PERSIST);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // The parent sets only the text. setValue lets the formatter show the value.
        field.setValue(value);
        return component;
    }

    @Override
    public Object getCellEditorValue() {
        return field.getValue();
    }

    @Override
    public boolean stopCellEditing() {
        try {
            field.commitEdit();
        } catch (ParseException e) {
            Toolkit.getDefaultToolkit().beep();
            // Returning false keeps the editor open with the unreadable text.
            return false;
        }
        return super.stopCellEditing();
    }
}
