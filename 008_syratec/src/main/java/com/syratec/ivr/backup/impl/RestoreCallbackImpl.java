/*
 * Drives a remote, multi-step restore of IVR scripts and prompts from an uploaded zip archive. The
 * caller sends the bytes through getUploadInterface, then calls unzip to extract the archive and
 * build the descriptor. It then calls check to learn which archived prompts and non-root scripts
 * already exist, and restore with the names it chooses to overwrite; uploadFailed abandons the
 * attempt. The descriptor field links unzip to check and restore, and both of those reject a null
 * descriptor. Prompts are written before scripts, and the root script is handed back as
 * IvrScriptData rather than saved. Restore deletes the zip and its extracted directory whether it
 * succeeds or fails.
 */
package com.syratec.ivr.backup.impl;

import com.syratec.cc.conf.CCConfigurationManager;
import com.syratec.cc.interfaces.EntityId;
import com.syratec.cc.interfaces.IvrScriptIconValue;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.LanguagePromptValue;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.ownership.ObjectWritePermissionChecker;
import com.syratec.cc.prompt.PromptManager;
import com.syratec.inf.interfaces.IvrRestoreCallback;
import com.syratec.inf.interfaces.IvrScriptData;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.ivr.backup.IvrRestoreException;
import com.syratec.ivr.common.ScriptException;
import com.syratec.net.Five9RemoteObject;
import com.google.common.base.Joiner;

