package com.syratec.ivr.common;

import com.syratec.cc.interfaces.PDCampaignValue;

/**
 * This class functions as a Fake PDCampaignValue which contains most of the real information.
 */
public final class CampaignExtension extends PDCampaignFakeValue {

    /**
     * Wraps the given campaign value so it can be passed where a PDCampaignValue is expected.
     */
    public CampaignExtension(PDCampaignValue campaignValue) {
        super(campaignValue);
    }
}
