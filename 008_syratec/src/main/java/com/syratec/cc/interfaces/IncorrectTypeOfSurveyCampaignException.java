/*
 * Campaign configuration error with a fixed message, for a survey campaign of an incorrect type.
 */
package com.syratec.cc.interfaces;

/**
 * Incorrect type of survey campaign.
 */
public class IncorrectTypeOfSurveyCampaignException extends CampaignConfigurationException {
	private static final long serialVersionUID = 1L;

	public IncorrectTypeOfSurveyCampaignException() {
		super("Incorrect type of survey campaign");
	}
}
