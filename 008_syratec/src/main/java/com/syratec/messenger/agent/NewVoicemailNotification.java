/*
 * Type-41 notice of a new voicemail for an agent. It is sent as an ObjectMessage whose body is the
 * VoicemailValue and whose "to" property holds the agent ID. The layout matches
 * AgentObjectBaseMessage, though this class builds it directly on AgentBaseMessage.
 */
package com.syratec.messenger.agent;

import com.syratec.cc.interfaces.VoicemailValue;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.TopicSession;

public class NewVoicemailNotification {

    private static final int MSG_TYPE = 41;

    public static class Message extends AgentBaseMessage {

        private Long agentId;

        private VoicemailValue voicemail;

        public Message(Long agentId, VoicemailValue voicemail) {
            super(MSG_TYPE);
            this.agentId = agentId;
            this.voicemail = voicemail;
        }

        @Override
        public javax.jms.Message createMessage(TopicSession session) throws JMSException {
            ObjectMessage message = session.createObjectMessage();
            // agentId is a Long unboxed for setLongProperty, so a null agentId throws
            // NullPointerException here.
            message.setLongProperty("to", agentId);
            message.setObject(voicemail);
            return message;
        }
    }
}
