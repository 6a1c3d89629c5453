/*
 * Adapts a VoicemailValue to VoicemailItem. Id, call session, length and creation time are
 * forwarded to the value, and the campaign id passes through Model.convertCampaignId. Construction
 * wraps each recording in a RecordingItemImpl that is linked back to this item and to the manager.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.ui.agent.model.RecordingsManager;
import com.syratec.cc.ui.model.Model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

abstract class BaseVoicemailItem implements VoicemailItem {

    private final VoicemailValue voicemail;
    private final RecordingsManager manager;
    private final Collection<RecordingItem> recordingItems;

    public BaseVoicemailItem(VoicemailValue voicemail, RecordingsManager manager) {
        this.voicemail = voicemail;
        this.manager = manager;

        // The recording items are built once here. getRecordingItems never rebuilds them and
        // returns only a read-only view of this list.
        Collection<RecordingValue> recordings = voicemail.getRecordings();
        recordingItems = new ArrayList<RecordingItem>(recordings.size());
        for (RecordingValue recording : recordings)
            recordingItems.add(new RecordingItemImpl(recording, this, manager));
    }

    @Override
    public Long getId() {
        return voicemail.getId();
    }

    @Override
    public String getCallSessionId() {
        return voicemail.getCallSessionId();
    }

    @Override
    public long getLength() {
        return voicemail.getLength();
    }

    @Override
    public long getCreated() {
        return voicemail.getCreated();
    }

    @Override
    public long getCampaignId() {
        return Model.convertCampaignId(voicemail.getCampaignId());
    }

    @Override
    public Collection<RecordingItem> getRecordingItems() {
        return Collections.unmodifiableCollection(recordingItems);
    }

    protected VoicemailValue getVoicemail() {
        return voicemail;
    }

    protected RecordingsManager getRecordingsManager() {
        return manager;
    }

}
