/*
 * Puts a label and a separator in one GridBag row, so that a heading text is followed by a line
 * that takes up all the remaining width.
 */
package com.syratec.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/** A text followed by a horizontal line to the right edge (a heading inside a form). */
public class TitledLinePane extends JPanel {

    private final JLabel label = new JLabel();

    public TitledLinePane() {
        this(null);
    }

    public TitledLinePane(String text) {
        super(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        add(label, c);
        // Only the separator gets fill, weight 1 and a 5-pixel left gap, so extra width stretches
        // the line and not the label.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.insets = new Insets(0, 5, 0, 0);
        add(new JSeparator(), c);
        setText(text);
    }

    public void setText(String text) {
        // null is stored as an empty text.
        label.setText(text == null ? "" : text);
    }

    public String getText() {
        return label.getText();
    }
}
