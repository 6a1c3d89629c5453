package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.ui.agent.model.RecordingsManager;
import com.syratec.cc.ui.agent.model.command.RequestListener;

/** A voicemail left for the agent personally. */
public class PersonalVoicemailItem extends BaseVoicemailItem {

    /** The bit of the voicemail's flags telling that the agent has not listened to it yet. */
    private static final int NEW_FLAG = 18;

    public PersonalVoicemailItem(VoicemailValue voicemail, RecordingsManager manager) {
        super(voicemail, manager);
    }

    /**
     * A personal voicemail is never special and always operable; only its flag decides whether it
     * is new.
     */
    @Override
    public boolean isSpecial() {
        return false;
    }

    @Override
    public boolean isOperable() {
        return true;
    }

    @Override
    public boolean isNew() {
        return getVoicemail().isFlagSet(NEW_FLAG);
    }

    @Override
    public String getNumber() {
        return getVoicemail().getNumber();
    }

    @Override
    public String getDescription() {
        return getVoicemail().getComment();
    }

    @Override
    public Long getCRMId() {
        return getVoicemail().getCrmId();
    }

    /** Changes the number and the description of the voicemail on the server. */
    public void update(String number, String description) {
        getRecordingsManager().updatePersonalVoicemail(getId(), number, description);
    }

    /**
     * The cast drops the wildcard to fit the manager's RequestListener<Object> parameter; it is
     * unchecked, so the listener must accept whatever result the manager reports.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void remove(RequestListener<?> listener) {
        getRecordingsManager().removePersonalVoicemail(getId(), (RequestListener<Object>) listener);
    }

    @Override
    public void transfer(Address destination, RequestListener<Object> listener) {
        getRecordingsManager().transferPersonalVoicemail(getId(), destination, listener);
    }
}
