package com.syratec.cc.interfaces;

/**
 * The action on max queue time plays a prompt, but no prompt is set.
 */
public class MaxQueueTimePromptNotSpecifiedException extends CampaignConfigurationException {
	private static final long serialVersionUID = 1L;

	public MaxQueueTimePromptNotSpecifiedException() {
		super("Prompt for max queue time is not specified");
	}
}
