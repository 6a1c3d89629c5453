/*
 * Draws two extras over a Swing toggle button: a rounded number badge at the top-right corner,
 * and, while flashing, a colored frame that a timer switches on and off. setNumber and flash only
 * store state and ask for a repaint, and paintComponent reads that state on every paint. The Swing
 * timer fires on the event dispatch thread, so toggling flashOn stays on the painting thread.
 */
package com.syratec.cc.ui.controls;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;
import javax.swing.Timer;

/** A toggle button with a number badge in its corner; it may flash to draw attention. */
public class NumberedButton extends JToggleButton {

    public static final Color DEFAULT_BADGE_COLOR = new Color(0x33, 0x66, 0xcc);

    private Integer number;
    private Color badgeColor = DEFAULT_BADGE_COLOR;
    private Color numberColor = Color.WHITE;
    private final Timer flashTimer;
    private Color flashColor;
    private boolean flashOn;

    public NumberedButton() {
        // Fires every 500 ms while running, so the frame is shown for half a second and then
        // hidden for half a second.
        flashTimer = new Timer(500, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                flashOn = !flashOn;
                repaint();
            }
        });
    }

    /** The number shown in the badge (none when null). */
    public void setNumber(Integer number, Color badgeColor, Color numberColor) {
        this.number = number;
        this.badgeColor = badgeColor;
        this.numberColor = numberColor;
        repaint();
    }

    /** Starts (with the color) or stops flashing. */
    public void flash(boolean flash, Color color) {
        flashColor = color;
        if (flash) {
            flashTimer.start();
        } else {
            flashTimer.stop();
            // Clears the phase so that stopping while the frame is visible does not leave it
            // drawn.
            flashOn = false;
        }
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Paints on a copy so that the hint, color and font set below do not leak into later
        // painting; the finally block disposes the copy even if drawing throws.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            if (flashOn && flashColor != null) {
                g2.setColor(flashColor);
                g2.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
            }
            if (number != null) {
                String text = String.valueOf(number);
                g2.setFont(getFont().deriveFont(Font.BOLD, 10f));
                FontMetrics fm = g2.getFontMetrics();
                // The badge is never narrower than it is tall, so one digit gives a circle and
                // longer numbers give a pill. With a 12 px line height and a 5 px digit, w =
                // max(11, 12) = 12.
                int w = Math.max(fm.stringWidth(text) + 6, fm.getHeight());
                int h = fm.getHeight();
                int x = getWidth() - w - 2;
                g2.setColor(badgeColor == null ? DEFAULT_BADGE_COLOR : badgeColor);
                g2.fillRoundRect(x, 2, w, h, h, h);
                g2.setColor(numberColor == null ? Color.WHITE : numberColor);
                // Centers the text across the badge and places its baseline one ascent below the
                // badge top, which sits at y = 2.
                g2.drawString(text, x + (w - fm.stringWidth(text)) / 2, 2 + fm.getAscent());
            }
        } finally {
            g2.dispose();
        }
    }
}
