package com.syratec.cc.interfaces;

/**
 * The campaign is not in a state that allows the operation.
 */
public class IllegalCampaignStateException extends Exception {
	private static final long serialVersionUID = 1L;

	private final Long campaignId;
	/**
	 * A raw state code, not an enum; wasCampaignActive depends on these exact numbers.
	 */
	private final int campaignState;

	public IllegalCampaignStateException(Long campaignId, int campaignState) {
		super("Campaign " + campaignId + " is in illegal state " + campaignState);
		this.campaignId = campaignId;
		this.campaignState = campaignState;
	}

	public Long getCampaignId() {
		return campaignId;
	}

	public int getCampaignState() {
		return campaignState;
	}

	/**
	 * Whether the campaign was active: running (1), stopping (2) or starting (3) in the UI state
	 * codes of the campaign.
	 */
	public boolean wasCampaignActive() {
		// Any other code counts as inactive, so new active codes must be added here.
		return campaignState == 1 || campaignState == 2 || campaignState == 3;
	}
}
