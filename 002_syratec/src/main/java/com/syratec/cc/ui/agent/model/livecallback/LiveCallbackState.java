package com.syratec.cc.ui.agent.model.livecallback;

/** The state of a callback the agent makes to a caller who asked to be called back. */
public enum LiveCallbackState {
    NONE,
    OFFERED,
    ANSWERING,
    STARTED;

    /**
     * Only STARTED counts; OFFERED and ANSWERING do not.
     */
    public boolean liveCallbackStarted() {
        return this == STARTED;
    }
}
