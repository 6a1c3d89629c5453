/*
 * Rejects a campaign whose max queue time lies outside the allowed LongRangeConstraint. It keeps
 * both the range and the rejected value for callers.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.conf.constraints.LongRangeConstraint;

/**
 * The queue time of the campaign is out of the allowed range.
 */
public class MaxQueueTimeOutOfRangeException extends CampaignConfigurationException {
	private static final long serialVersionUID = 1L;

	private final LongRangeConstraint range;
	private final long value;

	public MaxQueueTimeOutOfRangeException(LongRangeConstraint range, long value) {
		// The range appears in the message through its toString.
		super("Max queue time " + value + " is out of range " + range);
		this.range = range;
		this.value = value;
	}

	public LongRangeConstraint getRange() {
		return range;
	}

	public long getValue() {
		return value;
	}
}
