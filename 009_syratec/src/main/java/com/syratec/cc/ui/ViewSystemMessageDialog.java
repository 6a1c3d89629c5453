/*
 * Builds a modal, read-only dialog showing one campaign message under a header. The header holds
 * the campaign name and, when a time is given, that time in the user's format. A single OK button
 * closes the dialog.
 */
package com.syratec.cc.ui;

import com.syratec.constants.client.UIConstants;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.inf.interfaces.UserFormat;
import com.syratec.ui.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Shows the last system message of a campaign, with its time (in the user's format). */
public class ViewSystemMessageDialog extends EscapeDialog {

    private static final long serialVersionUID = 1L;

    public ViewSystemMessageDialog(Frame owner, Icon icon, String campaignName, String message, Long time,
            UserFormat userFormat) {
        super(owner, campaignName);
        setModal(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // A null time leaves just the campaign name; otherwise the millisecond time is formatted,
        // giving for example "Sales - " followed by the user's time string.
        JLabel header = new JLabel(time == null ? campaignName
                : campaignName + " - " + userFormat.format(new Date(time), UserFormatConstants.TIME_STRING), icon,
                JLabel.LEADING);
        header.setIconTextGap(14);
        // Starts at 6 rows by 40 columns for pack(); longer text wraps at word boundaries and
        // scrolls vertically.
        JTextArea text = new JTextArea(message, 6, 40);
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        JButton close = new JButton(new AbstractAction(UIConstants.UI_OK) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttons.add(close);
        JPanel content = new JPanel(new BorderLayout(0, 7));
        content.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
        content.add(header, BorderLayout.NORTH);
        content.add(new JScrollPane(text), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        // The close button is the default button, so Enter dismisses the dialog.
        getRootPane().setDefaultButton(close);
        pack();
        setLocationRelativeTo(owner);
    }
}
