/*
 * Configures the voice CSI adapter with its name, properties prefix and logger, and supplies the
 * default value for the ping-contains hook.
 */
package com.syratec.verint.adapters;

import com.syratec.verint.VerintSyncService;

import java.util.concurrent.ScheduledExecutorService;

import org.apache.log4j.Logger;

public class VerintCSIAdapter extends AbstractAdapter {

	private static final Logger LOG = Logger.getLogger(VerintCSIAdapter.class);
	
	/**
	 * A single CSV header line of thirteen comma-separated column names that ends in a newline.
	 * Editing it changes the default this adapter hands to the base class.
	 */
	private static final String PING_CONTAINS_DEFAULT = "GROUPID,Date,Time,CALLS,VOLUMEHANDLED,AHT,ABANDONS,BACKLOG,SL,ASA,AGENTS,OCCUPANCY,ORGANIZATION\n";
	
	public VerintCSIAdapter(VerintSyncService verintSyncService, ScheduledExecutorService executor, long domainId) {
		super(verintSyncService, executor, domainId);
	}

	@Override
	public String getAdapterName() {
		return AdapterType.CSI.toString();
	}

	@Override
	public String getPropertiesPrefix() {
		return "com.syratec.verint.VerintCSIAdapter.";
	}

	@Override
	public Logger getLog() {
		return LOG;
	}

	@Override
	protected String getPingContainsDefault() {
		return PING_CONTAINS_DEFAULT;
	}

}
