package com.syratec.messenger.agent;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Reads the end of playing a prompt: the prompt id is the payload.
 */
public class PlayDoneNotificationConsumer {

    /**
     * Must stay equal to the type of PlayDoneNotification.
     */
    private static final int MSG_TYPE = 33;

    public static class Consumer extends AgentObjectBaseConsumer<Long> {

        @Override
        public int getMessageType() {
            return MSG_TYPE;
        }

        @Override
        protected void consumeMessage(AgentMessenger messenger, Message msg, Long agentID, Long object)
                throws JMSException {
            // The Long prompt id is unboxed to long, so a null payload throws NullPointerException
            // here.
            messenger.playDone(agentID, object);
        }
    }
}
