/*
 * Reads the type-4 user-updated message and passes the agent id from "to" and the UserInfo payload
 * to AgentMessenger.userUpdated.
 */
package com.syratec.messenger.agent;

import com.syratec.cc.interfaces.UserInfo;
import com.syratec.messenger.SingleMessageConsumer;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

public final class UserUpdatedNotificationConsumer {

    static final class Consumer implements SingleMessageConsumer<AgentMessenger> {

        @Override
        public int getMessageType() {
            return MSG_TYPE;
        }

        @Override
        public void consumeMessage(AgentMessenger messenger, Message msg) throws JMSException {
            final Long agentId = msg.getLongProperty("to");
            // The cast assumes the payload is a UserInfo, as UserUpdatedNotification sets it. Any
            // other object fails with ClassCastException.
            final UserInfo userInfo = (UserInfo) ((ObjectMessage) msg).getObject();
            messenger.userUpdated(agentId, userInfo);
        }
    }

    private static final int MSG_TYPE = 4;

}
