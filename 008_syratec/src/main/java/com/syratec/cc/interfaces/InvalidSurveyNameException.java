/*
 * Campaign configuration error with a fixed message for an invalid survey name.
 */
package com.syratec.cc.interfaces;

/**
 * Invalid survey name.
 */
public class InvalidSurveyNameException extends CampaignConfigurationException {
	private static final long serialVersionUID = 1L;

	public InvalidSurveyNameException() {
		super("Invalid survey name");
	}
}
