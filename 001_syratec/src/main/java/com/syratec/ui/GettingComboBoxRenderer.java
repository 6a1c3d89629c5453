/*
 * Renders combo box items through a getter that turns an item into its text. A null item shows the
 * no-selection text without an icon, and any other item shows the getter's text with the icon.
 */
package com.syratec.ui;

import com.syratec.util.Getter;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;

/** Shows a combo box item as the text its getter gives, and null as the "no selection" text. */
public class GettingComboBoxRenderer<TItem> extends DefaultListCellRenderer {

    private final String noSelectionText;
    private final Getter<TItem, String> getter;
    private final ImageIcon icon;

    public GettingComboBoxRenderer(String noSelectionText, Getter<TItem, String> getter, ImageIcon icon) {
        this.noSelectionText = noSelectionText;
        this.getter = getter;
        this.icon = icon;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        // Unchecked cast, so the combo box must hold only TItem values.
        String text = value == null ? noSelectionText : getter.get((TItem) value);
        // A null text from the getter or for the no-selection case is shown as an empty label.
        JLabel label = (JLabel) super.getListCellRendererComponent(list, text == null ? "" : text, index, isSelected,
                cellHasFocus);
        // Set on every call because the same label is reused for every cell; without this a null
        // item would keep the icon of the previous cell.
        label.setIcon(value == null ? null : icon);
        return label;
    }
}
