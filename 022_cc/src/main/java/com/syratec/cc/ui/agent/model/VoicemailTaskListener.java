package com.syratec.cc.ui.agent.model;

/** Told of what happens to a voicemail offered to the agent. */
public interface VoicemailTaskListener {

    void voicemailDelivered(VoicemailTask task);

    /**
     * mode is AUTO for a voicemail that was already active, otherwise the mode given to accept.
     */
    void voicemailAccepted(VoicemailTask task, VoicemailTask.AcceptMode mode);

    /**
     * Fired only when the state really changes.
     */
    void voicemailStateChanged(VoicemailTask task);

    void voicemailPostponed(VoicemailTask task);

    void voicemailResumed(VoicemailTask task);

    void voicemailCRMRecordChanged(VoicemailTask task);

    void voicemailLoadedCRMRecordsChanged(VoicemailTask task);

    void voicemailEnded(VoicemailTask task);
}
