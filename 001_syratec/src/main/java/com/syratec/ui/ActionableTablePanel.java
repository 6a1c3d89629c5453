/*
 * Builds the same title, table and button-column layout, but each button is made from an action.
 * Its text, enabled state and handler therefore come from that action rather than from a shared
 * listener list.
 */
package com.syratec.ui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

/** A titled table with a column of buttons for the given actions at its right. */
public class ActionableTablePanel extends JPanel {

    public ActionableTablePanel(String title, JTable table, UIAction... actions) {
        super(new BorderLayout(5, 5));
        add(new JLabel(title), BorderLayout.NORTH);
        add(UIUtils.createScrollPane(table), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, 5, 0);
        // An empty actions array leaves only the filler, giving an empty column.
        for (UIAction action : actions) {
            buttons.add(new JButton(action), c);
        }
        // The filler with weighty 1 absorbs the extra height so the buttons stay at the top.
        c.weighty = 1;
        buttons.add(new JPanel(), c);
        add(buttons, BorderLayout.EAST);
    }
}
