/*
 * Builds the user-updated notification, type 4, for one agent. createMessage turns it into a JMS
 * object message with the agent id in the "to" property and the UserInfo as its payload.
 */
package com.syratec.messenger.agent;

import com.syratec.cc.interfaces.UserInfo;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.TopicSession;

public final class UserUpdatedNotification {

    static final class Message extends AgentBaseMessage {

        public Message(long agentId, UserInfo userInfo) {
            super(MSG_TYPE);
            this.agentId = agentId;
            this.userInfo = userInfo;
        }

        @Override
        protected javax.jms.Message createMessage(TopicSession session) throws JMSException {
            ObjectMessage msg = session.createObjectMessage();
            msg.setLongProperty("to", agentId);
            msg.setObject(userInfo);
            return msg;
        }

        private final long agentId;
        private final UserInfo userInfo;
    }

    /**
     * Must match the type in UserUpdatedNotificationConsumer, which reads this message back.
     */
    private static final int MSG_TYPE = 4;

}
