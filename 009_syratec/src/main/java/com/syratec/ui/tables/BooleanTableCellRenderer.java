/*
 * Draws a boolean cell with one centered check box reused for every cell, recoloring it and
 * setting its tick on each call before the table paints it.
 */
package com.syratec.ui.tables;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/** Shows a yes/no cell as a check box in its middle (no value: unchecked). */
public class BooleanTableCellRenderer extends JCheckBox implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    public BooleanTableCellRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorderPainted(false);
        setBorder(new EmptyBorder(1, 1, 1, 1));
        // Opaque so the background set on each call is actually painted behind the box.
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        // Only Boolean.TRUE ticks the box; null, FALSE or any other object leaves it clear.
        setSelected(Boolean.TRUE.equals(value));
        return this;
    }
}
