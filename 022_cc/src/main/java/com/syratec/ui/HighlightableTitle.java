/*
 * Builds a one-line header panel with a bold title in the centre and a second title at the east
 * edge. It recolours the panel between the look-and-feel's list-selection colours and its plain
 * panel and label colours.
 */
package com.syratec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The title bar of a pane: a title at the left and another at the right; highlighted (as the pane
 * that has the focus) it is shown in the selection colours.
 */
public class HighlightableTitle {

    private final JPanel panel = new JPanel(new BorderLayout(10, 0));
    private final JLabel leftTitle = new JLabel();
    private final JLabel rightTitle = new JLabel();

    public HighlightableTitle() {
        this(null);
    }

    public HighlightableTitle(String title) {
        leftTitle.setFont(leftTitle.getFont().deriveFont(Font.BOLD));
        panel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        panel.add(leftTitle, BorderLayout.CENTER);
        panel.add(rightTitle, BorderLayout.EAST);
        setTitle(title);
        // Applies the plain colours at once, so the header looks unhighlighted before any other
        // call.
        highlight(false);
    }

    public JComponent getComponent() {
        return panel;
    }

    public void setTitle(String title) {
        // A null title becomes a space so the bold label keeps its line height; the right title
        // may collapse to empty.
        leftTitle.setText(title == null ? " " : title);
    }

    public void setRightTitle(String title) {
        rightTitle.setText(title == null ? "" : title);
    }

    public void highlight(boolean highlighted) {
        Color background = highlighted ? UIManager.getColor("List.selectionBackground") : UIManager.getColor("Panel.background");
        Color foreground = highlighted ? UIManager.getColor("List.selectionForeground") : UIManager.getColor("Label.foreground");
        // Opaque so the panel paints the chosen background itself rather than letting its parent
        // show through.
        panel.setOpaque(true);
        panel.setBackground(background);
        leftTitle.setForeground(foreground);
        rightTitle.setForeground(foreground);
        panel.repaint();
    }
}
