/*
 * Shows each list item as the string its getter derives from it, leaving colours, selection and
 * focus to the default list renderer.
 */
package com.syratec.ui.tables;

import com.syratec.util.Getter;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** Renders a list item as the text its getter gives. */
public class BaseStringListCellRenderer<T> extends DefaultListCellRenderer {

    private final Getter<T, String> getter;

    public BaseStringListCellRenderer(Getter<T, String> getter) {
        this.getter = getter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        // A null item is never passed to the getter, and a null text from the getter is shown as
        // an empty string.
        Object text = value == null ? "" : getter.get((T) value);
        return super.getListCellRendererComponent(list, text == null ? "" : text, index, isSelected, cellHasFocus);
    }
}
