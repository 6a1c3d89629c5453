package com.syratec.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Collection;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * A popup menu of the given items. When a number of visible items is given and there are more
 * items, they are shown in a scrolling list of that height.
 */
public class AdvancedMenu extends JPopupMenu {

    public AdvancedMenu(Collection<? extends Component> items) {
        this(items, 0);
    }

    /**
     * A count of zero or less, or no more items than the count, adds the items straight to the
     * menu. Otherwise they go in a scroll pane as high as the first visibleAtOnce items.
     */
    public AdvancedMenu(Collection<? extends Component> items, int visibleAtOnce) {
        if (visibleAtOnce <= 0 || items.size() <= visibleAtOnce) {
            for (Component item : items) {
                add(item);
            }
            return;
        }
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        int height = 0;
        int width = 0;
        int count = 0;
        for (Component item : items) {
            panel.add(item);
            Dimension size = item.getPreferredSize();
            width = Math.max(width, size.width);
            // All items count toward the width, but only the first visibleAtOnce count toward the
            // height. Example: 20 items of 20 px with 8 visible give 160 px.
            if (count++ < visibleAtOnce) {
                height += size.height;
            }
        }
        JScrollPane scroll = new JScrollPane(panel, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.setBorder(null);
        // One arrow click scrolls the average visible item height, e.g. 160 / 8 = 20 px. max(1, …)
        // keeps the increment from being zero.
        scroll.getVerticalScrollBar().setUnitIncrement(Math.max(1, height / Math.max(1, visibleAtOnce)));
        // The vertical bar is always shown, so its width is added to keep the widest item from
        // being clipped.
        scroll.setPreferredSize(new Dimension(width + scroll.getVerticalScrollBar().getPreferredSize().width, height));
        add(scroll);
    }

    /** Shows the menu under the invoker, moved right by the offset. */
    public void showAtTheBottom(Component invoker, int xOffset) {
        show(invoker, xOffset, invoker.getHeight());
    }

    /** Shows the menu to the left of the invoker, moved down by the offset. */
    public void showToTheLeft(Component invoker, int yOffset) {
        // An x of minus the menu's width puts the menu's right edge on the invoker's left edge.
        show(invoker, -getPreferredSize().width, yOffset);
    }
}
