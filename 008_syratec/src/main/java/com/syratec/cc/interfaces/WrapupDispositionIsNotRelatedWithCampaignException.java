package com.syratec.cc.interfaces;

/**
 * The wrap-up disposition is not a disposition of the campaign.
 */
public class WrapupDispositionIsNotRelatedWithCampaignException extends Exception {
	private static final long serialVersionUID = 1L;

	private final Long dispositionId;

	public WrapupDispositionIsNotRelatedWithCampaignException(Long dispositionId) {
		// A null id shows as "Disposition null" in the message.
		super("Disposition " + dispositionId + " is not related with the campaign");
		this.dispositionId = dispositionId;
	}

	public Long getDispositionId() {
		return dispositionId;
	}
}
