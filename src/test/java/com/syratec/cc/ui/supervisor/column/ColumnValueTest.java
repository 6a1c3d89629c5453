package com.syratec.cc.ui.supervisor.column;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.cc.ui.supervisor.colorcoding.ColorCodingRule;
import com.syratec.cc.ui.supervisor.gauge.GaugesManager;

import java.text.NumberFormat;

import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import org.junit.jupiter.api.Test;

/**
 * The value column of the alert and color-coding tables: what the user types in a value cell
 * becomes the rule's value.
 */
class ColumnValueTest {

    /** A call-charge value of 1.50 keeps its cents, as fractional values of every number cell do. */
    @Test
    void fractionalValueKeepsItsFraction() {
        ColorCodingRule rule = ColorCodingRule.createColorCodingRule(
                GaugesManager.getInstance().getGauge("agent/stats/totalCallCharges"));
        TableCellEditor editor = new ColumnValue<ColorCodingRule>().getCellEditor(rule);
        JFormattedTextField field = (JFormattedTextField) editor.getTableCellEditorComponent(new JTable(), rule, true, 0, 0);
        field.setText(NumberFormat.getCurrencyInstance().format(1.5));

        assertTrue(editor.stopCellEditing());
        assertEquals(1.5, ((Number) ((ColorCodingRule) editor.getCellEditorValue()).getValue()).doubleValue());
    }
}
