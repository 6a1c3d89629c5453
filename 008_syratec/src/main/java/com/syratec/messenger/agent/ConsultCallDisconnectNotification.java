/*
 * Type-24 notice that an agent's consult call disconnected. It has no body, only the agent ID in
 * "to", and is built with a plain session.createMessage rather than an ObjectMessage.
 */
package com.syratec.messenger.agent;

import javax.jms.JMSException;
import javax.jms.TopicSession;

public class ConsultCallDisconnectNotification {

    private static final int MSG_TYPE = 24;

    public static class Message extends AgentBaseMessage {

        private Long agentID;

        public Message(Long agentID) {
            super(MSG_TYPE);
            this.agentID = agentID;
        }

        @Override
        public javax.jms.Message createMessage(TopicSession session) throws JMSException {
            javax.jms.Message msg = session.createMessage();
            msg.setLongProperty("to", agentID);
            return msg;
        }
    }
}
