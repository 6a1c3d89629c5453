package com.syratec.cc.ui.agent.liveperson.forms;

import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChat;

/** Told of the agent's web chats: the panel shown or left, chats accepted, ringing, unread messages, the ready state. */
public interface WebChatModelListener {

    void onActivated();

    void onDeactivated();

    void onChatAccepted(LivePersonChat newChat);

    void onRingingCountChanged(int ringingCount);

    void onUnreadMessagesChanged();

    /**
     * This is also called on login with the state given, not only on later changes.
     */
    void onReadyStateChanged(ReadyState readyState);
}
