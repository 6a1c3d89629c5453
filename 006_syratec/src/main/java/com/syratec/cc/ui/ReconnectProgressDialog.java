/*
 * A non-modal window shown while reconnecting, made of a translated message, an indeterminate
 * progress bar and an Exit button. The Exit button and the window's close box both call
 * exitClient, which a subclass must supply. The default close action is turned off, so the window
 * goes away only if exitClient or other code disposes it. setMessage can replace the message at
 * any time.
 */
package com.syratec.cc.ui;

import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.i18n.xfiles.XStrings;
import com.syratec.i18n.Translator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Shown while the application reconnects to the server: a message, a running progress bar and an
 * Exit button (closing the window exits too).
 */
public abstract class ReconnectProgressDialog extends JDialog {

    private final JLabel message = new JLabel(Translator.html(Messages.RECONNECT_MSG));

    public ReconnectProgressDialog(Frame owner, String clientTitle) {
        // A null client title gives the reconnect title alone; a title such as "Client" becomes
        // "Client - " followed by the reconnect title.
        super(owner, clientTitle == null ? XStrings.TITLE_RECONNECTING : clientTitle + " - " + XStrings.TITLE_RECONNECTING);
        // Without this, the close box would also hide the dialog on its own; with it, only
        // exitClient decides what happens.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(message, BorderLayout.NORTH);
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        panel.add(bar, BorderLayout.CENTER);
        JButton exit = new JButton(XStrings.ACTION_EXIT);
        exit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exitClient();
            }
        });
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exitClient();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttons.add(exit);
        panel.add(buttons, BorderLayout.SOUTH);
        setContentPane(panel);
        // The size is fixed instead of packed, so a longer message set later does not grow the
        // window.
        setSize(400, 150);
        setLocationRelativeTo(owner);
    }

    /**
     * Replaces the initial translated message; the window keeps its fixed size.
     */
    public void setMessage(String text) {
        message.setText(text);
    }

    /** The user asked to stop reconnecting and leave the application. */
    public abstract void exitClient();
}
