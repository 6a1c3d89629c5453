/*
 * Sends an agent's RecordingInfo for a call as a type-45 message. The override only delegates, so
 * the message carries just the "to" address, the "callSessionId" property and the RecordingInfo
 * body set up by AgentCallIDMessage.
 */
package com.syratec.messenger.agent;

import com.syratec.cc.interfaces.RecordingInfo;

import javax.jms.JMSException;
import javax.jms.TopicSession;

public class AutoRecordingInfoNotification {

    private static final int MSG_TYPE = 45;

    public static class Message extends AgentCallIDMessage<RecordingInfo> {

        public Message(Long agentID, String callID, RecordingInfo recInfo) {
            super(MSG_TYPE, agentID, callID, recInfo);
        }

        @Override
        public javax.jms.Message createMessage(TopicSession session) throws JMSException {
            return super.createMessage(session);
        }
    }
}
