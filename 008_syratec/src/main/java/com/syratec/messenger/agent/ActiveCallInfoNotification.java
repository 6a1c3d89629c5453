/*
 * Carries an agent's ActiveCallInfo as a type-22 object message addressed by the "to" property.
 * createMessage first lets the base class build the body and the address, then adds the
 * "isDroppedActiveCall" boolean taken from the constructor's isDisconnected argument.
 */
package com.syratec.messenger.agent;

import com.syratec.cc.interfaces.ActiveCallInfo;

import javax.jms.JMSException;
import javax.jms.TopicSession;

public class ActiveCallInfoNotification {

    private static final int MSG_TYPE = 22;

    public static class Message extends AgentObjectBaseMessage<ActiveCallInfo> {

        private final boolean isDisconnected;

        public Message(Long agentID, ActiveCallInfo info, boolean isDisconnected) {
            super(MSG_TYPE, agentID, info);
            this.isDisconnected = isDisconnected;
        }

        @Override
        public javax.jms.Message createMessage(TopicSession session) throws JMSException {
            javax.jms.Message msg = super.createMessage(session);
            msg.setBooleanProperty("isDroppedActiveCall", isDisconnected);
            return msg;
        }
    }
}
