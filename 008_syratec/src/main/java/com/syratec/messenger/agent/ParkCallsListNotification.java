/*
 * Builds the parked-calls list notification, type 21, which carries an agent id and an ArrayList
 * of CallInfo as its payload.
 */
package com.syratec.messenger.agent;

import com.syratec.cc.interfaces.CallInfo;

import java.util.ArrayList;

@SuppressWarnings({"ALL"})
public class ParkCallsListNotification {

    private static final int MSG_TYPE = 21;

    public static class Message extends AgentObjectBaseMessage<ArrayList<CallInfo>> {

        public Message(Long agentID, ArrayList<CallInfo> parkedCalls) {
            super(MSG_TYPE, agentID, parkedCalls);
        }
   }

}
