package com.syratec.cc.ui.agent.liveperson.forms;

import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonError;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonException;

/** Hears how a request to the chat service ended. */
public interface WebChatRequestCallback<T> {

    /**
     * For a Void request the value is always null.
     */
    void onSuccess(T value);

    /** The service answered with an error it describes. */
    void onKnownError(LivePersonError error);

    /** The session with the service failed. */
    void onSessionError(LivePersonException exception);
}
