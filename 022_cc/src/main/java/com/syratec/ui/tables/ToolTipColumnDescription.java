/*
 * Extends the translator-backed column so each cell also carries its shown text as a tool tip,
 * letting long values be read in full. Its own renderer replaces whatever renderer the base class
 * holds.
 */
package com.syratec.ui.tables;

import com.syratec.util.ValueTranslator;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/** A column given by a translator, whose cells show their whole text as a tool tip too. */
public class ToolTipColumnDescription<T, S extends Comparable<? super S>> extends SimpleColumnDescription<T, S> {

    public ToolTipColumnDescription(String title, ValueTranslator<T, S> translator) {
        super(title, translator);
    }

    @Override
    public TableCellRenderer getCellRenderer() {
        return new TranslatedValueRenderer<T, S>(this) {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                           boolean hasFocus, int row, int column) {
                // super calls setValue, which clears any earlier tool tip and sets this cell's
                // text, so getText() below reads the current value.
                Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if (c instanceof JComponent) {
                    // Empty text gives no tool tip instead of a blank one.
                    String text = getText();
                    ((JComponent) c).setToolTipText(text == null || text.isEmpty() ? null : text);
                }
                return c;
            }
        };
    }
}
