package com.syratec.cc.ui.agent.model;

import com.syratec.cc.ui.agent.model.command.ErrorCause;

/** Told of the failures of the requests made on a voicemail task. */
public interface VoicemailTaskErrorListener {

    /**
     * Called from the failure step of a request made on the task.
     */
    void voicemailRequestFailed(VoicemailTask task, ErrorCause cause, Throwable details);
}
