/*
 * Type-37 notice that a consult leg connected, laid out like the conference notice: leg ID in
 * "callSessionId" and CallLegAddress as the body.
 */
package com.syratec.messenger.agent;

import com.syratec.cc.interfaces.CallLegAddress;

public class ConsultCallConnectedNotification {

    private static final int MSG_TYPE = 37;

    public static class Message extends AgentCallIDMessage<CallLegAddress> {

        public Message(Long agentID, String legID, CallLegAddress address) {
            super(MSG_TYPE, agentID, legID, address);
        }
    }
}
