/*
 * Builds a tab header from a label whose text is always read from the tabbed pane and a borderless
 * 17×17 "x" button that fires the given close action.
 */
package com.syratec.ui;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** The header of a tab: its title and a small button that runs the close action. */
public class ButtonTabComponent extends JPanel {

    public ButtonTabComponent(final JTabbedPane pane, Action closeAction) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        setOpaque(false);
        JLabel label = new JLabel() {
            @Override
            public String getText() {
                // The title is looked up on every read instead of being stored, so renaming the
                // tab through the pane shows up here. The index is -1 while this panel is not a
                // tab component of the pane, and the text is then null.
                int i = pane.indexOfTabComponent(ButtonTabComponent.this);
                return i != -1 ? pane.getTitleAt(i) : null;
            }
        };
        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        add(label);
        JButton button = new JButton(closeAction);
        button.setText("x");
        button.setPreferredSize(new Dimension(17, 17));
        button.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // A non-focusable button does not take keyboard focus away from the tab's content when it
        // is clicked.
        button.setFocusable(false);
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        add(button);
        setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
    }
}
