/*
 * Type-38 notice that a conference leg connected; it carries the leg ID as "callSessionId" and the
 * CallLegAddress as the body.
 */
package com.syratec.messenger.agent;

import com.syratec.cc.interfaces.CallLegAddress;

public class ConferenceCallConnectedNotification {

    private static final int MSG_TYPE = 38;

    public static class Message extends AgentCallIDMessage<CallLegAddress> {

        public Message(Long agentID, String legID, CallLegAddress address) {
            super(MSG_TYPE, agentID, legID, address);
        }
    }
}
