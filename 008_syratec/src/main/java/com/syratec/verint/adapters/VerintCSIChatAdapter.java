/*
 * Configures the chat CSI adapter with a name, a properties prefix and a logger, and overrides no
 * folder or ping hooks.
 */
package com.syratec.verint.adapters;

import com.syratec.verint.VerintSyncService;

import java.util.concurrent.ScheduledExecutorService;

import org.apache.log4j.Logger;

public class VerintCSIChatAdapter extends AbstractAdapter {

	private static final Logger LOG = Logger.getLogger(VerintCSIChatAdapter.class);
	
	public VerintCSIChatAdapter(VerintSyncService verintSyncService, ScheduledExecutorService executor, long domainId) {
		super(verintSyncService, executor, domainId);
	}

	@Override
	public String getAdapterName() {
		// A literal alias instead of CSICHAT's own name. AdapterType.getTypeByName has a dedicated
		// branch that maps it back to CSICHAT.
		return "CSI_CHAT";
	}

	@Override
	public String getPropertiesPrefix() {
		return "com.syratec.verint.VerintCSIChatAdapter.";
	}

	@Override
	public Logger getLog() {
		return LOG;
	}

}
