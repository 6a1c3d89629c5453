/*
 * Builds the parked-call disconnect notification, type 6, for one agent, with the disconnected leg
 * id string as its payload.
 */
package com.syratec.messenger.agent;

@SuppressWarnings({"UnusedDeclaration"})
public class ParkedCallDisconnectNotification {

    private static final int MSG_TYPE = 6;
    
    public static class Message extends AgentObjectBaseMessage<String> {

        public Message(Long agentID, String legID) {
            super(MSG_TYPE, agentID, legID);
        }

    }

}
