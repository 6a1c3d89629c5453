package com.syratec.cc.interfaces;

/**
 * The prompt for answering machines is not valid.
 */
public class InvalidPromptForAnswMachineException extends CampaignConfigurationException {
	private static final long serialVersionUID = 1L;

	public InvalidPromptForAnswMachineException() {
		// Fixed message; names neither the prompt nor the campaign.
		super("Invalid prompt for answering machine");
	}
}
