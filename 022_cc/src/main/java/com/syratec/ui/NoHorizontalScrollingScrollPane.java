/*
 * Wraps a component in a panel that the viewport always sizes to its own width, so the content is
 * laid out to the visible width. Only a vertical bar appears, when the content is taller than the
 * viewport.
 */
package com.syratec.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/** A scroll pane that scrolls only vertically: its view is always as wide as the pane. */
public class NoHorizontalScrollingScrollPane extends JScrollPane {

    public NoHorizontalScrollingScrollPane(Component view) {
        super(new WidthTrackingPanel(view), VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_NEVER);
        setBorder(null);
        // Wheel and arrow steps move 16 pixels, matching the panel's unit increment.
        getVerticalScrollBar().setUnitIncrement(16);
    }

    private static class WidthTrackingPanel extends JPanel implements Scrollable {
        WidthTrackingPanel(Component view) {
            super(new java.awt.BorderLayout());
            add(view);
        }

        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return 16;
        }

        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            // A page step moves one visible height: for example, 300 pixels for a 300-pixel
            // viewport.
            return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
        }

        public boolean getScrollableTracksViewportWidth() {
            return true;
        }

        public boolean getScrollableTracksViewportHeight() {
            // False, so a view taller than the viewport keeps its height and scrolls.
            return false;
        }
    }
}
