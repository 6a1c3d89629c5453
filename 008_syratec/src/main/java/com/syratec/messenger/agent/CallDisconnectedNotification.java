/*
 * Type-7 notice that an agent's call leg has disconnected. The leg ID is passed twice to
 * AgentCallIDMessage, so it appears both as the "callSessionId" property and as the String body.
 * createMessage adds the "isSystemDispositioned" boolean property.
 */
package com.syratec.messenger.agent;

import javax.jms.JMSException;
import javax.jms.TopicSession;

public class CallDisconnectedNotification {

    private static final int MSG_TYPE = 7;

    public static class Message extends AgentCallIDMessage<String> {

        private final boolean isSystemDispositioned;

        public Message(Long agentID, String legID, boolean isSystemDispositioned) {
            super(MSG_TYPE, agentID, legID, legID);
            this.isSystemDispositioned = isSystemDispositioned;
        }

        @Override
        public javax.jms.Message createMessage(TopicSession session) throws JMSException {
            javax.jms.Message msg = super.createMessage(session);
            msg.setBooleanProperty("isSystemDispositioned", isSystemDispositioned);
            return msg;
        }
    }
}
