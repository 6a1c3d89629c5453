/*
 * Receives type-24 messages and calls messenger.consultCallDisconnected with the "to" agent ID,
 * the only data a ConsultCallDisconnectNotification carries. It keeps its own copy of MSG_TYPE,
 * equal to the sender's 24.
 */
package com.syratec.messenger.agent;

import com.syratec.messenger.SingleMessageConsumer;

import javax.jms.JMSException;
import javax.jms.Message;

public class ConsultCallDisconnectNotificationConsumer {

    private static final int MSG_TYPE = 24;

    public static class Consumer implements SingleMessageConsumer<AgentMessenger> {

        @Override
        public int getMessageType() {
            return MSG_TYPE;
        }

        @Override
        public void consumeMessage(AgentMessenger messenger, Message msg) throws JMSException {
            messenger.consultCallDisconnected(msg.getLongProperty("to"));
        }
    }
}
