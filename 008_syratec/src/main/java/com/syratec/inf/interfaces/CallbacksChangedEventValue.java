package com.syratec.inf.interfaces;

import java.io.Serializable;

/**
 * The callbacks of a campaign were moved to another campaign (the campaign was removed).
 */
public class CallbacksChangedEventValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The campaign the callbacks were moved from, which was removed.
     */
    private final long campaignId;
    private final long newCampaignId;

    /**
     * Both ids are primitives, so neither can be null; the callbacks now belong to newCampaignId.
     */
    public CallbacksChangedEventValue(long campaignId, long newCampaignId) {
        this.campaignId = campaignId;
        this.newCampaignId = newCampaignId;
    }

    public long getCampaignId() {
        return campaignId;
    }

    /**
     * The campaign the callbacks are in now.
     */
    public long getNewCampaignId() {
        return newCampaignId;
    }

    @Override
    public String toString() {
        return "CallbacksChangedEventValue[campaignId=" + campaignId + ", newCampaignId=" + newCampaignId + "]";
    }
}
