/*
 * Reports a campaign id that matches no campaign, and quotes the id.
 */
package com.syratec.cc.interfaces;

public class CampaignDoesNotExistException extends Exception {

    public CampaignDoesNotExistException(long campaignId) {
        super("Campaign with id " + campaignId + " does not exist");
    }
}
