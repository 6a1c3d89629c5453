package com.syratec.cc.ui.agent.liveperson.agentapi.api;

import java.util.Date;

/** An event of a chat: its number in the chat and its time. */
public abstract class LivePersonChatEvent {

    /**
     * The event's number within its own chat.
     */
    public abstract int getId();

    public abstract Date getTime();
}
