package com.syratec.cc.interfaces;

/**
 * The campaign is not of a type that allows the operation.
 */
public class IllegalCampaignTypeException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, so it may be null; the message then ends in "null".
	 */
	private final Long campaignId;

	public IllegalCampaignTypeException(Long campaignId) {
		super("Illegal type of campaign " + campaignId);
		this.campaignId = campaignId;
	}

	public Long getCampaignId() {
		return campaignId;
	}
}
