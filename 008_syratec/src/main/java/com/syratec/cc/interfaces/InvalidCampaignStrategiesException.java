package com.syratec.cc.interfaces;

/**
 * The extended dialing strategies of the campaign are not valid.
 */
public class InvalidCampaignStrategiesException extends CampaignConfigurationException {
	private static final long serialVersionUID = 1L;

	private final CampaignStrategyError error;

	public InvalidCampaignStrategiesException(CampaignStrategyError error) {
		// The message uses the error's toString(); getError() gives the value to branch on.
		super("Invalid campaign strategies: " + error);
		this.error = error;
	}

	public CampaignStrategyError getError() {
		return error;
	}
}
