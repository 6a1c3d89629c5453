package com.syratec.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * A table with a button for each action: a column of buttons at its right, or a row of them
 * below it (at the right end); a title above it when given.
 */
public class ActionablePanel2 extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JPanel buttonsPanel;
    private final Map<Action, JButton> buttons = new IdentityHashMap<Action, JButton>();

    /**
     * actions must not be null; an empty array gives an empty buttons panel.
     */
    public ActionablePanel2(String title, JTable table, boolean buttonsAtRight, Action[] actions) {
        super(new BorderLayout(5, 5));
        // Without a title the north area stays empty.
        if (title != null) {
            add(new JLabel(title), BorderLayout.NORTH);
        }
        add(UIUtils.createScrollPane(table), BorderLayout.CENTER);
        if (buttonsAtRight) {
            // One column: each button goes in grid column 0 below the previous one, stretched to
            // the widest, 5 pixels apart.
            buttonsPanel = new JPanel(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(0, 0, 5, 0);
            for (Action action : actions) {
                buttonsPanel.add(createButton(action), c);
            }
            // The filler takes all spare height, so the buttons stay at the top.
            c.weighty = 1;
            buttonsPanel.add(new JPanel(), c);
            add(buttonsPanel, BorderLayout.EAST);
        } else {
            // A right-aligned row with 7 pixels between buttons.
            buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 7, 0));
            for (Action action : actions) {
                buttonsPanel.add(createButton(action));
            }
            add(buttonsPanel, BorderLayout.SOUTH);
        }
    }

    private JButton createButton(Action action) {
        JButton button = new JButton(action);
        // Keyed by identity, so two equal actions keep their own buttons; the same action given
        // twice keeps the later button.
        buttons.put(action, button);
        return button;
    }

    public JPanel getButtonsPanel() {
        return buttonsPanel;
    }

    /** The button of the action (null for an action the panel has not). */
    public JButton getButton(Action action) {
        return buttons.get(action);
    }
}
