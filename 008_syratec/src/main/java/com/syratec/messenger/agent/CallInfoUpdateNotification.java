/*
 * Sends an agent's updated CallInfo as a type-31 object message addressed by "to", with no extra
 * properties.
 */
package com.syratec.messenger.agent;

import com.syratec.cc.interfaces.CallInfo;

public class CallInfoUpdateNotification {

    private static final int MSG_TYPE = 31;

    public static class Message extends AgentObjectBaseMessage<CallInfo> {

        public Message(Long agentID, CallInfo callInfo) {
            super(MSG_TYPE, agentID, callInfo);
        }
    }
}
