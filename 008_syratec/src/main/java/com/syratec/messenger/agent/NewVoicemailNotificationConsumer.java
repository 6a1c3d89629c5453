/*
 * Receives the new-voicemail notification, type 41, and hands it to an AgentMessenger. The target
 * agent comes from the "to" long property and the VoicemailValue from the object payload.
 */
package com.syratec.messenger.agent;

import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.messenger.SingleMessageConsumer;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

@SuppressWarnings({"ALL"})
public class NewVoicemailNotificationConsumer {

    private static final int MSG_TYPE = 41;

    public static class Consumer implements SingleMessageConsumer<AgentMessenger> {

        @Override
        public int getMessageType() {
            return MSG_TYPE;
        }

        @Override
        public void consumeMessage(AgentMessenger agentMessenger, Message message) throws JMSException {
            // The sender must set "to" as a long, and the primitive it returns is boxed here.
            Long agentId = message.getLongProperty("to");
            VoicemailValue voicemail = (VoicemailValue) ((ObjectMessage) message).getObject();
            agentMessenger.newVoicemail(agentId, voicemail);
        }
    }
}
