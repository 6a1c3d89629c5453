/*
 * Signals a campaign whose telemarketing max queue time is rejected, keeping the allowed set and
 * the offending value so callers can report both; the message embeds the value and prints "null"
 * when it is null.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.conf.constraints.SetConstraint;

/**
 * The telemarketing max queue time setting of the campaign is not allowed.
 */
public class TelemarketingMaxQueueTimeNotValidException extends CampaignConfigurationException {
	private static final long serialVersionUID = 1L;

	private final SetConstraint<Boolean> allowed;
	private final Boolean value;

	public TelemarketingMaxQueueTimeNotValidException(SetConstraint<Boolean> allowed, Boolean value) {
		super("Telemarketing max queue time " + value + " is not allowed");
		this.allowed = allowed;
		this.value = value;
	}

	public SetConstraint<Boolean> getAllowed() {
		return allowed;
	}

	public Boolean getValue() {
		return value;
	}
}
