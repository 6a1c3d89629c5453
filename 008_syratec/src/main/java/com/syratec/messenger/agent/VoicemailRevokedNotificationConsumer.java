/*
 * Reads the type-42 voicemail-revoked message from its three properties and forwards the agent id,
 * the voicemail id and the new flag to AgentMessenger.voicemailRevoked.
 */
package com.syratec.messenger.agent;

import com.syratec.messenger.SingleMessageConsumer;

import javax.jms.JMSException;
import javax.jms.Message;

@SuppressWarnings({"ALL"})
public class VoicemailRevokedNotificationConsumer {

    private static final int MSG_TYPE = 42;

    public static class Consumer implements SingleMessageConsumer<AgentMessenger> {

        @Override
        public int getMessageType() {
            return MSG_TYPE;
        }

        @Override
        public void consumeMessage(AgentMessenger agentMessenger, Message message) throws JMSException {
            // Only properties are read here, and the message body is ignored because the sender
            // sets no object.
            Long agentId = message.getLongProperty("to");
            Long voicemailId = message.getLongProperty("voicemailId");
            Boolean isNew = message.getBooleanProperty("isVoicemailNew");
            agentMessenger.voicemailRevoked(agentId, voicemailId, isNew);
        }
    }
}
