package com.syratec.cc.ui.agent.model;

import com.syratec.cc.ui.agent.model.command.ErrorCause;

/** Told of the failures of the recordings manager. */
public interface RecordingsErrorListener {

    void recordingLoadFailed(ErrorCause error, Throwable e);

    /**
     * Told when clearing the new flag or editing a voicemail fails.
     */
    void voicemailUpdateFailed(ErrorCause error, Throwable e);
}
