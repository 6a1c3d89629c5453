package com.syratec.ui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A panel painted in bands of alternating colours, each as high as the given number of rows of
 * its components (as a table with alternating row colours).
 */
public class AlternatingColorPanel extends JPanel {

    private static final Color ALTERNATE = new Color(0xF0, 0xF4, 0xFA);
    private int interval = 1;

    public void setInterval(int interval) {
        // Values below 1 become 1, so a band is never zero high; a zero-high band would stop the
        // paint loop from advancing.
        this.interval = Math.max(1, interval);
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The row height is the tallest preferred height of the children. With no children only
        // the plain background is painted.
        int rowHeight = getRowHeight();
        if (rowHeight <= 0) {
            return;
        }
        // Example: 20 px rows and interval 3 give 60 px bands from the top inset, the first in the
        // background colour.
        int band = rowHeight * interval;
        Color background = getBackground() != null ? getBackground() : UIManager.getColor("Panel.background");
        int top = getInsets().top;
        for (int y = top, i = 0; y < getHeight(); y += band, i++) {
            g.setColor(i % 2 == 0 ? background : ALTERNATE);
            g.fillRect(0, y, getWidth(), band);
        }
    }

    private int getRowHeight() {
        int height = 0;
        for (int i = 0; i < getComponentCount(); i++) {
            height = Math.max(height, getComponent(i).getPreferredSize().height);
        }
        return height;
    }
}
