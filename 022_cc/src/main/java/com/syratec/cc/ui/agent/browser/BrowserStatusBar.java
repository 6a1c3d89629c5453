/*
 * Builds a transparent one-row status strip with a title label, a vertical separator, a status
 * label and a progress bar that starts hidden. One GridBagConstraints object is reused and changed
 * between the add calls, so each component gets the values set just before it is added, and
 * reordering those assignments changes the layout. Callers fill the strip only through the three
 * getters.
 */
package com.syratec.cc.ui.agent.browser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;

class BrowserStatusBar extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JLabel    title;
    private final JLabel    status;
    private final JPanel progressPanel;
    private JProgressBar progressBar;

    public BrowserStatusBar() {
        super(new GridBagLayout());
        // GridBagLayout copies the constraints on each add, so later changes to this object leave
        // components already added untouched.
        GridBagConstraints constraints = new GridBagConstraints();
        title = new JLabel();
        title.setPreferredSize(new Dimension(128, 18));
        constraints.weightx = 0.5;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(0, 2, 0, 2);

        add(title, constraints);

        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.0;
        JSeparator jSeparator = new JSeparator(JSeparator.VERTICAL);
        add(jSeparator, constraints);

        // Extra width is split by weight: 0.5 for the title, 0 for the separator, 1.0 for the
        // status and 0.01 for the progress panel, about 33%, 0%, 66% and under 1% of the 1.51
        // total.
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(0, 2, 0, 4);
        status = new JLabel();
        status.setPreferredSize(new Dimension(128, 18));
        add(status, constraints);

        constraints.weightx = 0.01;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The bar's preferred width is 0, so this 96-pixel internal padding, not the bar, sets the
        // progress slot's width.
        constraints.ipadx = 96;
        progressPanel = new JPanel(new BorderLayout());
        progressPanel.add(progressBar = new JProgressBar());
        progressBar.setPreferredSize(new Dimension(0,16));
        // Only the bar is hidden; its panel stays in the layout with its padding, so the slot
        // keeps its space until a caller shows the bar.
        progressBar.setVisible(false);
        add(progressPanel, constraints);

        setBorder(BorderFactory.createEmptyBorder(2, 2, 1, 0));
        setOpaque(false);
    }

    /**
     * Returns label for statusbar
     * 
     * @return label for statusbar
     */
    public JLabel getStatusLabel() {
        return status;
    }

    /**
     * Returns the progress bar
     * 
     * @return the progress bar
     */
    public JProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Returns label for title
     * 
     * @return label for title
     */
    public JLabel getTitleLabel() {
        return title;
    }

}
