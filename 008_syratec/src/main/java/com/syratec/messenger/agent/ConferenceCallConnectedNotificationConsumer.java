package com.syratec.messenger.agent;

import com.syratec.cc.interfaces.CallLegAddress;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Reads the connection of a conference call: the address is the payload, the leg id the call id property.
 */
public class ConferenceCallConnectedNotificationConsumer {

    /**
     * Must stay equal to the type of ConferenceCallConnectedNotification.
     */
    private static final int MSG_TYPE = 38;

    public static class Consumer extends AgentObjectBaseConsumer<CallLegAddress> {

        @Override
        public int getMessageType() {
            return MSG_TYPE;
        }

        @Override
        protected void consumeMessage(AgentMessenger messenger, Message msg, Long agentID, CallLegAddress object)
                throws JMSException {
            // The leg id is the callSessionId property; if that property is absent, null is
            // passed.
            messenger.conferenceCallConnected(agentID, msg.getStringProperty("callSessionId"), object);
        }
    }
}
