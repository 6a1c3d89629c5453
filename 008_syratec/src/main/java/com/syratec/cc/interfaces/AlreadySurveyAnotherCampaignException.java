package com.syratec.cc.interfaces;

/**
 * The survey campaign is already the survey of another campaign.
 */
public class AlreadySurveyAnotherCampaignException extends CampaignConfigurationException {

    public AlreadySurveyAnotherCampaignException(Long surveyedCampaignId) {
        // The message names, by id, the campaign that already uses the survey.
        super("The survey campaign is already used by campaign id=" + surveyedCampaignId);
    }
}
