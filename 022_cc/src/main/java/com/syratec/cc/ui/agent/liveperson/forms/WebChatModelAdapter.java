package com.syratec.cc.ui.agent.liveperson.forms;

import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChat;

/** A web chat listener that does nothing; subclasses handle what they need. */
public class WebChatModelAdapter implements WebChatModelListener {

    /**
     * Every method is empty, so a subclass overrides only the events it needs and ignores the
     * others.
     */
    public void onActivated() {
    }

    public void onDeactivated() {
    }

    public void onChatAccepted(LivePersonChat newChat) {
    }

    public void onRingingCountChanged(int ringingCount) {
    }

    public void onUnreadMessagesChanged() {
    }

    public void onReadyStateChanged(ReadyState readyState) {
    }
}
