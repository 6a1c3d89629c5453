/*
 * Configures the FTCI adapter with its enum-derived name, a literal properties prefix and its own
 * logger, overriding no further hooks.
 */
package com.syratec.verint.adapters;

import com.syratec.verint.VerintSyncService;

import java.util.concurrent.ScheduledExecutorService;

import org.apache.log4j.Logger;

public class VerintFTCIAdapter extends AbstractAdapter {

	private static final Logger LOG = Logger.getLogger(VerintFTCIAdapter.class);
	
	
	public VerintFTCIAdapter(VerintSyncService verintSyncService, ScheduledExecutorService executor, long domainId) {
		super(verintSyncService, executor, domainId);
	}

	@Override
	public String getAdapterName() {
		// Matches the constant's name exactly, so AdapterType.getTypeByName resolves it to FTCI.
		return AdapterType.FTCI.toString();
	}

	@Override
	public String getPropertiesPrefix() {
		return "com.syratec.verint.VerintFTCIAdapter.";
	}

	@Override
	public Logger getLog() {
		return LOG;
	}

}
