package com.syratec.messenger.agent;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Reads the disconnection of a parked call: the leg id is the payload.
 */
public class ParkedCallDisconnectNotificationConsumer {

    /**
     * Must stay equal to the type of ParkedCallDisconnectNotification.
     */
    private static final int MSG_TYPE = 6;

    public static class Consumer extends AgentObjectBaseConsumer<String> {

        @Override
        public int getMessageType() {
            return MSG_TYPE;
        }

        @Override
        protected void consumeMessage(AgentMessenger messenger, Message msg, Long agentID, String object)
                throws JMSException {
            // Unlike CallDisconnectedNotificationConsumer, no isSystemDispositioned property is
            // read; only the leg id in the payload.
            messenger.parkedCallDisconnected(agentID, object);
        }
    }
}
