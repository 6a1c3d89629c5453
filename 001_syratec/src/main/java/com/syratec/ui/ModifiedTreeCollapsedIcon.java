/*
 * Paints a 9×9 box with a white fill, a gray border and a black horizontal bar, then adds the
 * vertical bar through paintVertical; a subclass overrides paintVertical to show a minus instead
 * of a plus.
 */
package com.syratec.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** The "+" box a collapsed tree node shows in the Windows XP scheme. */
public class ModifiedTreeCollapsedIcon implements Icon {

    protected static final int SIZE = 9;

    public int getIconWidth() {
        return SIZE;
    }

    public int getIconHeight() {
        return SIZE;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(Color.WHITE);
        // drawRect covers width plus one pixels, so SIZE - 1 gives a 9 px border around an 8 px
        // fill.
        g.fillRect(x, y, SIZE - 1, SIZE - 1);
        g.setColor(Color.GRAY);
        g.drawRect(x, y, SIZE - 1, SIZE - 1);
        g.setColor(Color.BLACK);
        // With SIZE 9 the bar runs from x+2 to x+6 at y+4, centred in the box.
        g.drawLine(x + 2, y + SIZE / 2, x + SIZE - 3, y + SIZE / 2);
        paintVertical(g, x, y);
    }

    protected void paintVertical(Graphics g, int x, int y) {
        g.drawLine(x + SIZE / 2, y + 2, x + SIZE / 2, y + SIZE - 3);
    }
}
