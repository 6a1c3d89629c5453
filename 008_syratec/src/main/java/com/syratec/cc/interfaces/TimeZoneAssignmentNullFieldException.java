package com.syratec.cc.interfaces;

/**
 * The time zone assignment of the campaign is not set.
 */
public class TimeZoneAssignmentNullFieldException extends CampaignConfigurationException {
	private static final long serialVersionUID = 1L;

	/**
	 * Takes no arguments, so it carries no campaign or field value.
	 */
	public TimeZoneAssignmentNullFieldException() {
		super("Time zone assignment is not set");
	}
}
