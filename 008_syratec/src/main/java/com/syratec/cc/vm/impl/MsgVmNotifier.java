/*
 * Notifies the owning agent through the agent messenger instead of by email. Receipt and transfer
 * send the same new-voicemail message to the voicemail's user and ignore the variables, the CRM
 * record and the transferer. Revocation sends the voicemail id along with flag 18 of the
 * voicemail.
 */
package com.syratec.cc.vm.impl;

import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.messenger.agent.AgentMessenger;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MsgVmNotifier implements VoicemailNotifier {

    @NotNull private final AgentMessenger agentMessenger;

    public MsgVmNotifier(@NotNull AgentMessenger agentMessenger) {
        this.agentMessenger = agentMessenger;
    }

    @Override
    public void notifyVoicemailReceived(@NotNull VoicemailValue voicemail,
                                        @NotNull Map<Long, SecureValue> attachedVars,
                                        @Nullable CRMRecordValue crm) {
        agentMessenger.newVoicemail(voicemail.getUserId(), voicemail);
    }

    @Override
    public void notifyVoicemailTransferred(@NotNull VoicemailValue voicemail, long transfererId) {
        // The transferer id is not passed on, so to the messenger a transfer looks the same as a
        // new arrival.
        agentMessenger.newVoicemail(voicemail.getUserId(), voicemail);
    }

    @Override
    public void notifyVoicemailRevoked(@NotNull VoicemailValue voicemail) {
        // Passes the owner, the voicemail id and whether flag 18 is set on the voicemail.
        agentMessenger.voicemailRevoked(voicemail.getUserId(), voicemail.getId(), voicemail.isFlagSet(18));
    }
}
