/*
 * Incoming-call dialog for an echo call that shows the elapsed call time in its general panel,
 * using a timer started on construction and stopped when the window closes, with Cancel as the
 * default button text.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.ui.common.TimerLabel;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.constants.client.UIConstants;
import com.syratec.i18n.Translator;
import com.syratec.util.Logger;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

@SuppressWarnings({"TypeMayBeWeakened"})
public class EchoCallDialog extends BaseIncomingDialog {
    private static final Logger LOG = new Logger(EchoCallDialog.class);

    private TimerLabel callTimerLabel;

    public EchoCallDialog(Frame owner) {
        super(owner);
        LOG.entering("<init>");
        init();
        // callTimerLabel is assigned only in fillGeneralPanel, so that must have run before this
        // line.
        callTimerLabel.startTimer();
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent event) {
                // Pairs with the startTimer in the constructor, so the timer stops once the dialog
                // is closed.
                callTimerLabel.stopTimer();
            }
        });
    }

    @Override
    protected String getPartyName() {
        return Strings.CAPTION_ECHO_CALL;
    }

    @Override
    protected String getDefaultButtonName() {
        return com.syratec.cc.ui.i18n.common.Strings.TEXT_CANCEL;
    }

    @Override
    protected void fillGeneralPanel(GeneralTabBuilder builder) {
        LOG.entering("fillGeneralPanel", new Object[]{builder});
        callTimerLabel = new TimerLabel();
        builder.addComponent(Translator.label(UIConstants.UI_ELAPSED_CALL_TIME),
                callTimerLabel);
    }
}
