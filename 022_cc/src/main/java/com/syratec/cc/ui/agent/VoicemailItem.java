package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.ui.agent.model.command.RequestListener;

import java.util.Collection;

/**
 * One voicemail row as shown to the agent, whether a task voicemail or another kind.
 */
public interface VoicemailItem {

    public Long getId();

    public String getCallSessionId();

    /**
     * @return true if voicemail is special
     */
    public boolean isSpecial();

    /**
     * Whether this voicemail can be operated upon.
     *
     * @return true if voicemail can be operated on
     */
    public boolean isOperable();

    public boolean isNew();

    public String getNumber();

    /**
     * Primitive long, unlike getId() and getCRMId(), which may return null.
     */
    public long getLength();

    public String getDescription();

    public long getCreated();

    public long getCampaignId();

    public Long getCRMId();

    public Collection<RecordingItem> getRecordingItems();

    public void remove(RequestListener<?> listener);

    /**
     * @param destination destination address
     * @param listener listener to receive results
     */
    public void transfer(Address destination, RequestListener<Object> listener);
}
