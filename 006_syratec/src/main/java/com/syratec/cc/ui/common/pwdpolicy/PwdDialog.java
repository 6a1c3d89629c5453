/*
 * Builds a modal dialog that asks for a new password in two fields, with OK and Cancel buttons. OK
 * checks first that both fields match, then runs the policy check, using the callback as the
 * blacklist test. Only when both checks pass does it dispose the dialog and hand the password to
 * the callback. A mismatch or a policy failure shows a warning and leaves the dialog open for
 * another try. Cancel only disposes it, so passwordEntered is never called. The dialog is returned
 * unshown; the caller shows it.
 */
package com.syratec.cc.ui.common.pwdpolicy;

import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.PwdPolicy;
import com.syratec.inf.interfaces.PwdPolicyEntry;
import com.syratec.inf.interfaces.PwdVerificator;
import com.syratec.ui.EscapeDialog;
import com.syratec.ui.Five9OptionPane;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

/** Asks the user for a new password, checked against the policy and the blacklist. */
public interface PwdDialog {

    /** What the dialog asks of its user and tells it. */
    interface Callback {

        /**
         * The policy check calls this for each candidate string, wrapped as a SecureValue;
         * returning true makes the check report a failure.
         */
        boolean isBlacklisted(SecureValue password);

        /**
         * Called only after the two fields matched and the policy check found no failures, with
         * the dialog already disposed.
         */
        void passwordEntered(SecureValue password);
    }

    /** The dialog for the user (not shown yet). */
    static Dialog createPasswordDialog(Window parent, final String userName, final PwdPolicy policy,
                                       final PwdChangeCause cause, final Callback callback) {
        // A Frame parent uses the Frame constructor and any other window the Window one; the title
        // is the same either way.
        final EscapeDialog dialog = parent instanceof Frame ? new EscapeDialog((Frame) parent, com.syratec.cc.ui.i18n.common.Strings.CAPTION_ENTER_NEW_PWD)
                : new EscapeDialog(parent, com.syratec.cc.ui.i18n.common.Strings.CAPTION_ENTER_NEW_PWD);
        // Modal, so showing the dialog blocks the caller until OK succeeds or Cancel is pressed.
        dialog.setModal(true);
        final JPasswordField password = new JPasswordField(20);
        final JPasswordField confirm = new JPasswordField(20);
        JPanel fields = new JPanel(new GridLayout(0, 2, 7, 7));
        fields.add(new JLabel(com.syratec.cc.ui.i18n.common.Strings.TEXT_ENTER_PWD));
        fields.add(password);
        fields.add(new JLabel(com.syratec.cc.ui.i18n.common.Strings.TEXT_CONFIRM_PWD));
        fields.add(confirm);
        JButton ok = new JButton(com.syratec.constants.client.UIConstants.BUTTON_OK);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String value = new String(password.getPassword());
                // If the fields differ, for example "abc" and "abd", a warning is shown and the
                // policy check is never reached.
                if (!value.equals(new String(confirm.getPassword()))) {
                    Five9OptionPane.showWarningDialog(dialog, com.syratec.cc.ui.i18n.agent.Messages.WARN_PASSWORDS_DO_NOT_MATCH);
                    return;
                }
                // The verifier gets the user name, the typed text and the policy, and asks
                // isBlacklisted about candidates through the lambda. A null or empty result means
                // no rule failed.
                Collection<PwdPolicyEntry> fails = PwdVerificator.verify(userName, value, policy,
                        candidate -> callback.isBlacklisted(SecureValue.create(false, candidate)));
                if (fails != null && !fails.isEmpty()) {
                    // All failed entries are turned, together with the policy, into one warning
                    // text.
                    Five9OptionPane.showWarningDialog(dialog, PwdTranslator.translate(fails, policy));
                    return;
                }
                SecureValue secure = SecureValue.create(false, value);
                // The dialog is disposed before passwordEntered runs, so the callback runs with
                // this window already closed.
                dialog.dispose();
                callback.passwordEntered(secure);
            }
        });
        JButton cancel = new JButton(com.syratec.constants.client.UIConstants.BUTTON_CANCEL);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        JPanel content = new JPanel(new BorderLayout(7, 7));
        content.setBorder(new EmptyBorder(7, 7, 7, 7));
        content.add(fields, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(content);
        // Enter triggers OK, running the same checks as a click.
        dialog.getRootPane().setDefaultButton(ok);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        return dialog;
    }
}
