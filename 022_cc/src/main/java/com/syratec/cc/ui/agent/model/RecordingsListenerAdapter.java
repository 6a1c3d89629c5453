package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.VoicemailValue;

/** A recordings listener that does nothing; subclasses handle what they need. */
public class RecordingsListenerAdapter implements RecordingsListener {

    /**
     * Every method is empty, so a subclass overrides only the changes it reacts to.
     */
    public void personalVoicemailsChanged() {
    }

    public void personalVoicemailAdded(VoicemailValue voicemail) {
    }

    public void personalVoicemailRemoved(long voicemailId) {
    }
}
