/*
 * Builds a left-aligned panel with a single logout button, created once in the constructor and
 * returned by getPanel. Clicking the button asks the controller to log out and passes a listener
 * that disables the action until the controller reports back.
 */
package com.syratec.cc.ui.agent.sfemail.forms;

import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.ui.UIAction;
import com.syratec.util.Logger;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

public class SFEmailButtonPanel {

    /**
     * Trace/debug logger for this class.
     */
    private static final Logger LOG = new Logger(SFEmailButtonPanel.class);

    private final SFEmailController controller;
    private final Component panel;

    public SFEmailButtonPanel(SFEmailController controller) {
        LOG.entering("<init>");
        this.controller = controller;
        // createPanel reads controller, so controller must be assigned before this call.
        this.panel = createPanel();
    }

    public Component getPanel() {
        return panel;
    }

    private Component createPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));

        UIAction logoutAction = new UIAction("SF Email Logout", Strings.ACTION_SF_EMAIL_LOGOUT) {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Passing this action disables it at once and re-enables it on success or failure,
                // which blocks repeat clicks while logout is pending.
                controller.logout(new ActionFinishListener(this));
            }
        };
        panel.add(new JButton(logoutAction));

        return panel;
    }
}
