package com.syratec.messenger.agent;

import com.syratec.cc.interfaces.ActiveCallInfo;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Reads the info of the agent's active call and whether the call was dropped.
 */
public class ActiveCallInfoNotificationConsumer {

    /**
     * Must stay equal to the type of ActiveCallInfoNotification.
     */
    private static final int MSG_TYPE = 22;

    public static class Consumer extends AgentObjectBaseConsumer<ActiveCallInfo> {

        @Override
        public int getMessageType() {
            return MSG_TYPE;
        }

        @Override
        protected void consumeMessage(AgentMessenger messenger, Message msg, Long agentID, ActiveCallInfo object)
                throws JMSException {
            // The flag fills the isDisconnected parameter. Under JMS conversion rules, a missing
            // property reads as false.
            messenger.activeCallInfo(agentID, object, msg.getBooleanProperty("isDroppedActiveCall"));
        }
    }
}
