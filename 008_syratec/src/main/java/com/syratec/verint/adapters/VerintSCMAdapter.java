/*
 * Configures the SCM adapter with its enum-derived name, a literal properties prefix and its own
 * logger, leaving every other hook to the base class.
 */
package com.syratec.verint.adapters;

import com.syratec.verint.VerintSyncService;

import java.util.concurrent.ScheduledExecutorService;

import org.apache.log4j.Logger;

public class VerintSCMAdapter extends AbstractAdapter {

	private static final Logger LOG = Logger.getLogger(VerintSCMAdapter.class);

	
	/**
	 * The executor goes unchanged to the base constructor; AdapterType.SCM passes it the
	 * executor4newAdapters argument of create.
	 */
	public VerintSCMAdapter(VerintSyncService verintSyncService, ScheduledExecutorService executorSCM, long domainId) {
		super(verintSyncService, executorSCM, domainId);
	}

	@Override
	public String getAdapterName() {
		return AdapterType.SCM.toString();
	}
	
	@Override
	public String getPropertiesPrefix() {
		return "com.syratec.verint.VerintSCMAdapter.";
	}

	@Override
	public Logger getLog() {
		return LOG;
	}
}
