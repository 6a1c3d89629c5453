package com.syratec.cc.interfaces;

/**
 * The campaign type given by the campaign flags is not allowed in this domain.
 */
public class CampaignTypeIsNotAllowed extends Exception {

    public CampaignTypeIsNotAllowed(long campaignFlags) {
        super("Campaign type is not allowed, campaign flags = " + campaignFlags);
    }
}
