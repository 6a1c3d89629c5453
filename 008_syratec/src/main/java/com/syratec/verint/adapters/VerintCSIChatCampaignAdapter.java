/*
 * Configures the chat campaign CSI adapter. Its name comes from its AdapterType constant, its
 * properties prefix is a fixed literal, and it has its own logger.
 */
package com.syratec.verint.adapters;

import com.syratec.verint.VerintSyncService;

import java.util.concurrent.ScheduledExecutorService;

import org.apache.log4j.Logger;

public class VerintCSIChatCampaignAdapter extends AbstractAdapter {

	private static final Logger LOG = Logger.getLogger(VerintCSIChatCampaignAdapter.class);
	
	public VerintCSIChatCampaignAdapter(VerintSyncService verintSyncService, ScheduledExecutorService executor, long domainId) {
		super(verintSyncService, executor, domainId);
	}

	@Override
	public String getAdapterName() {
		// The enum does not override toString, so this yields "CSICHATCAMPAIGN", which
		// getTypeByName resolves through valueOf.
		return AdapterType.CSICHATCAMPAIGN.toString();
	}

	@Override
	public String getPropertiesPrefix() {
		return "com.syratec.verint.VerintCSIChatCampaignAdapter.";
	}

	@Override
	public Logger getLog() {
		return LOG;
	}

}
