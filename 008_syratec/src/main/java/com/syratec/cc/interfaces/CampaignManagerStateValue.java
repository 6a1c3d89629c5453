package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * Runtime state of a campaign manager sent with the statistics: the number of visual IVR sessions
 * running for the campaign.
 */
public class CampaignManagerStateValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long campaignId;
    /**
     * The only mutable field; it stays 0 until setActiveVisualIvrs is called.
     */
    private int activeVisualIvrs;

    public CampaignManagerStateValue(long campaignId) {
        this.campaignId = campaignId;
    }

    /**
     * Copy constructor; afterwards the copy's count can change without changing the original.
     */
    public CampaignManagerStateValue(CampaignManagerStateValue other) {
        this.campaignId = other.campaignId;
        this.activeVisualIvrs = other.activeVisualIvrs;
    }

    public long getCampaignId() {
        return campaignId;
    }

    public int getActiveVisualIvrs() {
        return activeVisualIvrs;
    }

    public void setActiveVisualIvrs(int activeVisualIvrs) {
        this.activeVisualIvrs = activeVisualIvrs;
    }

    @Override
    public String toString() {
        return "CampaignManagerStateValue{campaignId=" + campaignId + ", activeVisualIvrs=" + activeVisualIvrs + '}';
    }
}
