/*
 * Another fixed-message CampaignConfigurationException subtype; handlers distinguish it only by
 * class, as it carries no data.
 */
package com.syratec.cc.interfaces;

/**
 * Survey campaign is not selected.
 */
public class SurveyCampaignIsNotSelectedException extends CampaignConfigurationException {
	private static final long serialVersionUID = 1L;

	public SurveyCampaignIsNotSelectedException() {
		super("Survey campaign is not selected");
	}
}
