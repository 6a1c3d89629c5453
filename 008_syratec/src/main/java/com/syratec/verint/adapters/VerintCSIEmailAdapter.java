/*
 * Configures the email CSI adapter with a name, a properties prefix and a logger, and leaves every
 * other hook to the base class.
 */
package com.syratec.verint.adapters;

import com.syratec.verint.VerintSyncService;

import java.util.concurrent.ScheduledExecutorService;

import org.apache.log4j.Logger;

public class VerintCSIEmailAdapter extends AbstractAdapter {

	private static final Logger LOG = Logger.getLogger(VerintCSIEmailAdapter.class);
	
	public VerintCSIEmailAdapter(VerintSyncService verintSyncService, ScheduledExecutorService executor, long domainId) {
		super(verintSyncService, executor, domainId);
	}

	@Override
	public String getAdapterName() {
		// An alias that valueOf would reject; AdapterType.getTypeByName maps it to CSIEMAIL in a
		// branch of its own.
		return "CSI_EMAIL";
	}

	@Override
	public String getPropertiesPrefix() {
		return "com.syratec.verint.VerintCSIEmailAdapter.";
	}

	@Override
	public Logger getLog() {
		return LOG;
	}

}
