/*
 * Paints two optional icons in a row: the second constructor argument at x, then the first after
 * it plus the gap, each centred vertically in the taller height. A null icon counts as 0 by 0.
 * getDisabledIcon renders the whole composite into an ARGB image and asks the look and feel for
 * its greyed form.
 */
package com.syratec.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.UIManager;

/** Two icons side by side (the first at the right), the given gap between them. */
public class CompositeIcon implements Icon {

    private final Icon right;
    private final Icon left;
    private final int gap;

    public CompositeIcon(Icon right, Icon left, int gap) {
        this.right = right;
        this.left = left;
        this.gap = gap;
    }

    public int getIconWidth() {
        return width(left) + gap + width(right);
    }

    public int getIconHeight() {
        return Math.max(height(left), height(right));
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        int height = getIconHeight();
        if (left != null) {
            // Centring example: with heights 16 and 10, the total height is 16, and the 10-high
            // icon is painted at y + 3.
            left.paintIcon(c, g, x, y + (height - left.getIconHeight()) / 2);
        }
        if (right != null) {
            // With a 16-wide left icon and a gap of 4, the right icon starts at x + 20.
            right.paintIcon(c, g, x + width(left) + gap, y + (height - right.getIconHeight()) / 2);
        }
    }

    /** The greyed icon shown on a disabled button. */
    public Icon getDisabledIcon() {
        // BufferedImage rejects a zero width or height, which two null icons with a gap of 0 would
        // give, so each side is at least 1.
        int w = Math.max(1, getIconWidth());
        int h = Math.max(1, getIconHeight());
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        paintIcon(new JLabel(), g, 0, 0);
        g.dispose();
        Icon disabled = UIManager.getLookAndFeel().getDisabledIcon(null, new ImageIcon(image));
        // If the look and feel gives no disabled form, the unchanged rendering is used, so the
        // method never returns null.
        return disabled != null ? disabled : new ImageIcon((Image) image);
    }

    private static int width(Icon icon) {
        return icon == null ? 0 : icon.getIconWidth();
    }

    private static int height(Icon icon) {
        return icon == null ? 0 : icon.getIconHeight();
    }
}
