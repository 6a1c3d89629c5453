/*
 * Holds campaign type and dialing mode settings, both decoded from the same flags value at
 * construction and fixed afterwards.
 */
package com.syratec.cc.conf.interfaces;

public final class CampaignDialingConfig {
    private final CampaignTypesConfig campaignTypesConfig;
    private final DialingModesConfig dialingModesConfig;

    public CampaignDialingConfig(long flags) {
        campaignTypesConfig = new CampaignTypesConfig(flags);
        dialingModesConfig = new DialingModesConfig(flags);
    }

    public CampaignTypesConfig getCampaignTypesConfig() {
        return campaignTypesConfig;
    }

    public DialingModesConfig getDialingModesConfig() {
        return dialingModesConfig;
    }

}
