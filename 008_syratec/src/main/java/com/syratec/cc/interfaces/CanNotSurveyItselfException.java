/*
 * Configuration error for a campaign named as its own survey campaign.
 */
package com.syratec.cc.interfaces;

public class CanNotSurveyItselfException extends CampaignConfigurationException {

    public CanNotSurveyItselfException() {
        super("Campaign cannot be its own survey campaign");
    }
}
