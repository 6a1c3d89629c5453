/*
 * Builds the play-done notification, type 33, which carries an agent id and a prompt id.
 */
package com.syratec.messenger.agent;

public class PlayDoneNotification {

    public static class Message extends AgentObjectBaseMessage<Long> {


        public Message(Long agentId, Long promptId) {
            super(MSG_TYPE, agentId, promptId);
        }

    }

    private static final int MSG_TYPE = 33;

}
