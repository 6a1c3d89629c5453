/*
 * Checked exception raised when a removal is refused; it keeps the campaign and disposition ids so
 * callers can report what blocks the removal without parsing the message.
 */
package com.syratec.cc.interfaces;

/**
 * The object cannot be removed: a disposition of the campaign uses it.
 */
public class RemovingObjectIsInUseByCampaignDispositionException extends Exception {
	private static final long serialVersionUID = 1L;

	private final Long campaignId;
	private final Long dispositionId;

	public RemovingObjectIsInUseByCampaignDispositionException(Long campaignId, Long dispositionId) {
		// Either id may be null; string concatenation then prints "null".
		super("The object is used by disposition " + dispositionId + " of campaign " + campaignId);
		this.campaignId = campaignId;
		this.dispositionId = dispositionId;
	}

	public Long getCampaignId() {
		return campaignId;
	}

	public Long getDispositionId() {
		return dispositionId;
	}
}
