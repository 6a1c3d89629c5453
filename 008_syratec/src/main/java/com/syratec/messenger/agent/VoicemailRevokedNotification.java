/*
 * Builds the voicemail-revoked notification, type 42, which has no object payload. The agent id,
 * the voicemail id and the new flag all travel as message properties.
 */
package com.syratec.messenger.agent;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.TopicSession;

@SuppressWarnings({"ALL"})
public class VoicemailRevokedNotification {

    private static final int MSG_TYPE = 42;

    public static class Message extends AgentBaseMessage {

        public Message(Long agentId, Long voicemailId, Boolean isNew) {
            super(MSG_TYPE);
             this.agentId = agentId;
            this.voicemailId = voicemailId;
            this.isNew = isNew;
        }

        @Override
        protected ObjectMessage createMessage(TopicSession session) throws JMSException {
            // These property names must match those read in VoicemailRevokedNotificationConsumer.
            // All three fields are boxed and the setters unbox them, so a null in any field throws
            // NullPointerException.
            ObjectMessage message = session.createObjectMessage();
            message.setLongProperty("to", agentId);
            message.setLongProperty("voicemailId", voicemailId);
            message.setBooleanProperty("isVoicemailNew", isNew);
            return message;
        }

        private final Long agentId;
        private final Long voicemailId;
        private final Boolean isNew;
    }
}
