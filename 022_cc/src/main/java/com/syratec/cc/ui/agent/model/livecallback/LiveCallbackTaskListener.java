package com.syratec.cc.ui.agent.model.livecallback;

/** Told of what happens to a callback offered to the agent. */
public interface LiveCallbackTaskListener {

    /**
     * Implementations that need only some of these events can extend
     * LiveCallbackTaskListenerAdapter.
     */
    void liveCallbackInitiating(LiveCallbackTask task, boolean autoAnswer);

    void liveCallbackInitiatingFailed(LiveCallbackTask task);

    void liveCallbackStateChanged(LiveCallbackTask task);

    void liveCallbackEnded(LiveCallbackTask task);
}
