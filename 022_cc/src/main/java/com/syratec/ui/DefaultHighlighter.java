/*
 * Saves the component's background and opacity once, at construction, and switches between a fixed
 * light red (forced opaque) and those saved values.
 */
package com.syratec.ui;

import java.awt.Color;

import javax.swing.JComponent;

/** Highlights a component by giving it a highlight background (and back its own). */
public class DefaultHighlighter<C extends JComponent> implements Highlighter {

    private static final Color HIGHLIGHT = new Color(0xFF, 0x80, 0x80);

    private final C component;
    private final Color background;
    private final boolean opaque;

    public DefaultHighlighter(C component) {
        this.component = component;
        // Captured only here, so highlight(false) restores these values and overwrites any
        // background set on the component since then.
        this.background = component.getBackground();
        this.opaque = component.isOpaque();
    }

    public C getComponent() {
        return component;
    }

    public void highlight(boolean highlighted) {
        if (highlighted) {
            // A non-opaque Swing component does not fill its background, so without this line the
            // highlight colour would not show.
            component.setOpaque(true);
            component.setBackground(HIGHLIGHT);
        } else {
            component.setOpaque(opaque);
            component.setBackground(background);
        }
        component.repaint();
    }
}
