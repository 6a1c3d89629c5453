/*
 * Shows a notice in a modal dialog: a bold subject, the text in a read-only, word-wrapped,
 * scrollable area, and Accept and Decline buttons. The constructor first refuses a notice with no
 * usable text, then builds the window, so an invalid notice never gets as far as the layout. Each
 * button records the answer in a field and disposes the window. Because the dialog is modal, a
 * caller's setVisible(true) blocks until the window closes, and isAccepted() then reads the
 * answer.
 */
package com.syratec.cc.ui;

import com.syratec.cc.interfaces.Notice;
import com.syratec.cc.ui.i18n.xfiles.XStrings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A notice the user has to read before work starts: its subject and text, and Accept and Decline
 * buttons. It is modal; isAccepted() tells the answer (closing it declines).
 */
public class MaintenanceNoticeDialog extends JDialog {

    /** The notice has no text to show. */
    public static class InvalidNoticeException extends Exception {
        public InvalidNoticeException(String message) {
            super(message);
        }
    }

    /**
     * Starts false and only the two button listeners change it, so closing through the title bar
     * reads as declined.
     */
    private boolean accepted;

    public MaintenanceNoticeDialog(Notice notice) throws InvalidNoticeException {
        super((java.awt.Frame) null, XStrings.TITLE_NOTICE, true);
        // Refused cases are a null notice, null text, and text of only whitespace such as "   ".
        // The message appends the notice's string form, which is "null" for a null notice.
        if (notice == null || notice.getText() == null || notice.getText().trim().isEmpty()) {
            throw new InvalidNoticeException(XStrings.ERR_INVALID_NOTICE + ": " + notice);
        }
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel subject = new JLabel(notice.getSubject());
        subject.setFont(subject.getFont().deriveFont(Font.BOLD));
        panel.add(subject, BorderLayout.NORTH);
        JTextArea text = new JTextArea(notice.getText(), 12, 50);
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        // Keeps the caret, and so the visible part of the scroll pane, at the first line of the
        // text.
        text.setCaretPosition(0);
        panel.add(new JScrollPane(text), BorderLayout.CENTER);
        JButton accept = new JButton(XStrings.ACTION_ACCEPT);
        accept.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                accepted = true;
                dispose();
            }
        });
        JButton decline = new JButton(XStrings.ACTION_DECLINE);
        decline.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                accepted = false;
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(accept);
        buttons.add(decline);
        panel.add(buttons, BorderLayout.SOUTH);
        setContentPane(panel);
        // Enter presses Accept.
        getRootPane().setDefaultButton(accept);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Meaningful only once the modal dialog has closed; before any button is pressed it is false.
     */
    public boolean isAccepted() {
        return accepted;
    }
}
