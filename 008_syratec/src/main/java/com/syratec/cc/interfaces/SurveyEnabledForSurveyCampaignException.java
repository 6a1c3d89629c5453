package com.syratec.cc.interfaces;

/**
 * The campaign chosen as survey campaign has a survey of its own.
 */
public class SurveyEnabledForSurveyCampaignException extends CampaignConfigurationException {
	private static final long serialVersionUID = 1L;

	/**
	 * Id of the chosen survey campaign, kept so callers need not parse it out of the message.
	 */
	private final Long surveyCampaignId;

	public SurveyEnabledForSurveyCampaignException(Long surveyCampaignId) {
		super("Survey is enabled for survey campaign " + surveyCampaignId);
		this.surveyCampaignId = surveyCampaignId;
	}

	public Long getSurveyCampaignId() {
		return surveyCampaignId;
	}
}
