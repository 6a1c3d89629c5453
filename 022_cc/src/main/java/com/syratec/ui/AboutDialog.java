/*
 * Builds an about window in the constructor and shows it at once. The optional icon goes at the
 * west, the four text lines stack in a one-column grid, and an OK button at the south disposes the
 * window. Because the window is an EscapeDialog, Escape disposes it too, and OK is the root pane's
 * default button, so Enter does the same.
 */
package com.syratec.ui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The "About" window of an application: its picture, its title, version, build and copyright
 * lines and an OK button. Created it is shown at once; getDialog() gives the window.
 */
public class AboutDialog {

    private final EscapeDialog dialog;

    public AboutDialog(String title, String version, String build, String copyright, ImageIcon icon, Frame parent) {
        dialog = new EscapeDialog(parent, title);
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        if (icon != null) {
            panel.add(new JLabel(icon), BorderLayout.WEST);
        }
        // Zero rows with one column makes the grid add a row for each label, 4 pixels apart, every
        // row as tall as the tallest label.
        JPanel lines = new JPanel(new GridLayout(0, 1, 0, 4));
        lines.add(new JLabel(title));
        lines.add(new JLabel(version));
        lines.add(new JLabel(build));
        lines.add(new JLabel(copyright));
        panel.add(lines, BorderLayout.CENTER);
        JButton ok = new JButton(com.syratec.constants.client.UIConstants.UI_OK);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(ok);
        panel.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(panel);
        dialog.getRootPane().setDefaultButton(ok);
        dialog.setResizable(false);
        // Packing first gives the window its final size, so the centring on the parent that
        // follows uses that size; a null parent centres it on the screen.
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        // The dialog is built with the owner-and-title JDialog constructor and so is modeless: the
        // constructor returns while the window stays open, and getDialog() lets the caller reach
        // it.
        dialog.setVisible(true);
    }

    public EscapeDialog getDialog() {
        return dialog;
    }
}