import java.io.File;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.nio.charset.Charset;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public class RestoreCallbackImpl extends Five9RemoteObject implements IvrRestoreCallback 
{
	private static final long serialVersionUID = 20150717L; 
	
	/**
	 * Receives the uploaded archive bytes at fileName; it is created in the constructor so
	 * getUploadInterface can hand it out before unzip runs.
	 */
	private final ArchiveUploadFileImpl uploadFile;
	private final Logger log;
	/**
	 * Path of the zip. The extracted directory is this path with its last four characters (".zip")
	 * removed, e.g. /x/Main_g.zip gives /x/Main_g, and uploadPromptFile, getScriptData and
	 * deleteArchiveDir all derive it that way.
	 */
	private final String fileName;
	/**
	 * Null until unzip succeeds; check and restore throw IvrRestoreException while it is null. It
	 * is transient along with the storages and managers because writeReplace sends the remote stub
	 * instead of this object.
	 */
	private transient ArchiveDescriptor descriptor = null;
	private final transient ObjectStorage<IvrScriptValue> ivrStorage;
	private final transient ObjectStorage<PromptValue> promptStorage;
	private final transient PromptManager pm;
	private final transient CCConfigurationManager cm;
	private final transient ObjectWritePermissionChecker permissionChecker;
	
	public RestoreCallbackImpl(String socketType, Long partitionId, Logger log, String fileName, 
								ObjectStorage<IvrScriptValue> ivrStorage, ObjectStorage<PromptValue> promptStorage, 
								PromptManager pm, CCConfigurationManager cm, 
								ObjectWritePermissionChecker permissionChecker) throws RemoteException 
	{
		this.fileName = fileName; 
		this.log = log;
		this.ivrStorage = ivrStorage;
		this.promptStorage = promptStorage;
		this.pm = pm;
		this.cm = cm;
		this.permissionChecker = permissionChecker;
		
		uploadFile = new ArchiveUploadFileImpl(socketType, partitionId, log, fileName);
	}

	public RemoteBlockFile getUploadInterface() throws CreateException, RemoteException
	{
		return uploadFile.getUploadInterface();
	}


	/**
	 * An IOException gets a fixed message, while other exceptions pass their message on to the
	 * caller. In both cases descriptor keeps its previous value.
	 */
	public void unzip() throws IvrRestoreException, RemoteException 
	{
		log.info("unzip IVR archive, filename=" + fileName);
		try
		{
			descriptor = FileUtils.unzipIvrArchive(new File(fileName));
		}
		catch (IOException e) 
		{
			log.warn("Failed to unzip ivrArchive", e);
			throw new IvrRestoreException("Couldn't unzip IVR archive.");
		}
		catch (Exception e) 
		{
			log.warn("Failed to unzip ivrArchive", e);
			throw new IvrRestoreException("Couldn't unzip IVR archive: " + e.getMessage());
		}
	}

	public void uploadFailed() throws RemoteException
	{
		log.info("uploadFailed for file=" + fileName);
		cleanup();
		
	}

	/**
	 * Returns a map with two keys, PROMPT and IVRSCRIPT, each holding the archived names that
	 * already exist in storage and would be overwritten; either array may be empty. The root
	 * script is left out because restore does not save it. This is the map shape restore expects
	 * back.
	 */
	public Map<ObjectType, String[]> check() throws IvrRestoreException, RemoteException
	{
		log.info("check file=" + fileName);
		if (descriptor == null)
		{
			throw new IvrRestoreException("Couldn't find uploaded IVR archive.");
		}

		ArrayList<String> prompts = new ArrayList<String>();
		for (PromptEntity prompt : descriptor.getPromps()) 
		{
			if (promptStorage.findByName(prompt.getName()) != null) 
			{
				prompts.add(prompt.getName());
			}
		}
		
		ArrayList<String> scripts = new ArrayList<String>();
		for (ScriptEntity script: descriptor.getScripts()) 
		{
			if (descriptor.isRootScriptEntity(script)) 
			{
				continue;
			}
			if (ivrStorage.findByName(script.getName()) == null) 
			{
				continue;
			}
			scripts.add(script.getName());
		}
		
		Map<ObjectType, String[]> existedObjects = new HashMap<ObjectType, String[]>();
		existedObjects.put(ObjectType.PROMPT, prompts.toArray(new String[prompts.size()]));
		existedObjects.put(ObjectType.IVRSCRIPT, scripts.toArray(new String[scripts.size()]));
		
		return existedObjects;
	}

	/**
	 * toOverwrite must hold arrays under both PROMPT and IVRSCRIPT, since each is passed to
	 * Arrays.asList; the map from check can be passed back, trimmed to the names to replace. The
	 * finally block deletes the archive files on every exit.
	 */
	public IvrScriptData restore(Map<ObjectType, String[]> toOverwrite) throws IvrRestoreException, RemoteException
	{
		log.info("restore file=" + fileName);

		try {
			
		if (descriptor == null)
		{
			throw new IvrRestoreException("Failed to restore IVR archive.");
		}
		
		if (log.isDebugEnabled()) 
		{
			log.info("Prompts to overwrite:" + Joiner.on("; ").join(toOverwrite.get(ObjectType.PROMPT)));
			log.info("Scripts to overwrite:" + Joiner.on("; ").join(toOverwrite.get(ObjectType.IVRSCRIPT)));
		}
		
		restorePrompts(Arrays.asList(toOverwrite.get(ObjectType.PROMPT)));
		
		// A null result means the archive held no root script; the prompts restored above stay in
		// place.
		IvrScriptData data = restoreScripts(Arrays.asList(toOverwrite.get(ObjectType.IVRSCRIPT)));
		if (data == null) 
		{
			throw new IvrRestoreException("Failed to get main IVR script from archive.");
		}
		
		log.info("restore done");
		return data;
		} finally 
		{
			cleanup();
		}
		
	}

	/**
	 * Existing prompts that are not listed in toOverwrite are skipped. The others take their name,
	 * TTS XML and description from the archive and are uploaded first with no language, then once
	 * for each language key in getCrcs. Each language step uses the value returned by the previous
	 * upload, so a null result stops the remaining languages of that prompt but not the other
	 * prompts.
	 */
	private void restorePrompts(Collection<String> toOverwrite) 
	{
		for (PromptEntity entity : descriptor.getPromps())
		{
			boolean canBeUpdated = toOverwrite.contains(entity.getName());
			PromptValue promptValue = promptStorage.findByName(entity.getName());
			if (promptValue != null) 
			{
				if (!canBeUpdated) 
				{
					continue;
				}
				//we will update
				promptValue = updatePromptValue(promptValue, entity);
			} else 
			{
				promptValue = updatePromptValue(new PromptValue(), entity);
			}
			 
			// canBeUpdated is true only when the prompt exists and is listed, so a new prompt
			// passes false and uploadPrompt is asked to create it.
			promptValue = restorePrompt(promptValue, /*language*/null, entity.getTtsXml(), canBeUpdated);
			if (promptValue == null) 
			{
				continue;
			}
			
			for (String lang : entity.getCrcs().keySet()) 
			{
				if (promptValue == null) 
				{
					break;
				}
				// true requests an update of the prompt just saved, to which updatePromptLanguage
				// has added this language's entry.
				promptValue = restorePrompt(promptValue, lang, entity.getTtsXmls().get(lang), /*for language we just have to add a new one*/true);
			}
		}
	}
	
	private static PromptValue updatePromptValue(PromptValue prompt, PromptEntity entity) 
	{
		prompt.setName(entity.getName());
		prompt.setTtsXml(entity.getTtsXml());
		prompt.setDescription(entity.getDescription());
		return prompt;
	}
	
	/**
	 * Returns the saved PromptValue produced by upload.execute, or null if getting an upload
	 * interface, sending the wav or executing fails, so callers can stop. If an update hits
	 * FinderException, it retries as a create. A RuntimeException on that retry is rethrown, and
	 * other exceptions leave upload null.
	 */
	private PromptValue restorePrompt(PromptValue prompt, String language, String ttsXml, boolean update) 
	{
		log.info("Going to update/create prompt '" + prompt.getName() + "', update=" + update + ", language=" + language);
		if (language != null) 
		{
			updatePromptLanguage(prompt, language, ttsXml);
		}
		UploadFile upload = null;
		try 
		{
			// The second argument selects creation, hence the negation of update.
			upload = pm.uploadPrompt(prompt, !update, language);
		} catch (FinderException e) {
			// try update if we update prompt and it doesn't exist anymore - ok let's create a new one
			log.warn("Couldn't update/create prompt ", e);
			if (update) 
			{
				try
				{
						upload = pm.uploadPrompt(prompt, true, language);
				} catch (RuntimeException re) 
				{
					log.error("Failed to uploadPrompt", re);
					throw re;
				}
				catch (Exception ex) 
				{
					log.warn("Couldn't create prompt, after fail on update", e);
				}
			}
		} catch (Exception e) 
		{
			log.warn("Couldn't get interface for uploading prompt", e);
		}
		if (upload == null) 
		{
			return null;
		}

		Object newPrompt;
		try
		{
			// Language files sit in a subdirectory named by the code: language "de" and name
			// "Hello" read PROMPTS/de/Hello.wav, while the default prompt reads PROMPTS/Hello.wav.
			uploadPromptFile(upload, prompt.getName(), language != null ? language + File.separator : "");
			newPrompt = upload.execute();
			log.info("Prompt '" + prompt.getName() + "' has been restored. Result=" + newPrompt);
		} catch (Exception e) 
		{
			log.warn("Couldn't execute on uploaded prompt", e);
			return null;
		}
		// Any result that is not a PromptValue counts as failure.
		if (newPrompt == null || !(newPrompt instanceof PromptValue)) 
		{
			return null;
		}
		return (PromptValue)newPrompt;
	}
	
	/**
	 * Sets the TTS XML on the entry for language in getLanguagePrompts, adding a new
	 * LanguagePromptValue when none exists yet.
	 */
	private static void updatePromptLanguage(PromptValue prompt, String language, String ttsXml)
	{
		if (prompt.getLanguagePrompts().containsKey(language)) 
		{
			prompt.getLanguagePrompts().get(language).setTtsXml(ttsXml);
		} else {
			LanguagePromptValue value = new LanguagePromptValue();
			value.setLanguage(language);
			value.setTtsXml(ttsXml);
			prompt.getLanguagePrompts().put(language, value);
		}
	}

	/**
	 * Reads the whole wav into memory and sends it as one block at offset 0. The remote file is
	 * closed even if putBlock throws, and a failure to close is only logged.
	 */
	private void uploadPromptFile(UploadFile upload, String name, String langCode) throws Exception
	{
		String directory = fileName.substring(0, fileName.length() - ".zip".length());
		String file = directory + File.separator + "PROMPTS" + File.separator + langCode + name + ".wav";
		if (log.isDebugEnabled()) 
		{
			log.debug("Going to read prompt from file: " + file);
		}
		byte[] buff = com.syratec.util.FileUtils.loadFile(file);
		
		RemoteBlockFile remoteFile = null;
		try 
		{
			remoteFile = upload.getUploadInterface();
			remoteFile.putBlock(0L, buff);
		} finally 
		{
			if (remoteFile != null) 
			{
				try {
					remoteFile.close();
				} catch (Exception e) 
				{
					log.warn("Falied to close remoteFile");
				}
			}
		}
	}
	
	/**
	 * Walks the scripts in the descriptor's level order and holds back the root script. New names
	 * are created from the archived script text. Existing scripts are overwritten only when listed
	 * in toOverwrite and when the permission checker allows writing to that script id. A create or
	 * save failure throws and stops the remaining scripts. Returns IvrScriptData for the root, or
	 * null if none was found.
	 */
	private IvrScriptData restoreScripts(Collection<String> toOverwrite) throws IvrRestoreException 
	{
		ScriptEntity rootScriptEntity = null;
		
		for (ScriptEntity entity : descriptor.getScriptsOrderedByLevel())
		{
			if (descriptor.isRootScriptEntity(entity)) 
			{
				rootScriptEntity = entity;
				continue;
			}
			if (log.isDebugEnabled())
			{
				log.info("Going to restore script '" + entity.getName() + "'...");
			}
			boolean canBeUpdated = toOverwrite.contains(entity.getName());
			
			IvrScriptValue scriptValue = ivrStorage.findByName(entity.getName());
			if (scriptValue != null)
			{
				if (!canBeUpdated)
				{
					continue;
				}
				if (!permissionChecker.checkWritePermission(EntityId.EntityType.IVR.withId(scriptValue.getId()))) 
				{
					log.debug("Skip overwriting:  user has not WRITE permission for script " + entity.getName());
					continue;
				}
			}
			// Read only after the skip checks, so an empty or missing file for a skipped script
			// does not abort the restore.
			String scriptData = this.getScriptData(entity.getName());

			if (null == scriptValue) 
			{
				try
				{
					scriptValue = cm.createIvrScript(entity.getName(), scriptData);
				} catch (FinderException e) 
				{
					log.warn("Couldn't create script for name: " + entity.getName(), e);
					throw new IvrRestoreException("Couldn't create ivr script '" + entity.getName() + "'.");
				} catch (CreateException e) 
				{
					log.warn("Couldn't create script for name: " + entity.getName(), e);
					throw new IvrRestoreException("Couldn't create ivr script '" + entity.getName() + "'.");
				}
			}
			// Applied to new and existing scripts alike, so a created script also gets its
			// archived description before saving.
			scriptValue.setData1(scriptData);
			scriptValue.setDescription(entity.getDescription());

			try 
			{
				cm.saveIvrScript(scriptValue, true, true);
			} catch (FinderException e) 
			{
				log.warn("Couldn't save script for name: " + entity.getName(), e);
				throw new IvrRestoreException("Couldn't save ivr script '" + entity.getName() + "'.");
			} catch (ScriptException e) 
			{
				log.warn("Couldn't save script for name: " + entity.getName(), e);
				throw new IvrRestoreException("Couldn't save ivr script '" + entity.getName() + "'.");
			}
			log.info("Script '" + entity.getName() + "' has been restored.");
			// Icons are restored only when isAllIconsSet is true. An icon failure is logged and
			// does not stop the remaining scripts.
			if (entity.isAllIconsSet()) 
			{
				restoreScriptIcons(entity, scriptValue.getId());
			}
		}
		
		return rootScriptEntity != null ? createIvrScriptData(rootScriptEntity) : null;
	}
	
	/**
	 * The root script's XML and description go back to the caller. Icons are attached only when
	 * all three sizes are present, otherwise the icon value is null.
	 */
	private IvrScriptData createIvrScriptData(ScriptEntity entity) throws IvrRestoreException 
	{
		String desc = entity.getDescription();
		String xml = getScriptData(entity.getName());
		if (entity.getSmallIcon() != null && entity.getMediumIcon() != null && entity.getLargeIcon() != null) 
		{
			IvrScriptIconValue iconValue = new IvrScriptIconValue();
			iconValue.setSmallIcon(entity.getSmallIcon());
			iconValue.setMediumIcon(entity.getMediumIcon());
			iconValue.setLargeIcon(entity.getLargeIcon());
			return new IvrScriptData(xml, desc, iconValue);
		} else {
			return new IvrScriptData(xml, desc, /*iconValue*/null);
		}
		
	}
	
	private void restoreScriptIcons(ScriptEntity entity, Long scriptId) 
	{
		IvrScriptIconValue iconValue = new IvrScriptIconValue(scriptId);
		iconValue.setSmallIcon(entity.getSmallIcon());
		iconValue.setMediumIcon(entity.getMediumIcon());
		iconValue.setLargeIcon(entity.getLargeIcon());

		try 
		{
		cm.updateIvrScriptIcon(iconValue);
		} catch (FinderException e) 
		{
			log.warn("Couldn't restore icon for script '" + entity.getName() + "' (id=" + scriptId + ")", e);
		}
	}
	
	/**
	 * Reads SCRIPTS/<name> plus the script extension under the extracted directory as UTF-8. Null
	 * or zero-length content throws IvrRestoreException naming the script.
	 */
	private String getScriptData(String name) throws IvrRestoreException 
	{
		String directory = fileName.substring(0, fileName.length() - ".zip".length());
		String file = directory + File.separator + "SCRIPTS" + File.separator + name + ".five9ivr";
		if (log.isDebugEnabled()) 
		{
			log.debug("Going to read script from file: " + file);
		}
		byte[] buff = com.syratec.util.FileUtils.loadFile(file);
		if ((null == buff) || 0 == buff.length) 
		{
			throw new IvrRestoreException("Couldn't restore ivr script: Script '" + name + "' is empty.");
		}
		return new String(buff, Charset.forName("UTF-8"));
	}
	
	private void deleteArchive() 
	{
		if (log.isDebugEnabled())
		{
			log.debug("remove file=" + fileName);
		}
		File archive = new File(fileName);
		boolean result = archive.delete();
		if (log.isDebugEnabled()) 
		{
			log.debug("result = " + result);
		}
	}
	
	private void deleteArchiveDir() 
	{
		String directory = fileName.substring(0, fileName.length() - ".zip".length());
		File dir = new File(directory);
		if (log.isDebugEnabled()) 
		{
			log.debug("remove dir=" + dir);
		}
		
		// A false result is only logged at debug level.
		boolean result = FileUtils.remove(dir);
		if (log.isDebugEnabled()) 
		{
			log.debug("result = " + result);
		}
	}
	
	private void cleanup() 
	{
		deleteArchive();
		deleteArchiveDir();
	}
	
	/**
	 * Serialization replaces this object with its remote stub. Remote callers therefore act on the
	 * server-side instance that holds the descriptor and the transient managers.
	 */
	private Object writeReplace() throws ObjectStreamException 
	{
		return getRemoteStub();
	}
	
}
