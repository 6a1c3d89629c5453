package com.syratec.ivr.common;

import com.syratec.cc.interfaces.PDCampaignValue;

/**
 * A copy of a campaign's value that stands for the campaign in checks of what scripts use (for
 * instance its extension), without being the campaign's own value.
 */
public class PDCampaignFakeValue extends PDCampaignValue {

    private static final long serialVersionUID = 1L;

    public PDCampaignFakeValue(PDCampaignValue campaignValue) {
        super(campaignValue);
    }
}
