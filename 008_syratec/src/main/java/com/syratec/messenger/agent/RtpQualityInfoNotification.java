/*
 * Builds the RTP quality notification, type 32, which pairs an agent id with an RtpQualityInfo
 * payload through AgentObjectBaseMessage.
 */
package com.syratec.messenger.agent;

import com.syratec.cc.interfaces.RtpQualityInfo;

@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class RtpQualityInfoNotification {

    public static class Message extends AgentObjectBaseMessage<RtpQualityInfo> {
        public Message (Long agentId, RtpQualityInfo rtpQualityInfo) {
            super(MSG_TYPE, agentId, rtpQualityInfo);
        }

    }

    private static final int MSG_TYPE = 32;

}
