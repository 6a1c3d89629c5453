/*
 * Keeps the default list look and swaps in only the shown text and the icon.
 */
package com.syratec.cc.ui;

import com.syratec.inf.interfaces.NamedIdObject;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

/** Shows a named object by its name, with the icon. */
public class NamedObjectCellRenderer extends DefaultListCellRenderer {

    private final ImageIcon icon;

    public NamedObjectCellRenderer(ImageIcon icon) {
        this.icon = icon;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
        // Values that are not named objects are shown as they are.
        Object shown = value instanceof NamedIdObject ? ((NamedIdObject<?>) value).getName() : value;
        super.getListCellRendererComponent(list, shown, index, selected, focus);
        // A null value, such as an empty combo selection, gets no icon.
        setIcon(value == null ? null : icon);
        return this;
    }
}
