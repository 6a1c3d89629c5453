package com.syratec.messenger.agent;

import com.syratec.cc.interfaces.CallInfo;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Reads an update of the info of a call.
 */
public class CallInfoUpdateNotificationConsumer {

    /**
     * Must stay equal to the type of CallInfoUpdateNotification.
     */
    private static final int MSG_TYPE = 31;

    public static class Consumer extends AgentObjectBaseConsumer<CallInfo> {

        @Override
        public int getMessageType() {
            // This value is the dispatch key in MessageConsumer. Another consumer returning the
            // same value in the same MessageConsumer would replace this one.
            return MSG_TYPE;
        }

        @Override
        protected void consumeMessage(AgentMessenger messenger, Message msg, Long agentID, CallInfo object)
                throws JMSException {
            messenger.callInfoUpdate(agentID, object);
        }
    }
}
