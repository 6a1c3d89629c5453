/*
 * A window that is not modal. It holds the address pane in the centre and, below it, the caller's
 * optional extra pane above a right-aligned button row. The row holds the optional extra button,
 * then process, then cancel. The controller sets the buttons' texts and actions through the
 * package-private getters.
 */
package com.syratec.cc.ui.common.selectaddress;

import com.syratec.ui.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/** The window of the address chooser: the address pane, what its user adds, and the buttons. */
public class SelectAddressDialog extends EscapeDialog {

    private final JButton processButton = new JButton();
    private final JButton cancelButton = new JButton();
    private final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    SelectAddressDialog(Frame parent, String title, SelectAddressPane pane, java.awt.Component additionalPane,
                        JButton additionalButton) {
        super(parent, title);
        // Not modal, so setVisible(true) returns at once and the rest of the application stays
        // usable while the chooser is open.
        setModal(false);
        JPanel content = new JPanel(new BorderLayout(7, 7));
        content.setBorder(new EmptyBorder(7, 7, 7, 7));
        content.add(pane, BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        // Each optional part is added only when the listener supplied one; null leaves its place
        // empty.
        if (additionalPane != null) {
            south.add(additionalPane, BorderLayout.CENTER);
        }
        if (additionalButton != null) {
            buttons.add(additionalButton);
        }
        buttons.add(processButton);
        buttons.add(cancelButton);
        south.add(buttons, BorderLayout.SOUTH);
        content.add(south, BorderLayout.SOUTH);
        setContentPane(content);
        // Process is the root pane's default button, so Enter in the dialog triggers it.
        getRootPane().setDefaultButton(processButton);
    }

    JButton getProcessButton() {
        return processButton;
    }

    JButton getCancelButton() {
        return cancelButton;
    }
}
