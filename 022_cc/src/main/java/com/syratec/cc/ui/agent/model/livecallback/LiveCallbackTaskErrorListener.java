package com.syratec.cc.ui.agent.model.livecallback;

import com.syratec.cc.ui.agent.model.command.ErrorCause;

/** Told of the failures of the requests made on a callback. */
public interface LiveCallbackTaskErrorListener {

    /**
     * Called for each request made on the task that failed, with its classified cause and the
     * throwable behind it.
     */
    void liveCallbackRequestFailed(LiveCallbackTask task, ErrorCause cause, Throwable details);
}
