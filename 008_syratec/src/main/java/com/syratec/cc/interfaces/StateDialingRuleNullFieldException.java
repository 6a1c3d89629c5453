package com.syratec.cc.interfaces;

/**
 * The state dialing rule of the campaign is not set.
 */
public class StateDialingRuleNullFieldException extends CampaignConfigurationException {
	private static final long serialVersionUID = 1L;

	/**
	 * Takes no arguments, so the message never names a campaign.
	 */
	public StateDialingRuleNullFieldException() {
		super("State dialing rule is not set");
	}
}
