/*
 * Campaign configuration error with a fixed message for an invalid survey description.
 */
package com.syratec.cc.interfaces;

/**
 * Invalid survey description.
 */
public class InvalidSurveyDescriptionException extends CampaignConfigurationException {
	private static final long serialVersionUID = 1L;

	public InvalidSurveyDescriptionException() {
		super("Invalid survey description");
	}
}
