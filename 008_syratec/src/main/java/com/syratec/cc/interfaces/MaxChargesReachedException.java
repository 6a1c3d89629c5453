package com.syratec.cc.interfaces;

/**
 * The campaign reached its charge limit.
 */
public class MaxChargesReachedException extends CampaignException {
	private static final long serialVersionUID = 1L;

	public MaxChargesReachedException(String description) {
		super(description);
	}
}
