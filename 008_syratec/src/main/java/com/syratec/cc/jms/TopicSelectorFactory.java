package com.syratec.cc.jms;

import com.syratec.cc.interfaces.RoledId;

/**
 * Message selectors of the chat and request topics. Chat messages carry the int property "type",
 * the chat session in "id", the sender in "from" and the addressee in "to" (see {@link JMSChat}).
 */
public final class TopicSelectorFactory {

    private TopicSelectorFactory() {
    }

    /**
     * The messages of one chat session.
     */
    public static String createChatTopicSessionSelector(String chatId) {
        // quote doubles single quotes, so an id holding ' cannot end the selector's string
        // literal.
        return "id = " + UserTopic.quote(chatId);
    }

    /**
     * Messages addressed to the user, broadcasts and help requests.
     */
    public static String createChatTopicSelector(RoledId userId) {
        return createChatTopicSelector(userId, true, true, false);
    }

    /**
     * Messages addressed to the user, and optionally broadcasts (to all, to a skill, to an agent
     * group) and help requests.
     *
     * @param ownMessages whether the user's own broadcasts come back to the user
     */
    public static String createChatTopicSelector(RoledId userId, boolean broadcasts, boolean helpRequests,
                                                 boolean ownMessages) {
        String user = UserTopic.quote(userId.toString());
        // With the defaults (broadcasts and help requests on, own messages off), a user address u
        // gives: (to = 'u') OR (type IN (0, 9, 10) AND to IS NULL AND from <> 'u') OR (type = 18).
        StringBuilder buf = new StringBuilder("(to = ").append(user).append(')');
        if (broadcasts) {
            buf.append(" OR (type IN (").append(ChatTopic.BROADCAST).append(", ").append(ChatTopic.SKILL_BROADCAST)
                    .append(", ").append(ChatTopic.AGENT_GROUP_BROADCAST).append(") AND to IS NULL");
            if (!ownMessages) {
                buf.append(" AND from <> ").append(user);
            }
            buf.append(')');
        }
        if (helpRequests) {
            buf.append(" OR (type = ").append(ChatTopic.HELP_REQUEST).append(')');
        }
        return buf.toString();
    }

    /**
     * The messages a supervisor watches chats with: participants arriving, leaving and the
     * participant lists.
     */
    public static String createChatTopicMonitorSelector() {
        return "type IN (" + ChatTopic.ARRIVED + ", " + ChatTopic.LEAVE + ", " + ChatTopic.PARTICIPANT_RESP + ")";
    }

    /**
     * The answers to the user's requests on the "request" topic.
     */
    public static String createRequestTopicResponseSelector(Long userId) {
        // The id goes in unquoted, so "to" is matched as a number here, unlike the quoted strings
        // of the chat selectors.
        return "to = " + userId;
    }
}
