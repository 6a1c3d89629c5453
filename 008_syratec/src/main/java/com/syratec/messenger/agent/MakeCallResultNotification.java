/*
 * Type-18 result of an agent's outgoing call attempt. Through AgentCallIDMessage, the DialResult
 * is the body and the call ID is the "callSessionId" property. createMessage adds the dialled
 * "number" and the AppType constant name as "ApplicationType".
 */
package com.syratec.messenger.agent;

import com.syratec.cc.interfaces.AppType;
import com.syratec.cc.interfaces.DialResult;

import javax.jms.JMSException;
import javax.jms.TopicSession;

public class MakeCallResultNotification {

    private static final int MSG_TYPE = 18;

    public static class Message extends AgentCallIDMessage<DialResult> {

        private String number;
        private AppType appType;

        public Message(Long agentID, String callID,
                       String number, AppType appType, DialResult dialResult) {
            super(MSG_TYPE, agentID, callID, dialResult);
            this.number = number;
            this.appType = appType;
        }

        @Override
        public javax.jms.Message createMessage(TopicSession session) throws JMSException {
            javax.jms.Message msg = super.createMessage(session);
            msg.setStringProperty("number", number);
            // appType must be non-null, since its name() is read here.
            msg.setStringProperty("ApplicationType", appType.name());
            return msg;
        }
    }
}
