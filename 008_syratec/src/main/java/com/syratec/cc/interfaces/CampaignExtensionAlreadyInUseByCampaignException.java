/*
 * Refuses an extension that another campaign already holds; the message names the extension and
 * that campaign.
 */
package com.syratec.cc.interfaces;

public class CampaignExtensionAlreadyInUseByCampaignException extends CampaignException {

    public CampaignExtensionAlreadyInUseByCampaignException(String extension, String campaignName) {
        super("Extension " + extension + " is already used by campaign " + campaignName);
    }
}
