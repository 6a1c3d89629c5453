/*
 * Constants of the "chat" topic: its name, the key of the int message-type property, and one
 * distinct code for each kind of message.
 */
package com.syratec.cc.jms;

/**
 * Message types and property keys of the "chat" topic (see {@link JMSChat#onMessage}).
 */
public interface ChatTopic {

    String NAME = "chat";

    String MSG_TYPE = "type";

    /**
     * Selectors match messages by these numbers, so each code must stay unique and unchanged.
     */
    int BROADCAST = 0;
    int INFO = 1;
    int CHAT_REQUEST = 2;
    int CHAT_INVITE = 3;
    int CHAT_INVITE_CANCEL = 4;
    int CHAT_ACK = 5;
    int CHAT_NACK = 6;
    int CHAT_TIMEOUT = 7;
    int CHAT_KICK = 8;
    int SKILL_BROADCAST = 9;
    int AGENT_GROUP_BROADCAST = 10;
    int CHAT_MESSAGE = 11;
    int ARRIVED = 12;
    int LEAVE = 13;
    int CHAT_END = 14;
    int CHAT_KILL = 15;
    int PARTICIPANT_REQ = 16;
    int PARTICIPANT_RESP = 17;
    int HELP_REQUEST = 18;
}
