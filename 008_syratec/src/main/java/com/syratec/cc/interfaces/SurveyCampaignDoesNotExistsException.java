/*
 * Campaign-configuration failure with a fixed message and no fields, so callers tell it apart by
 * type.
 */
package com.syratec.cc.interfaces;

/**
 * Survey campaign does not exist.
 */
public class SurveyCampaignDoesNotExistsException extends CampaignConfigurationException {
	private static final long serialVersionUID = 1L;

	public SurveyCampaignDoesNotExistsException() {
		super("Survey campaign does not exist");
	}
}
