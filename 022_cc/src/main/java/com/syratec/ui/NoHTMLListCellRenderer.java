package com.syratec.ui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

/**
 * A list renderer that shows text as it is: a value that starts like HTML is not rendered as HTML
 * (user given names must show literally). Given an icon, every item has it.
 */
public class NoHTMLListCellRenderer extends DefaultListCellRenderer {

    private final Icon icon;

    public NoHTMLListCellRenderer() {
        this(null);
    }

    public NoHTMLListCellRenderer(Icon icon) {
        this.icon = icon;
        // Swing's HTML support looks for this client property; with it, text starting with
        // "<html>" shows literally.
        putClientProperty("html.disable", Boolean.TRUE);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // The same component renders every cell, so the property is set again before each one is
        // returned.
        putClientProperty("html.disable", Boolean.TRUE);
        if (icon != null) {
            // Without an icon of our own, the icon the superclass set stays, such as an Icon
            // value.
            setIcon(icon);
        }
        return this;
    }
}
