/*
 * Packs one IVR script, together with the scripts, prompts and script icons that ArchiveData
 * gathers for it, into a signed zip on the domain's prompts NAS, and returns that zip as a remote
 * block file. backup calls createIvrBackupFile, which builds the ArchiveData from the three cached
 * storages and then calls createZipFile to write it. Each failure on that path is logged and
 * rethrown as IvrBackupException. The zip entries and the XML descriptor are filled in the same
 * pass, so the descriptor and its signature can only be written after all script and prompt
 * entries.
 */
package com.syratec.ivr.backup.impl;

import com.syratec.cc.interfaces.IvrScriptIconValue;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.ivr.backup.IvrBackupException;
import com.syratec.ivr.backup.IvrBackupManager;
import com.syratec.util.NASFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import org.jboss.logging.Logger;

public class BackupManagerImpl implements IvrBackupManager {
	
	private final Logger log;
	
	private final long partitionId;
    private final ObjectStorage<IvrScriptValue> ivrStorage;
    private final ObjectStorage<PromptValue> promptStorage;
    private final ObjectStorage<IvrScriptIconValue> iconStorage;
    
    private final CallCenterService ccs;
	
	/**
	 * The three storages are taken once from the call center service's object cache and reused for
	 * every backup made by this instance.
	 */
	public BackupManagerImpl(CallCenterService ccs) {
        this.partitionId = ccs.getPartitionId();
        this.ccs = ccs;
        this.log = Logger.getLogger(ccs.getLogger().getName(), getClass().getSimpleName());
        
        ivrStorage = ccs.getObjectsManager().getCache().getIvrScripts();
        promptStorage = ccs.getObjectsManager().getCache().getPrompts();
        iconStorage = ccs.getObjectsManager().getCache().getIvrScriptIcons();
	}
	
	@Override
	public RemoteBlockFile backup(String ivrScriptName) throws RemoteException, IvrBackupException {
	    log.info("Going to backup ivr script wiht name=" + ivrScriptName);
		File file = createIvrBackupFile(ivrScriptName);
		try {
		    // The callback wraps the finished zip together with this partition id. Its constructor
		    // may throw FileNotFoundException, which is reported as a missing archive.
		    return new BackupCallbackImpl(file, partitionId);
		} catch (FileNotFoundException e) {
		    log.error("Could not find IVR archive file.", e);
		    throw new IvrBackupException("Couldn't create IVR archive: file isn't found.");
		}
	}

	private File createIvrBackupFile(String ivrScriptName) throws IvrBackupException {
	    ArchiveData archive;
        File file = null;
        
        try {
            // An ArchiveException from gathering the script and its dependencies ends the backup,
            // and its message is passed through to the caller.
            archive = ArchiveData.create(ivrScriptName, ivrStorage, promptStorage, iconStorage);
        } catch (ArchiveException e) {
            log.info("Couldn't create IVR achive: " + e.getMessage(), e);
            throw new IvrBackupException("Couldn't create IVR archive: " + e.getMessage());
        }
        
        try {
            file = createZipFile(archive);
        } catch (IOException e) {
            log.error("Couldn't create zip file.", e);
            throw new IvrBackupException("Couldn't create IVR archive: zip operation failed.");
        }
		
        return file;
	}
	
