/*
 * Configures the OSI adapter with an enum-derived name, a literal properties prefix and a
 * class-specific logger.
 */
package com.syratec.verint.adapters;

import com.syratec.verint.VerintSyncService;

import java.util.concurrent.ScheduledExecutorService;

import org.apache.log4j.Logger;

public class VerintOSIAdapter extends AbstractAdapter {

	private static final Logger LOG = Logger.getLogger(VerintOSIAdapter.class);
	
	public VerintOSIAdapter(VerintSyncService verintSyncService, ScheduledExecutorService executor, long domainId) {
		super(verintSyncService, executor, domainId);
	}

	@Override
	public String getAdapterName() {
		return AdapterType.OSI.toString();
	}

	@Override
	public String getPropertiesPrefix() {
		return "com.syratec.verint.VerintOSIAdapter.";
	}

	/**
	 * Each adapter class has its own static logger, so messages logged through this getter appear
	 * under VerintOSIAdapter's category.
	 */
	@Override
	public Logger getLog() {
		return LOG;
	}

}
