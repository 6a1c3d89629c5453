/*
 * Reports error listener callbacks to the user as dialogs over a parent component; instances are
 * obtainable only through create, which returns them wrapped in a logged proxy.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.ui.agent.model.ErrorListener;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.constants.client.MessageConstants;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;
import com.syratec.util.LoggedProxyFactory;
import com.syratec.util.Logger;

import java.awt.Component;
import java.text.MessageFormat;

public class ErrorListenerImpl implements ErrorListener {
    private static final Logger LOG = new Logger(ErrorListenerImpl.class);

    private final Component parent;

    /**
     * Private, so every instance goes through create and is handed out only as the proxy.
     */
    private ErrorListenerImpl(Component parent) {
        this.parent = parent;
    }

    public static ErrorListener create(Component parent) {
        ErrorListener listener = new ErrorListenerImpl(parent);
        return LoggedProxyFactory.createLoggedProxy(
                listener, ErrorListener.class);
    }

    public void failedAddingNumberToDNC(String number, ErrorCause cause, Throwable exception) {
        // An invalid CRM number gets a warning naming the number; every other cause shows an error
        // dialog with the number in the message and the exception attached.
        switch (cause) {
            case INVALID_CRM_NUMBER:
                Five9OptionPane.showWarningDialog(parent,
                        MessageFormat.format(MessageConstants.MSG_INVALID_NUMBER, number));
                break;
            default:
                UIUtils.displayError(parent,
                        MessageFormat.format(com.syratec.cc.ui.i18n.agent.MessageConstants.MSG_ADD_NUM_TO_DNC, number),
                        exception, false);
                break;
        }
    }

    public void failedRequestCampaignWorksheet(long id, ErrorCause cause,
                                               Throwable exception) {
    }
}
