package com.syratec.cc.ui.agent.liveperson.forms;

/** The state of the agent's web chats the forms show. */
public interface WebChatModel {

    void addListener(WebChatModelListener listener);

    void removeListener(WebChatModelListener listener);

    ReadyState getReadyState();

    /**
     * How many chats ring now, as last set by the model.
     */
    int getRingingCount();
}