	private File createZipFile(ArchiveData archive) throws IvrBackupException, IOException {
	    log.info("Create zip file from archive");
	    
	    File file = null;
	    
	    try {
	        // getNasFile deletes any earlier file at this path, so a new backup of the same script
	        // name replaces the previous one.
	        NASFile nasFile = FileUtils.getNasFile(ccs, getDirectoryForUpload() + File.separator + archive.getIvrName() + FileUtils.ARCHIVE_EXTENSION);
	        file = nasFile.getFile();
	        file.deleteOnExit();
	    } catch (Exception e) {
	        log.error("Couldn't create NAS file for backup", e);
	        throw new IvrBackupException("Coudn't create IVR archive.");
	    }
	    
	    ZipOutputStream outStream = FileUtils.createZipOutputStream(file);
	    
	    try {
	        // Add file listing the archived script and prompt paths, scripts from top level down
	        FileUtils.addToZipArchive("description.txt", createDescription(archive), outStream);
	        
	        // The descriptor collects an entity with a CRC32 for each script and prompt as it is
	        // written below. Icons are written as plain entries and do not touch the descriptor.
	        ArchiveDescriptor descriptor = new ArchiveDescriptor();
	        descriptor.setRootIvrName(archive.getIvrName());
	        
	        for (IvrScriptValue script: archive.getNullIDsScriptsByLevelOrder()) {
	            log.info("Script to backup: " + script.getName());
	            FileUtils.addToZipArchive(script, outStream, descriptor);
	        }
	        
	        for(Map.Entry<String, IvrScriptIconValue> entry: archive.getScriptIcons().entrySet()) {
	            log.info("Icon for script to backup: " + entry.getKey());
	            FileUtils.addToZipArchive(entry.getKey(), entry.getValue(), outStream);
	        }
	        
	        for (PromptValue prompt: archive.getPrompts()) {
	            log.info("Prompt to backup: " + prompt.getName() + ", type=" + prompt.getType());
	            FileUtils.addToZipArchive(prompt, outStream, ccs.getPromptManager(), descriptor);
	        }
	        
	        // The signature must cover exactly the bytes stored in description.xml, because the
	        // restore side verifies it against that entry before unmarshalling.
	        byte[] desc = FileUtils.marshalDescriptor(descriptor);
	        byte[] signature = Signer.sign(desc);
	        
	        FileUtils.addToZipArchive("description.xml", desc, outStream);
	        FileUtils.addToZipArchive("five9ivr.sign", signature, outStream);
	        
	    } catch (Exception e) {
	        // A partly written zip is deleted so no broken archive stays on the NAS. The stream is
	        // still closed by the finally block.
	        boolean deleted = file.delete();
	        log.error("Failed to create zip, file deleted result=" + deleted, e);
	        throw new IvrBackupException("Coudn't create IVR archive: zip operation failed.");
	    } finally {
	        FileUtils.close(outStream);
	    }
	        
	    return file;
	}
	
	/**
	 * With domain id 42 and '/' as separator, this yields user/resources/D42/ivr_backup, relative
	 * to the NAS that getNasFile resolves.
	 */
	private String getDirectoryForUpload() {
        return "user" 
                + File.separator + "resources" 
                + File.separator + "D" + ccs.getDomainId() 
                + File.separator + "ivr_backup";
    }
	
	/**
	 * Builds the plain-text listing with one path per line: scripts in level order, then prompts.
	 * With '/' as separator, a multilanguage prompt greet with languages en and fr gives
	 * PROMPTS/en/greet.wav and PROMPTS/fr/greet.wav. It also gives PROMPTS/greet.wav, but only
	 * when its id is above zero or it is overridden.
	 */
	private static String createDescription(ArchiveData archive) {
	    StringBuilder str = new StringBuilder();
	    
	    for (IvrScriptValue script: archive.getNullIDsScriptsByLevelOrder()) {
	        str.append(FileUtils.SCRIPTS);
	        str.append(File.separator);
	        str.append(script.getName());
	        str.append("\n");
	    }
	    
	    for (PromptValue prompt: archive.getPrompts()) {
	        if (prompt.isMultilanguage()) {
	            for (String lang: prompt.getLanguagePrompts().keySet()) {
	                str.append(FileUtils.PROMPTS);
	                str.append(File.separator);
	                str.append(lang);
	                str.append(File.separator);
	                str.append(prompt.getName());
	                str.append(FileUtils.PROMPT_EXTENSION);
	                str.append("\n");
	            }
	        }
	        
	        if (prompt.getId() > 0L || prompt.isOverridden()) {
	            str.append(FileUtils.PROMPTS);
	            str.append(File.separator);
	            str.append(prompt.getName());
	            str.append(FileUtils.PROMPT_EXTENSION);
	            str.append("\n");
	        }
	    }
	    
	    return str.toString();
	}
}
