package com.syratec.cc.ui;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/** A flat button showing an image (another one while the mouse is over it). */
public class ImageButton extends JButton {

    public ImageButton(Action action, Icon icon, Icon rolloverIcon) {
        super(action);
        setIcon(icon);
        setRolloverIcon(rolloverIcon);
        // Rollover is turned on only when there is a rollover icon, so a null one leaves the
        // single image.
        setRolloverEnabled(rolloverIcon != null);
        // The action would otherwise put its name beside the image.
        setText(null);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusPainted(false);
        setMargin(new Insets(0, 0, 0, 0));
    }
}
