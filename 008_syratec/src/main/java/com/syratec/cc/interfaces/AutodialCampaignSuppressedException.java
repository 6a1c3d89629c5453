package com.syratec.cc.interfaces;

/**
 * Autodial campaigns are prohibited for the domain, so the campaign cannot be started.
 */
public class AutodialCampaignSuppressedException extends Exception {

    /**
     * The message is fixed; nothing about the domain or campaign is carried.
     */
    public AutodialCampaignSuppressedException() {
        super("Autodial campaign is prohibited");
    }
}
