/*
 * Starts an IVR restore session for a call-center partition. restore reserves a unique zip path on
 * NAS storage under the domain's restore directory. It returns a RestoreCallbackImpl wired to that
 * path, the service's script and prompt caches, its prompt and configuration managers, and the
 * given permission checker. The caller then drives upload, unzip, check and restore through that
 * callback.
 */
package com.syratec.ivr.backup.impl;

import com.syratec.cc.ownership.ObjectWritePermissionChecker;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.interfaces.IvrRestoreCallback;
import com.syratec.ivr.backup.IvrRestoreException;
import com.syratec.ivr.backup.IvrRestoreManager;
import com.syratec.util.GUIDGenerator;
import com.syratec.util.NASFile;

import java.io.File;
import java.rmi.RemoteException;

import org.jboss.logging.Logger;

public class RestoreManagerImpl implements IvrRestoreManager 
{
	private final Logger log;
	private final long partitionId;
	private final CallCenterService ccs;
	

	public RestoreManagerImpl(CallCenterService ccs) 
	{
		this.ccs = ccs;
		this.partitionId = ccs.getPartitionId();
		log = Logger.getLogger(ccs.getLogger().getName(), getClass().getSimpleName());
	}
	
	
	public IvrRestoreCallback restore(String ivrScriptName, String archiveFilepath, ObjectWritePermissionChecker permissionChecker) throws IvrRestoreException 
	{
		log.info("restore ivr script, name=" + ivrScriptName + ", from archive: " + archiveFilepath);
		// The GUID suffix keeps restores of the same script name from sharing a file, e.g. script
		// Main gives Main_<guid>.zip. RestoreCallbackImpl strips the .zip suffix to find the
		// extraction directory.
		String archiveFileName =  ivrScriptName + "_" +GUIDGenerator.getSingleton().createGUID() + ".zip";
		
		NASFile file = null; 
		try {
			file = FileUtils.getNasFile(ccs, getDirectoryForUpload() + File.separator + archiveFileName);
	    } catch (Exception e) 
	    {
			log.error("Couldn't get NAS file", e);
			throw new IvrRestoreException("Fialed to create file for uploading.");
		}
	    try {
	    	return new  RestoreCallbackImpl(ccs.getSocketType(), partitionId, log, file.getFile().getAbsolutePath(), 
	    			ccs.getObjectsManager().getCache().getIvrScripts(),
	    			ccs.getObjectsManager().getCache().getPrompts(), ccs.getPromptManager(), ccs.getConfigManager(),
	    			permissionChecker);
	    } catch (RemoteException e) 
	    {
			log.error("Couldn't create UploadInterface", e);
			throw new IvrRestoreException("Failed to create  file for uploading.");
		}
	}
	
	
	private String getDirectoryForUpload() 
	{
		// A relative path: domain id 42 gives user/resources/D42/ivr_restore, which is passed to
		// FileUtils.getNasFile together with the file name.
		return "user" + File.separator  + "resources" + File.separator  + "D" + ccs.getDomainId() + File.separator + "ivr_restore";
	}

}
