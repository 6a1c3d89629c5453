package com.syratec.cc.ui.agent.model.livecallback;

/** A callback listener that does nothing; subclasses handle what they need. */
public class LiveCallbackTaskListenerAdapter implements LiveCallbackTaskListener {

    /**
     * Every method is empty, so a subclass overrides only the events it handles and the others are
     * ignored.
     */
    public void liveCallbackInitiating(LiveCallbackTask task, boolean autoAnswer) {
    }

    public void liveCallbackInitiatingFailed(LiveCallbackTask task) {
    }

    public void liveCallbackStateChanged(LiveCallbackTask task) {
    }

    public void liveCallbackEnded(LiveCallbackTask task) {
    }
}
