package com.syratec.cc.jms;

import com.syratec.cc.interfaces.RoledId;

import java.util.Set;

/**
 * Decides which of the messages a user receives on the chat topic the client shows (passes to its
 * broadcast listeners or opens a message window for). Without a policy every message is shown.
 */
public interface ChatDisplayMessagePolicy {

    /**
     * @param messageType the type of the message on the chat topic: {@link ChatTopic#BROADCAST},
     *        {@link ChatTopic#INFO}, {@link ChatTopic#SKILL_BROADCAST} or
     *        {@link ChatTopic#AGENT_GROUP_BROADCAST}
     * @param from the sender, null when the message does not say
     * @param skillIds the skills a skill broadcast was sent to; empty for the other types
     * @return whether the message is shown
     */
    boolean isDisplayed(int messageType, RoledId from, Set<Long> skillIds);
}
