package com.syratec.cc.ui.control;

import com.syratec.ui.Five9OptionPane;

import java.awt.Component;

/** Tells the user that the connection to the server is back. */
public final class MessageUtils {

    /** What brought the connection back: a plain reconnect, or a switch of the domain's host. */
    public enum ConnectionRestoredMessageType {
        GENERAL,
        BDC
    }

    private MessageUtils() {
    }

    public static void showConnectionRestoredMessage(ConnectionRestoredMessageType type, Component parent, String message) {
        // Only BDC gets a warning dialog. GENERAL, and also null, get a plain message dialog.
        if (type == ConnectionRestoredMessageType.BDC) {
            Five9OptionPane.showWarningDialog(parent, message);
        } else {
            Five9OptionPane.showMessageDialog(parent, message);
        }
    }
}
