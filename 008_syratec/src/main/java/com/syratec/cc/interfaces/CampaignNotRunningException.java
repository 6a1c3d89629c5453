/*
 * Checked error whose message always says the campaign is not running.
 */
package com.syratec.cc.interfaces;

public class CampaignNotRunningException extends Exception {

    public CampaignNotRunningException() {
        super("Campaign is not running");
    }
}
