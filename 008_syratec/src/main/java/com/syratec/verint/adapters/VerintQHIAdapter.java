/*
 * Configures the QHI adapter. It supplies its name, properties prefix and logger, and fills the
 * base class folder hooks with an archive, an error and a report subfolder, marking which of them
 * serves as the error folder and which as the archive folder.
 */
package com.syratec.verint.adapters;

import com.syratec.verint.VerintSyncService;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.log4j.Logger;

public class VerintQHIAdapter extends AbstractAdapter {

	private static final Logger LOG = Logger.getLogger(VerintQHIAdapter.class);
	
	public static final String ARCHIVE = "archive";
	public static final String ERROR = "error";
	public static final String REPORT = "report";
	
	/**
	 * Fixed-size list shared by every instance. getErrorFolder and getArhiveFolder return entries
	 * of it, which keeps the three hooks consistent.
	 */
	protected static final List<String> SUB_FOLDERS = Arrays.asList(
			ARCHIVE,
			ERROR,
			REPORT);
	
	public VerintQHIAdapter(VerintSyncService verintSyncService, ScheduledExecutorService executor, long domainId) {
		super(verintSyncService, executor, domainId);
	}

	@Override
	public String getAdapterName() {
		return AdapterType.QHI.toString();
	}

	@Override
	public String getPropertiesPrefix() {
		return "com.syratec.verint.VerintQHIAdapter.";
	}

	@Override
	public Logger getLog() {
		return LOG;
	}

	@Override
	protected List<String> getSubfolders(){
		return SUB_FOLDERS;
	}
	
	/**
	 * Returns the same string as the ERROR entry of SUB_FOLDERS; change both together.
	 */
	@Override
	protected String getErrorFolder(){
		return ERROR;
	}
	
	@Override
	protected String getArhiveFolder(){
		return ARCHIVE;
	}

}
