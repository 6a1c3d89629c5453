package com.syratec.messenger.agent;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Reads the disconnection of an agent's call: the leg id is the payload.
 */
public class CallDisconnectedNotificationConsumer {

    /**
     * Must stay equal to the type of CallDisconnectedNotification.
     */
    private static final int MSG_TYPE = 7;

    public static class Consumer extends AgentObjectBaseConsumer<String> {

        @Override
        public int getMessageType() {
            return MSG_TYPE;
        }

        @Override
        protected void consumeMessage(AgentMessenger messenger, Message msg, Long agentID, String object)
                throws JMSException {
            // The payload is the leg id. A missing isSystemDispositioned property reads as false.
            messenger.callDisconnected(agentID, object, msg.getBooleanProperty("isSystemDispositioned"));
        }
    }
}
