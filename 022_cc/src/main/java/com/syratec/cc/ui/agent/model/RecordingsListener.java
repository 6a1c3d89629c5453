package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.VoicemailValue;

/** Told of the changes of the agent's personal voicemails. */
public interface RecordingsListener {

    /**
     * Sent after loads, edits and arrivals. A removal made by the agent sends only
     * personalVoicemailRemoved.
     */
    void personalVoicemailsChanged();

    void personalVoicemailAdded(VoicemailValue voicemail);

    void personalVoicemailRemoved(long voicemailId);
}
