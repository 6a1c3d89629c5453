package com.syratec.messenger.agent;

import com.syratec.cc.interfaces.AppType;
import com.syratec.cc.interfaces.DialResult;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Reads the result of a call the agent asked to make: the dial result is the payload, the call id, the number and the application type are properties.
 */
public class MakeCallResultNotificationConsumer {

    /**
     * Must stay equal to the type of MakeCallResultNotification.
     */
    private static final int MSG_TYPE = 18;

    public static class Consumer extends AgentObjectBaseConsumer<DialResult> {

        @Override
        public int getMessageType() {
            return MSG_TYPE;
        }

        @Override
        protected void consumeMessage(AgentMessenger messenger, Message msg, Long agentID, DialResult object)
                throws JMSException {
            // ApplicationType must be an AppType constant name. valueOf throws
            // NullPointerException if the property is absent and IllegalArgumentException if the
            // name is unknown, so makeCallResult is never called.
            messenger.makeCallResult(agentID, msg.getStringProperty("callSessionId"), msg.getStringProperty("number"),
                    AppType.valueOf(msg.getStringProperty("ApplicationType")), object);
        }
    }
}
