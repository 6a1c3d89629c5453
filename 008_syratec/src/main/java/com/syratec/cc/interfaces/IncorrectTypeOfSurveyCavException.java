package com.syratec.cc.interfaces;

/**
 * Incorrect type of survey call variable.
 */
public class IncorrectTypeOfSurveyCavException extends CampaignConfigurationException {
	private static final long serialVersionUID = 1L;

	public IncorrectTypeOfSurveyCavException() {
		// Fixed message; names neither the variable nor the campaign.
		super("Incorrect type of survey call variable");
	}
}
