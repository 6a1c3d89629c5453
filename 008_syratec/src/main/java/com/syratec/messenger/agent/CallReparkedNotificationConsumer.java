package com.syratec.messenger.agent;

import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CallLegAddress;
import com.syratec.cc.interfaces.DialResult;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Reads the reparking of a call: the address and the call info are the payload, the reason a property.
 */
public class CallReparkedNotificationConsumer {

    /**
     * Must stay equal to the type of CallReparkedNotification.
     */
    private static final int MSG_TYPE = 8;

    public static class Consumer extends AgentObjectBaseConsumer<CallReparkedInfo> {

        @Override
        public int getMessageType() {
            return MSG_TYPE;
        }

        @Override
        protected void consumeMessage(AgentMessenger messenger, Message msg, Long agentID, CallReparkedInfo object)
                throws JMSException {
            // ReparkReason must hold a DialResult constant name. valueOf throws on a missing or
            // unknown name, so the enum names must match on both sides.
            messenger.callReparked(agentID, object.address, object.callInfo, DialResult.valueOf(msg.getStringProperty("ReparkReason")));
        }
    }

    /**
     * The payload of the message: where the call is reparked and the call's info.
     */
    public static class CallReparkedInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Package-private fields, read only by the consumer in this package. Both must be
         * serializable for the payload to be sent.
         */
        final CallLegAddress address;
        final CallInfo callInfo;

        public CallReparkedInfo(CallLegAddress address, CallInfo callInfo) {
            this.address = address;
            this.callInfo = callInfo;
        }
    }
}
