/*
 * Type-8 notice that a call was re-parked for an agent. The leg address and the CallInfo are
 * bundled into one CallReparkedInfo body, and createMessage adds the reason's enum constant name
 * as the "ReparkReason" string property.
 */
package com.syratec.messenger.agent;

import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CallLegAddress;
import com.syratec.cc.interfaces.DialResult;

import javax.jms.JMSException;
import javax.jms.TopicSession;

public class CallReparkedNotification {

    private static final int MSG_TYPE = 8;

    public static class Message extends AgentObjectBaseMessage<CallReparkedNotificationConsumer.CallReparkedInfo> {

        private final DialResult reason;

        public Message(Long agentID, CallLegAddress address, CallInfo callInfo, DialResult reason) {
            super(MSG_TYPE, agentID, new CallReparkedNotificationConsumer.CallReparkedInfo(address, callInfo));
            this.reason = reason;
        }

        @Override
        public javax.jms.Message createMessage(TopicSession session) throws JMSException {
            javax.jms.Message msg = super.createMessage(session);
            // name() is called directly, so reason must be non-null or building the message throws
            // NullPointerException.
            msg.setStringProperty("ReparkReason", reason.name());
            return msg;
        }
    }
}
