package com.syratec.messenger.agent;

import com.syratec.cc.interfaces.RecordingInfo;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Reads the recording state of a call: the recording info is the payload.
 */
public class AutoRecordingInfoNotificationConsumer {

    /**
     * Must stay equal to the type of AutoRecordingInfoNotification.
     */
    private static final int MSG_TYPE = 45;

    public static class Consumer extends AgentObjectBaseConsumer<RecordingInfo> {

        @Override
        public int getMessageType() {
            return MSG_TYPE;
        }

        @Override
        protected void consumeMessage(AgentMessenger messenger, Message msg, Long agentID, RecordingInfo object)
                throws JMSException {
            // The session id is a string property. If it is absent, JMS returns null and null is
            // passed on.
            messenger.recordingInfo(agentID, msg.getStringProperty("callSessionId"), object);
        }
    }
}
