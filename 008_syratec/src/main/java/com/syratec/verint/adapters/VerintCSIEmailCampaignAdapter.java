/*
 * Configures the email campaign CSI adapter. Its name comes from the matching AdapterType
 * constant, its prefix is a literal, and it has a class-specific logger.
 */
package com.syratec.verint.adapters;

import com.syratec.verint.VerintSyncService;

import java.util.concurrent.ScheduledExecutorService;

import org.apache.log4j.Logger;

public class VerintCSIEmailCampaignAdapter extends AbstractAdapter {

	private static final Logger LOG = Logger.getLogger(VerintCSIEmailCampaignAdapter.class);
	
	public VerintCSIEmailCampaignAdapter(VerintSyncService verintSyncService, ScheduledExecutorService executor, long domainId) {
		super(verintSyncService, executor, domainId);
	}

	@Override
	public String getAdapterName() {
		return AdapterType.CSIEMAILCAMPAIGN.toString();
	}

	@Override
	public String getPropertiesPrefix() {
		// A fixed literal, not derived from the class, so renaming or moving the class leaves this
		// prefix unchanged.
		return "com.syratec.verint.VerintCSIEmailCampaignAdapter.";
	}

	@Override
	public Logger getLog() {
		return LOG;
	}

}
