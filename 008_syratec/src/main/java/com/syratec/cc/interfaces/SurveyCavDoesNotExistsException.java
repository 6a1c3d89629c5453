package com.syratec.cc.interfaces;

/**
 * Survey call variable does not exist.
 */
public class SurveyCavDoesNotExistsException extends CampaignConfigurationException {
	private static final long serialVersionUID = 1L;

	/**
	 * The message is fixed and does not name the missing call variable.
	 */
	public SurveyCavDoesNotExistsException() {
		super("Survey call variable does not exist");
	}
}
