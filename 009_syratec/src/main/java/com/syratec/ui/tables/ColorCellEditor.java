/*
 * Edits a color cell by returning a button filled with the current color; pressing it opens a
 * modal JColorChooser seeded with that color. The choice either stops editing with the new color
 * or cancels it. The color field carries the value between getTableCellEditorComponent, which sets
 * it, and getCellEditorValue, which reads it.
 */
package com.syratec.ui.tables;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/** Edits a color cell: the cell turns into a button that opens a color chooser. */
public class ColorCellEditor extends AbstractCellEditor implements TableCellEditor {

    private static final long serialVersionUID = 1L;

    private final JButton button = new JButton();
    private Color color;
    /**
     * Clicks needed before a mouse event starts editing; one by default.
     */
    private int clickCountToStart = 1;

    public ColorCellEditor() {
        button.setBorderPainted(false);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color chosen = JColorChooser.showDialog(button, null, color);
                if (chosen != null) {
                    color = chosen;
                    fireEditingStopped();
                } else {
                    // Closing the chooser without a choice returns null, so editing is cancelled
                    // and the table keeps the old value.
                    fireEditingCanceled();
                }
            }
        });
    }

    public void setClickCountToStart(int count) {
        clickCountToStart = count;
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        return !(e instanceof MouseEvent) || ((MouseEvent) e).getClickCount() >= clickCountToStart;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        color = (Color) value;
        button.setBackground(color);
        return button;
    }

    public Object getCellEditorValue() {
        return color;
    }
}
