/*
 * Dialog for editing an existing callback: it titles itself with the callback's address name,
 * shows itself right away, and on save sends the change through the callback manager, closing on
 * success or warning on failure.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.cc.ui.common.CallbackUtils;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.ui.Five9OptionPane;

import java.awt.Frame;
import java.text.MessageFormat;
import java.util.Collection;

public class ModifyCallbackDialog extends CallbackDialog {
    public ModifyCallbackDialog(Frame parent, AgentCallback callback,
            Collection<Long> skillsFilter, Long campaignId,
            Long defaultOutboundCampaignId,
            CallbackValue callbackValue) {
        // The last two base-class arguments are passed as null for an edit.
        super(parent, callback, skillsFilter, campaignId,
                defaultOutboundCampaignId, callbackValue, null, null);

        setTitle(MessageFormat.format(Strings.CAPTION_EDIT_CALLBACK,
                CallbackUtils.getAddressName(callbackValue,
                        callback.getObjectsCache().getUsers(),
                        callback.getObjectsCache().getSkills(),
                        callback.getPersonalInfo().getPhoneNumberFormat())));
        // The dialog is shown from inside its constructor, so the title must be set before this
        // call.
        setVisible(true);
    }

    @Override
    protected void save(CallbackValue callbackValue, CRMRecordValue record) {
        // The update runs through a request listener; if it fails, a warning is shown and the
        // dialog stays open so the agent can retry or cancel.
        callback.getCallbackManager().updateCallback(callbackValue, null, new RequestListener<Object>() {
            @Override
            public void failed(ErrorCause errorCause, Throwable ex) {
                Five9OptionPane.showWarningDialog(getContentPane(), Messages.WARN_CANT_SAVE_CALLBACK);
            }

            @Override
            public void done(Object data) {
                ModifyCallbackDialog.this.dispose();
            }
        });
    }
}
