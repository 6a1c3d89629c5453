package com.syratec.cc.ui;

import com.syratec.inf.interfaces.NamedIdObject;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

/** Shows a named object of a list by its name; the icon set before rendering is kept. */
public class NamedIdObjectCellRenderer<T extends NamedIdObject<?>> extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    @SuppressWarnings("unchecked")
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        // The super call resets the icon for a value that is not an Icon, so the icon is saved
        // here and put back after.
        Icon icon = getIcon();
        // A null value is shown as empty text.
        String name = value == null ? "" : ((T) value).getName();
        super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
        setIcon(icon);
        return this;
    }
}
