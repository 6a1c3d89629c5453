/*
 * Decodes once, in the constructor, which campaign types are enabled from a flags value; the
 * resulting object never changes.
 */
package com.syratec.cc.conf.interfaces;

import com.syratec.util.FlagsUtil;

public final class CampaignTypesConfig {
    private final boolean outboundCampaignsEnabled;
    private final boolean autodialCampaignsEnabled;
    private final boolean inboundCampaignsEnabled;

    public CampaignTypesConfig(long flags) {
        // Flag 18 is the same flag DialingModesConfig checks before enabling any dialing mode.
        outboundCampaignsEnabled = FlagsUtil.isSet(flags, 18);
        // special campaign type - Limited preview - separated from Autodial campaigns
        boolean previewOnlyModeEnabled = FlagsUtil.isSet(flags, 40);
        // Flag 40 overrides flag 20: with both set, autodial stays false, while flags with 20 set
        // and 40 clear give true.
        autodialCampaignsEnabled = !previewOnlyModeEnabled && FlagsUtil.isSet(flags, 20);
        inboundCampaignsEnabled = FlagsUtil.isSet(flags, 19);
    }

    public boolean isOutboundCampaignsEnabled() {
        return outboundCampaignsEnabled;
    }

    public boolean isAutodialCampaignsEnabled() {
        return autodialCampaignsEnabled;
    }

    public boolean isInboundCampaignsEnabled() {
        return inboundCampaignsEnabled;
    }

    @Override
    public String toString() {
        return "CampaignTypesConfig{" +
                "outboundCampaignsEnabled=" + outboundCampaignsEnabled +
                ", autodialCampaignsEnabled=" + autodialCampaignsEnabled +
                ", inboundCampaignsEnabled=" + inboundCampaignsEnabled +
                '}';
    }
}
