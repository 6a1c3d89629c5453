/*
 * Lays out a title above a scrolling table, with a vertical column of buttons to the right. Every
 * button click is fanned out to the panel's listeners, which are registered with addActionListener
 * and can be added at any time.
 */
package com.syratec.ui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * A titled table with a column of buttons at its right; a null button text leaves a gap. A click
 * is passed to the action listeners with the button text as the command.
 */
public class ActionablePanel extends JPanel {

    /**
     * Copy-on-write, so a listener can be added while a click is being dispatched; each dispatch
     * iterates a snapshot of the list.
     */
    private final List<ActionListener> listeners = new CopyOnWriteArrayList<ActionListener>();

    public ActionablePanel(String title, JTable table, String[] buttonTexts) {
        super(new BorderLayout(5, 5));
        add(new JLabel(title), BorderLayout.NORTH);
        add(UIUtils.createScrollPane(table), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // gridx 0 with the default relative gridy stacks every cell below the previous one in a
        // single column. HORIZONTAL makes all buttons as wide as the widest, and the insets leave
        // 5 px below each.
        c.gridx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, 5, 0);
        for (final String text : buttonTexts) {
            if (text == null) {
                // A blank label keeps an empty row where the text is null, so groups of buttons
                // can be spaced apart.
                buttons.add(new JLabel(" "), c);
                continue;
            }
            JButton button = new JButton(text);
            button.setActionCommand(text);
            // Each button's one listener forwards to the current panel listeners, so listeners
            // added after construction still hear clicks.
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    for (ActionListener listener : listeners) {
                        listener.actionPerformed(e);
                    }
                }
            });
            buttons.add(button, c);
        }
        // The last filler gets weighty 1 and takes all spare height, which keeps the buttons at
        // the top instead of centring them.
        c.weighty = 1;
        buttons.add(new JPanel(), c);
        add(buttons, BorderLayout.EAST);
    }

    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }
}
