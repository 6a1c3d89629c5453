/*
 * Answers id, name and length straight from the wrapped recording value. Downloads and new-flag
 * clearing are delegated to the recordings manager, which call is made depending on whether the
 * parent voicemail item is special.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.ui.agent.model.RecordingsManager;
import com.syratec.cc.ui.agent.model.command.RequestListener;

import java.io.File;

/**
 * Wraps a recording value together with its parent voicemail item.
 */
public class RecordingItemImpl implements RecordingItem {
    private final RecordingValue recording;
    private final VoicemailItem voicemailItem;
    private final RecordingsManager manager;

    public RecordingItemImpl(RecordingValue recording, VoicemailItem voicemailItem,
            RecordingsManager manager) {
        this.recording = recording;
        this.voicemailItem = voicemailItem;
        this.manager = manager;
    }

    public Long getId() {
        return recording.getId();
    }

    public VoicemailItem getParentVoicemailItem() {
        return voicemailItem;
    }

    public String getName() {
        return recording.getName();
    }

    public long getLength() {
        return recording.getLength();
    }

    /**
     * A special parent uses the skill-recording download, keyed by the recording id alone;
     * otherwise the personal download needs both the parent voicemail id and the recording id.
     */
    public void download(RequestListener<File> listener) {
        if (voicemailItem.isSpecial()) {
            manager.downloadSkillRecording(recording.getId(), listener);
        } else {
            manager.downloadPersonalRecording(getParentVoicemailItem().getId(),
                    recording.getId(), listener);
        }
    }

    /**
     * Does nothing for a special parent; only personal voicemails have their new flag cleared.
     */
    public void clearParentVoicemailNewFlag() {
        if (!voicemailItem.isSpecial()) {
            manager.clearPersonalVoicemailNewFlag(getParentVoicemailItem().getId());
        }
    }

}
