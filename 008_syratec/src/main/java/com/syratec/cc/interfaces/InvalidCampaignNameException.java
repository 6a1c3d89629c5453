/*
 * Campaign configuration error for a bad campaign name; only the maximum length is kept, so 64
 * gives "Campaign name must be 1..64 characters long".
 */
package com.syratec.cc.interfaces;

/**
 * The campaign name is not valid.
 */
public class InvalidCampaignNameException extends CampaignConfigurationException {
	private static final long serialVersionUID = 1L;

	private final int maxLength;

	public InvalidCampaignNameException(int maxLength) {
		super("Campaign name must be 1.." + maxLength + " characters long");
		this.maxLength = maxLength;
	}

	public int getMaxLength() {
		return maxLength;
	}
}
