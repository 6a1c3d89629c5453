package com.syratec.cc.interfaces;

/**
 * The campaign type given by the campaign flags is not allowed in this domain. A campaign error,
 * since campaigns that may no longer run report it when they are started.
 */
public class CampaignTypeIsNotAllowed extends CampaignConfigurationException {

    private static final long serialVersionUID = 1L;

    /**
     * The flags appear as a raw decimal number; the type bits are listed in CampaignStateValue.
     */
    public CampaignTypeIsNotAllowed(long campaignFlags) {
        super("Campaign type is not allowed, campaign flags = " + campaignFlags);
    }
}
