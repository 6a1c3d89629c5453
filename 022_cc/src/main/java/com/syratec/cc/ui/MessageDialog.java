/*
 * Builds a non-modal window with the sender and time on top, the message in a read-only scrolled
 * area that wraps at word breaks, and an OK button that disposes it; Enter presses OK.
 */
package com.syratec.cc.ui;

import com.syratec.ui.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/** Shows a message the user received: from whom, what kind, when, the text. */
public class MessageDialog extends EscapeDialog {

    public MessageDialog(Frame parent, String from, String type, String body, String time) {
        // With no type, the title is just the sender; otherwise it reads "type: sender", so type
        // "Alert" from "Supervisor" gives "Alert: Supervisor".
        super(parent, type == null ? from : type + ": " + from);
        setModal(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Six rows by forty columns sets the area's preferred size, which pack() then uses.
        JTextArea text = new JTextArea(body, 6, 40);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setEditable(false);
        JButton ok = new JButton(com.syratec.constants.client.UIConstants.BUTTON_OK);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        JPanel content = new JPanel(new BorderLayout(7, 7));
        content.setBorder(new EmptyBorder(7, 7, 7, 7));
        content.add(new JLabel(from + "  " + time), BorderLayout.NORTH);
        content.add(new JScrollPane(text), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(parent);
    }
}
