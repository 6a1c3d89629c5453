/*
 * Builds a two-column GridBagLayout form from the descriptors in iteration order. Each descriptor
 * becomes one row, with its label in column 0 and its component in column 1. A last filler panel
 * takes up the spare height, so the rows stay packed at the top.
 */
package com.syratec.cc.ui.common;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** Lays out labelled components in a form: a label, then the component, a row each. */
public final class Layouter {

    public static final Insets LABEL_INSETS = new Insets(2, 7, 2, 3);
    public static final Insets COMPONENT_INSETS = new Insets(2, 3, 2, 7);

    /** A component of the form, with its label and width (0 for as wide as the form). */
    public static class ComponentDescriptor {

        private final Component component;
        private final String label;
        private final int width;

        public ComponentDescriptor(Component component, String label, int width) {
            this.component = component;
            this.label = label;
            this.width = width;
        }

        public Component getComponent() {
            return component;
        }

        public String getLabel() {
            return label;
        }

        public int getWidth() {
            return width;
        }
    }

    private Layouter() {
    }

    public static JPanel createPanel(Collection<ComponentDescriptor> descriptors) {
        JPanel panel = new JPanel(new GridBagLayout());
        // One constraints object serves every add; GridBagLayout keeps its own copy at each add,
        // so the loop resets gridx, weightx, fill and insets for each label and each component
        // instead of creating new constraints.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.gridy = 0;
        for (ComponentDescriptor descriptor : descriptors) {
            c.gridx = 0;
            // Labels get weightx 0 and no fill, so any extra width goes to the components in
            // column 1.
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.insets = LABEL_INSETS;
            panel.add(new JLabel(descriptor.getLabel()), c);
            c.gridx = 1;
            c.weightx = 1;
            c.insets = COMPONENT_INSETS;
            // A positive width keeps the component at that width instead of stretching it; for
            // example, width 120 on a field preferring 80 x 20 gives it a preferred size of 120 x
            // 20, with NONE fill. A width of 0 or less uses HORIZONTAL fill.
            c.fill = descriptor.getWidth() > 0 ? GridBagConstraints.NONE : GridBagConstraints.HORIZONTAL;
            if (descriptor.getWidth() > 0) {
                java.awt.Dimension size = descriptor.getComponent().getPreferredSize();
                descriptor.getComponent().setPreferredSize(new java.awt.Dimension(descriptor.getWidth(), size.height));
            }
            panel.add(descriptor.getComponent(), c);
            c.gridy++;
        }
        // weighty stays 0 for every row because it is first set here, so only this filler, which
        // spans both columns, absorbs the extra height.
        c.gridx = 0;
        c.weighty = 1;
        c.gridwidth = 2;
        panel.add(new JPanel(), c);
        return panel;
    }
}
