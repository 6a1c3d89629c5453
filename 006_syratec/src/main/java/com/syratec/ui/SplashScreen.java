package com.syratec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * The window shown while an application loads: its picture, the progress bar, the version and the
 * copyright line. It is shown, centred, when created.
 */
public class SplashScreen extends JWindow {

    public SplashScreen(ImageIcon image, JProgressBar progressBar, String version, String copyright) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        panel.setBackground(Color.WHITE);
        panel.add(new JLabel(image), BorderLayout.CENTER);

        JPanel bottom = new JPanel(new BorderLayout(0, 2));
        bottom.setOpaque(false);
        bottom.setBorder(BorderFactory.createEmptyBorder(2, 4, 4, 4));
        if (progressBar != null) {
            // Makes the bar paint its text, which by default is the percentage done.
            progressBar.setStringPainted(true);
            bottom.add(progressBar, BorderLayout.NORTH);
        }
        JLabel versionLabel = new JLabel(version, SwingConstants.RIGHT);
        versionLabel.setFont(versionLabel.getFont().deriveFont(Font.PLAIN, 10f));
        bottom.add(versionLabel, BorderLayout.CENTER);
        JLabel copyrightLabel = new JLabel(copyright, SwingConstants.CENTER);
        copyrightLabel.setFont(copyrightLabel.getFont().deriveFont(Font.PLAIN, 10f));
        bottom.add(copyrightLabel, BorderLayout.SOUTH);
        panel.add(bottom, BorderLayout.SOUTH);

        setContentPane(panel);
        pack();
        // With no reference component, the window is centred on the screen.
        setLocationRelativeTo(null);
        setVisible(true);
    }
}
