package com.syratec.cc.prompt;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.conf.CCConfigurationManager;
import com.syratec.cc.di.ObjectType;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.LanguagePromptValue;
import com.syratec.cc.interfaces.NonFilePromptTypeException;
import com.syratec.cc.interfaces.PromptLocal;
import com.syratec.cc.interfaces.PromptLocalHome;
import com.syratec.cc.interfaces.PromptUtil;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.RemovingObjectIsInUseByCampaignDispositionException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.db.DatabaseException;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.filerepl.FileUpdatesRegistry;
import com.syratec.filerepl.ReplicableFileType;
import com.syratec.inf.DomainUpdateMessage;
import com.syratec.inf.MediaFileUtils;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.inf.interfaces.UploadFileParams;
import com.syratec.inf.media.MediaFileServiceMBean;
import com.syratec.net.Five9RemoteObject;
import com.syratec.util.FileUtils;
import com.syratec.util.NASFile;
import com.syratec.util.StrUtils;
import com.syratec.util.VccConfigUtils;
import com.syratec.util.interfaces.NASFileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.Unreferenced;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiConsumer;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.jboss.logging.Logger;

public class PromptManager implements DCComMessageListener, PromptSupport {
    /**
     * Configuration key read once in the constructor; when the value is false, every upload or
     * file request for a prompt whose type is not FILE is refused with NonFilePromptTypeException,
     * and such prompts are skipped by missing-file tracking.
     */
    final static String TTS_PROMPT_CACHING_ALLOWED_PROPERTY = "com.syratec.cc.prompt.PromptManager.TTSPromptCachingAllowed";
    final static boolean TTS_PROMPT_CACHING_ALLOWED_DEFAULT = true;
    private final CallCenterService ccs;
    private final Logger log;
    private final Long domainId;
    private final PromptLocalHome promptLH;
    private final boolean ttsPromptCachingAllowed;
    private final PromptManagerContext context;
    /**
     * Volatile because onDCComMessage can replace it from the messaging thread while upload, read
     * and watcher threads use it to build NAS paths.
     */
    private volatile Long nasId;
    /**
     * Set by init and cleared by shutdown; the watcher is only started while this is true, and a
     * running watcher stops at its next loop check once it turns false.
     */
    private volatile boolean started = false;
    /**
     * Listeners keyed by prompt id; each value is a CopyOnWriteArraySet so notifyPromptUploaded
     * can iterate while other threads register or cancel subscriptions.
     */
    private final Map<Long, Set<PromptListener>> promptListeners;

    public UploadFileParams getUploadParams(String fileExtension) {
        // The current nasId is captured at call time, so a NAS change arriving later does not
        // alter parameters already handed to the media file service.
        return new UploadFileParams(ccs.getSocketType(), ccs.getPartitionId(), domainId, fileExtension, getNasId());
    }

    public PromptManager(CallCenterService ccs) throws Exception {
        this(ccs, null);
    }

    protected PromptManager(CallCenterService ccs, PromptManagerContext context) throws Exception {
        // The context must be set first because the following lines read configuration, the local
        // home and the domain host through it; a null argument falls back to the default
        // static-call wrappers.
        this.context = context != null ? context : new PromptManagerContext();
        this.ccs = ccs;
        // The logger takes the call center service's logger name as category and this class's
        // simple name as a suffix, so manager messages sit under the service's log category.
        this.log = Logger.getLogger(ccs.getLogger().getName(), getClass().getSimpleName());
        this.domainId = ccs.getDomainId();
        this.promptLH = this.context.promptUtilGetLocalHome(ccs.getPartitionId());
        this.ttsPromptCachingAllowed = this.context.vccConfigUtilsGetBooleanValue(TTS_PROMPT_CACHING_ALLOWED_PROPERTY, TTS_PROMPT_CACHING_ALLOWED_DEFAULT);
        this.doRemoveFiles = this.context.vccConfigUtilsGetBooleanValue(DO_REMOVE_FILES_PROPERTY, DO_REMOVE_FILES_DEFAULT);
        // Needs log, ccs and context already assigned; its exception propagates, so construction
        // fails when the prompt NAS cannot be resolved. Field initializers such as missedPrompts
        // and promptsLock run before this body even though they are declared further down.
        readNasId();
        promptListeners = new ConcurrentHashMap<>();
    }

    public void init() {
        // Registering as a message listener is what lets NAS changes for this domain be picked up
        // after construction.
        ccs.getDCComProvider().addListener(this);
        started = true;
    }

    public void shutdown() {
        started = false;
        // Copied to a local because the watcher thread can set the field to null concurrently
        // between the check and the interrupt.
        Thread promptsWatcher = this.promptsWatcher;
        // Interrupting wakes the watcher out of its sleep in rescheduleIfNeed, which then clears
        // the watcher state and ends the loop.
        if (promptsWatcher != null) promptsWatcher.interrupt();
        ccs.getDCComProvider().removeListener(this);
    }

    public boolean isTTSPromptCachingAllowed() {
        return this.ttsPromptCachingAllowed;
    }

    private void readNasId() throws Exception {
        NASLocal promptNAS;
        try {
            // A host acting as backup for this domain reads prompts from the backup data center's
            // NAS; any other host uses the domain's regular prompts NAS.
            if (this.ccs.getHAStatusBean().isHostBackupForDomain(this.ccs.getDomainLocal(), this.context.ejbUtilsGetThisDomainHost(false))) {
                promptNAS = this.ccs.getDomainLocal().getBackupDataCenterPromptsNas();
            } else {
                promptNAS = this.ccs.getDomainLocal().getPromptsNas();
            }
        } catch (Exception e) {
            log.error("failed to initialize prompt NAS", e);
            // The exception is logged and rethrown, and nasId is assigned only after this block,
            // so a failed lookup keeps the previous value.
            throw e;
        }
        // A domain with no configured prompts NAS falls back to NASFile.defaultNas, so nasId is
        // not null after a successful read.
        this.nasId = promptNAS != null ? promptNAS.getId() : NASFile.defaultNas;
        log.info("readNasId: nasId=" + this.nasId);
    }

    /**
     * Controls what execute does with the database lookup: TRUE rejects an existing prompt, FALSE
     * rejects a missing one, and IGNORE passes both checks, so the prompt is updated if found and
     * created otherwise.
     */
    private enum ShouldCreate { TRUE, FALSE, IGNORE }

    /**
     * Remote handle given to the uploading client. The client writes the file through
     * getUploadInterface, then calls execute on success or uploadFailed on failure; unreferenced
     * covers a dropped connection. A non-null promptValue marks the upload as still open, and the
     * synchronized methods null it so only one of these outcomes takes effect.
     */
    private static class UploadPrompt extends Five9RemoteObject implements UploadFile, Unreferenced {
        private PromptValue promptValue;
        private final RemoteBlockFile remoteBlockFile;
        private final CallCenterService ccs;
        private final Logger log;
        private final ShouldCreate create;
        private final String language;

        public UploadPrompt(PromptValue promptValue, RemoteBlockFile remoteBlockFile, CallCenterService ccs,
                            ShouldCreate create, String language) throws RemoteException {
            // The remote object is exported on the same socket type as the service so the client
            // can reach it over the connection it already uses.
            super(ccs.getSocketType());
            this.promptValue = promptValue;
            this.remoteBlockFile = remoteBlockFile;
            // The log category carries the prompt name, so messages from concurrent uploads can be
            // told apart.
            this.log = Logger.getLogger(ccs.getLogger().getName(), this.getClass().getSimpleName() + "." + promptValue.getName());
            this.ccs = ccs;
            this.create = create;
            this.language = language;
        }

        @Override
        public synchronized Serializable execute() throws ParseException, RemoteException {

            PromptLocal prompt = null;
            String oldFilename = null;
            // Once execute or uploadFailed has finished, promptValue is null, and a second call
            // ends here.
            if (this.promptValue == null) {
                String message = "Success or fail can be invoked only once (prompt == null)";
                this.log.error(message);
                throw new RuntimeException(message);
            }
            // An overridden upload is accepted only for an existing system prompt: an overridden
            // value with id -5 passes, while one with id 12 or a null id is refused before the
            // database is touched.
            if (this.promptValue.isOverridden() && (this.promptValue.getId() == null || this.promptValue.getId() >= 0)) {
                String message = "Only system prompt can be overridden (prompt == " + this.promptValue.getName()+")";
                this.log.error(message);
                throw new RemoteException(message);
            }

            this.log.info("Prompt " + this.promptValue.getName() + " successfully uploaded");

            // The path is derived from the filename that uploadPrompt set on this language before
            // the client wrote the file, so execute post-processes that same file.
            Long l_nasId = this.ccs.getPromptManager().getNasId();
            File prompt_full_path = this.ccs.getPromptManager().context.fileUtilsGetNasFileUtil()
                    .getFullPath(l_nasId, this.promptValue.getFilename(this.language));

            // calculate audio file characteristics and store them in to promptData
            String promptFullPathStr = prompt_full_path.toString();
            long size = 0;
            try {
                final MediaFileServiceMBean mediaFileService = this.ccs.getMediaFileService();
                // The file is repaired if needed before its length and size are measured, so the
                // stored duration and size describe the fixed file.
                mediaFileService.fixIfNeed(promptFullPathStr);

                this.promptValue.setDuration(this.ccs.getPromptManager().context
                        .mediaFilesUtilsObtainAudioLength(promptFullPathStr), this.language);
                size = mediaFileService.getFileSize(promptFullPathStr);
                this.promptValue.setFileSize(size, this.language);
            } catch (IOException e1) {
                // These failures throw before promptValue is cleared, so the client can still call
                // uploadFailed and have the uploaded file removed.
                String message = "IOException while postprocessing prompt " + this.promptValue.getName() + " : " + e1.getMessage();
                this.log.error(message, e1);
                throw new RemoteException(message);
            } catch (UnsupportedAudioFileException unsupportedAudioFileException) {
                String message = "Unsupported audio file, can't postprocess prompt " + this.promptValue.getName();
                this.log.error(message, unsupportedAudioFileException);
                throw new RemoteException(message, unsupportedAudioFileException);
            } catch (FinderException e1) {
                String message = "Can't find MediaFileService to create/update prompt " + this.promptValue.getName();
                this.log.error(message, e1);
                throw new RemoteException(message);
            }

            // We have successfully received and stored file. But will we be able to store result in DB ?
            Releasable lock = this.ccs.getDependManager().lock(ObjectType.PROMPT, 14);
            try {
                PromptLocalHome promptLH = this.ccs.getPromptManager().context.promptUtilGetLocalHome(this.ccs.getPartitionId());
                Long domainId = this.ccs.getDomainId();
                try {
                    // try to find prompt in order to update it
                    if (this.promptValue.isOverridden()) {
                        // An overridden prompt is the system row looked up by its negative id, and
                        // the file being replaced is this domain's override for the language
                        // rather than the system file.
                        prompt = promptLH.findByPrimaryKey(this.promptValue.getId());
                        oldFilename = prompt.getOverriddenFilename(domainId, this.language);
                    } else {
                        prompt = promptLH.findByName(domainId, this.promptValue.getName());
                        // For a regular prompt, the language filename currently in the database is
                        // kept so the task queued below can remove the replaced file.
                        oldFilename = prompt.getFilename(this.language);
                    }
                    // This check sits after the lookup so it only triggers when the prompt already
                    // exists; the RemoteException passes unchanged through the outer catch.
                    if (ShouldCreate.TRUE.equals(this.create)) {
                        throw new RemoteException("Can't create prompt '" + this.promptValue.getName() + "' - already exists.");
                    }

                    this.log.info("Update existing prompt " + this.promptValue.getName());
                    // update promptData and  it is OK
                    prompt.setPromptValue(this.promptValue, domainId);
                } catch (FinderException fe) {
                    // A FinderException from either lookup means no row exists, so this branch
                    // creates one unless the upload was meant as an update.
                    this.log.info("New prompt " + this.promptValue.getName());
                    if (ShouldCreate.FALSE.equals(this.create)) {
                        // This RuntimeException is caught by the outer catch (Exception) and
                        // reaches the client as a RemoteException with a generic upload-error
                        // message.
                        throw new RuntimeException("Can't update prompt '" + this.promptValue.getName() + "' - not found.");
                    }
                    // create promptData and it is also OK
                    prompt = promptLH.create(domainId, this.promptValue);
                    // The generated key is copied back so the value sent on to caches and
                    // listeners carries the new id.
                    this.promptValue.setId(prompt.getPrimaryKey());

                    // now loads all related data (DependentValue.attributes)
                    prompt = promptLH.findByName(domainId, this.promptValue.getName());
                }
                // From here on the value read back from the database replaces the client's copy,
                // so caches, listeners and the returned result all see the stored state.
                this.promptValue = prompt.getPromptValue();

                // Update prompt in the objects manager cache
                this.ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.PROMPT, this.promptValue);

                // The returned flag is passed to the notification task and decides whether the
                // replaced file may be deleted: when it is true, the old file is kept.
                boolean isFileUsed = this.ccs.getConfigManager().updatePromptsInPDCampignCache(this.promptValue);

                // Replication is told about the new file and its measured size so other storage
                // copies can pick it up; the size is 0 only if measuring had failed, which already
                // ended the method above.
                FileUpdatesRegistry fileUpdatesRegistry = this.ccs.getFileReplicationService().getReplicationSession(this.ccs.getDomainLocal());
                fileUpdatesRegistry.onFileUpdated(this.promptValue.getFilename(this.language),
                        l_nasId.longValue(), ReplicableFileType.PROMPT, size);
                // Listener notification and deletion of the replaced file run on the service's
                // executor after the lock is released; oldFilename is null for a newly created
                // prompt, so nothing is deleted then.
                this.ccs.executeTask(new PromptUploadedNotificationTask(ccs, promptValue, oldFilename, language, isFileUsed,
                        (e, fileName) ->
                                this.log.info(MessageFormat.format("Failed to delete old prompt file {0}", fileName), e)
                ));
            } catch (RemoteException re) {
                // Rethrown unwrapped so messages such as "already exists" reach the client intact
                // instead of the generic upload error.
                throw re;
            } catch (Exception e) {
                String message = "Error while uploading prompt " + this.promptValue.getName();
                this.log.error(message, e);
                throw new RemoteException(message);
            } finally {
                lock.release();
            }

            // The stored value is returned to the client, and clearing the field afterwards makes
            // any later uploadFailed or unreferenced call a no-op.
            PromptValue result = this.promptValue;
            // invalidate promptValue so that success or fail can't be invoked again
            this.promptValue = null;

            return result;
        }

        @Override
        public RemoteBlockFile getUploadInterface() throws CreateException, RemoteException {
            // The block file was opened by uploadPrompt; returning it gives the client the channel
            // it writes the audio through.
            return this.remoteBlockFile;
        }

        @Override
        public synchronized void uploadFailed() throws RemoteException {

            this.log.info("Prompt uploading failed; prompt = " + this.promptValue);

            try {
                // Only an upload still open deletes its file; after a successful execute
                // promptValue is null and the stored file stays.
                if (this.promptValue != null) {
                    this.ccs.getMediaFileService().removeFile(this.ccs.getPromptManager().context.fileUtilsGetNasFileUtil()
                    .getFullPath(this.ccs.getPromptManager().getNasId(), this.promptValue.getFilename(this.language)).toString(),"Prompt uploading has been failed");
                }
            } catch (Exception e) {
                this.log.warn("Failed to delete file " + this.promptValue.getFilename(), e);
            } finally {
                // Cleared in finally so the upload is closed even when deleting the file throws.
                this.promptValue = null;
            }
        }

        @Override
        public synchronized void unreferenced() {
            // This case occurs when client terminate connection during file upload
            try {
                // Skipped when execute or uploadFailed has already completed, so a normal
                // disconnect after success removes nothing.
                if (this.promptValue != null) {

                    this.log.info("Network connection unexpectedly terminated; prompt = " + this.promptValue);

                    uploadFailed();
                }
            } catch (RemoteException e) {
                this.log.error("failed call to uploadFailed()", e);
            }
        }

        // Support for serialization without connection support
        private Object writeReplace() throws ObjectStreamException {
            // Serializing this object yields its remote stub, so the client receives a reference
            // to the exported object rather than a copy of its fields.
            return getRemoteStub();
        }
    }

    void notifyPromptUploaded(PromptValue promptValue) {
        // Listeners are looked up by the id of the stored value, so only subscriptions registered
        // for that exact prompt id are called.
        Set<PromptListener> promptListenerSet = promptListeners.get(promptValue.getId());
        if (promptListenerSet != null) {
            for (PromptListener promptListener : promptListenerSet) {
                // Each listener runs in its own try so one failing listener is logged and the rest
                // are still notified.
                try {
                    promptListener.onPromptUploaded(promptValue);
                } catch (Exception e) {
                    log.error(MessageFormat.format("Error notifying prompt listener {0}. Prompt Value {1}", promptListener, promptValue), e);
                }
            }
        }
    }

    /**
     * Validates the request and reserves a fresh .wav file on the prompts NAS; nothing is written
     * to the database here, which happens only when the client later calls execute on the returned
     * object.
     */
    public UploadFile uploadPrompt(PromptValue prompt, boolean create, String language)
            throws RemoteException, DatabaseException, FinderException, NonFilePromptTypeException
    {
        if (this.log.isDebugEnabled())
            this.log.debug("Attempting uploadPrompt - promptName=" + prompt.getName() + ", create=" + create);

        // A regular change to a negative-id system prompt is refused here; an overridden change to
        // one is allowed, and any value with a null id passes this check.
        if (prompt.getId() != null && prompt.getId() < 0 && !prompt.isOverridden()) {
            throw new FinderException("Prompts with negative id are system and cannot be modified");
        }

        // it is not allowed to stream non-file prompts when TTS prompt caching is not allowed
        if (!this.ttsPromptCachingAllowed
                && !PromptValue.Type.FILE.equals(prompt.getType(language))) {
            throw new NonFilePromptTypeException("can't obtain file from prompt of non-file type");
        }

        try {
            //checking for prompt duplication
            PromptLocal promptLocal = this.promptLH.findByName(this.domainId, prompt.getName());
            if (create) {
                final String message = "prompt '" + prompt.getName() + "' already exist";
                this.log.info("uploadPrompt: " + message + ", id=" + promptLocal.getId());
                throw new FinderException(message);
            }
            this.log.info("preparing to update(load) existing prompt " + prompt.getName());
        } catch (FinderException fe) {
            // A failed lookup is accepted when creating or when uploading an override, whose
            // system row is looked up by id in execute rather than by domain and name; otherwise
            // the upload stops with "doesn't exist".
            if (create || prompt.isOverridden()) {
                this.log.info("preparing to load new prompt " + prompt.getName());
            } else {
                final String message = "prompt '" + prompt.getName() + "' doesn't exist";
                this.log.info("uploadPrompt: " + message);
                throw new FinderException(message);
            }
        }

        MediaFileServiceMBean mfs = this.ccs.getMediaFileService();
        // A new file is reserved for every upload rather than overwriting the current one, so the
        // existing file keeps serving until execute stores the new name and the notification task
        // removes the old file.
        NASFile file = mfs.createPromptFile(getUploadParams(".wav"));

        // set prompt filename
        prompt.setFilename(file.relativePath, language);

        RemoteBlockFile remoteBlockFile;
        try {
            remoteBlockFile = mfs.getFile(file, (byte) 1,
                            this.ccs.getPartitionId(), this.ccs.getSocketType());
        } catch (FileNotFoundException e) {
            // The missing-file error is rethrown as a FinderException carrying the original as its
            // cause, since FileNotFoundException is not among this method's declared exceptions.
            FinderException ex = new FinderException("error creating file " + file);
            ex.initCause(e);
            throw ex;
        }

        // Only TRUE or FALSE is chosen here, matching the create flag.
        return new UploadPrompt(prompt, remoteBlockFile, this.ccs, create ? ShouldCreate.TRUE : ShouldCreate.FALSE, language);
    }

    /*
     * Removes the prompt with the given name.
     * It will fail when objects depending on the prompt exist.
     */
    public void removePrompt(String promptName, RoledId roledId)
            throws FinderException, RemoveException, RemovingObjectIsInUseException, RemovingObjectIsInUseByCampaignDispositionException {

        if (this.log.isDebugEnabled())
            this.log.debug("Attempting to removePrompt " + promptName);

        CCConfigurationManager cm = this.ccs.getConfigManager();

        String filename = null;
        // Lookup, in-use checks, deletion and cache removal all run while the prompt dependency
        // lock is held, so the usage checks and the removal see the same state.
        Releasable lock = this.ccs.getDependManager().lock(ObjectType.PROMPT, 10);
        try {
            PromptLocal pLocal = this.promptLH.findByName(this.domainId, promptName);
            PromptValue pValue = pLocal.getPromptValue();
            // Every prompt with a negative id, overridden or not, is rejected here.
            if (pValue.getId() < 0) {
                throw new RemoveException("Prompts with negative id are system and cannot be removed");
            }

            //store old filename
            filename = pValue.getFilename();

            // Check if configuration objects use this prompt
            List<Runnable> postDeleteActions = cm.checkIsObjectInUse(pValue);

            // check if skills use this prompt
            this.ccs.getSkillManager().checkIsPromptInUse(pValue);

            // Finally removes the prompt
            pLocal.remove();

            // The cleanup actions from the usage check run only after the row is gone, and still
            // inside the lock.
            for(Runnable r: postDeleteActions) {
                r.run();
            }
            // remove entry in the active objects
            this.ccs.getObjectsManager().remove(com.syratec.cc.objects.ObjectType.PROMPT, pValue.getId(), roledId);
        } catch (FinderException fe) {
            this.log.error("Error while removing prompt " + promptName, fe);
            throw fe;
        } catch (RemoveException re) {
            this.log.info("Error while removing prompt " + promptName + " " + re);
            throw re;
        } catch (RemovingObjectIsInUseException e) {
            this.log.info("Error while removing prompt " + promptName + " " + e);
            throw e;
        } catch (RemovingObjectIsInUseByCampaignDispositionException e) {
            this.log.info("Error while removing prompt " + promptName + " " + e);
            throw e;
        }
        finally {
            lock.release();
        }

        // File deletion is off by default; when it is off the file stays on the NAS after the
        // prompt row is removed.
        if (doRemoveFiles && filename != null) {
            this.log.debug("removePrompt(promptName=" + promptName + ", roledId=" + roledId + ") going to delete file " + filename);
            Long nasId = this.ccs.getPromptManager().getNasId();
            MediaFileServiceMBean mediaFileService = this.ccs.getMediaFileService();
            FileUpdatesRegistry fileUpdatesRegistry = this.ccs.getFileReplicationService().getReplicationSession(this.ccs.getDomainLocal());
            try {
                mediaFileService.removeFile(context.fileUtilsGetNasFileUtil().getFullPath(nasId, filename).toString(), "Prompt has been deleted");
            } catch (FileNotFoundException | RemoteException mediaFileServiceEx) {
                this.log.warn("removePrompt(promptName=" + promptName + ", roledId=" + roledId + ") Exception in mediaFileService.removeFile, nasId=" + nasId + ", filename=" + filename, mediaFileServiceEx);
            }
            // Replication is told about the deletion even when removeFile failed with one of the
            // logged exceptions above.
            fileUpdatesRegistry.onFileDeleted(filename, nasId, ReplicableFileType.PROMPT);
        }
        this.log.info("Removed prompt " + promptName);
    }

    public void removeOverriddenPrompt(String promptName, RoledId roledId)
            throws FinderException, RemoveException {

        if (this.log.isDebugEnabled())
            this.log.debug("Attempting to removeOverriddenPrompt " + promptName);

        String filename = null;
        Releasable lock = this.ccs.getDependManager().lock(ObjectType.PROMPT, 10);
        try {
            // Only the system prompt with this name is looked up, so the name must belong to a
            // system prompt.
            PromptLocal pLocal = this.promptLH.findSystemPromptByName(promptName);
            PromptValue pValue = pLocal.getPromptValue();
            // Two guards: a system prompt with no override is rejected first, and a non-negative
            // id is rejected second. For example, id -3 without an override fails the first check,
            // and id 7 fails the second.
            if (pValue.getId() < 0 && !pValue.isOverridden()) {
                throw new RemoveException("Prompts with negative id are system and cannot be removed");
            }
            if (pValue.getId() >= 0) {
                throw new RemoveException("Non system Prompts can not have cannot be overridden");
            }

            //store old filename
            filename = pValue.getFilename();

            // Only this domain's override is removed; the system prompt remains, which is why the
            // cache entry is refreshed below rather than removed.
            pLocal.removeOverriddenPrompt(this.domainId);

            // remove in the active objects
            // in fact just update cache
            this.ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.PROMPT, pLocal.getPromptValue());
        } catch (FinderException fe) {
            this.log.error("Error while removing prompt " + promptName, fe);
            throw fe;
        } catch (RemoveException re) {
            this.log.info("Error while removing prompt " + promptName + " " + re);
            throw re;
        } finally {
            lock.release();
        }

        // The file step mirrors removePrompt: deletion only when enabled, and replication is
        // notified even after a logged removal error.
        if (doRemoveFiles && filename != null) {
            this.log.debug("removeOverriddenPrompt(promptName=" + promptName + ", roledId=" + roledId + ") going to delete file " + filename);
            Long nasId = this.ccs.getPromptManager().getNasId();
            MediaFileServiceMBean mediaFileService = this.ccs.getMediaFileService();
            FileUpdatesRegistry fileUpdatesRegistry = this.ccs.getFileReplicationService().getReplicationSession(this.ccs.getDomainLocal());
            try {
                mediaFileService.removeFile(context.fileUtilsGetNasFileUtil().getFullPath(nasId, filename).toString(), "Prompt has been deleted");
            } catch (FileNotFoundException | RemoteException mediaFileServiceEx) {
                this.log.warn("removeOverriddenPrompt(promptName=" + promptName + ", roledId=" + roledId + ") Exception in mediaFileService.removeFile, nasId=" + nasId + ", filename=" + filename, mediaFileServiceEx);
            }
            fileUpdatesRegistry.onFileDeleted(filename, nasId, ReplicableFileType.PROMPT);
        }
        this.log.info("Removed prompt " + promptName);
    }

    /**
     * Removes one language variant of a prompt, either this domain's override of a system prompt
     * or the language entry of a regular prompt, and then deletes that variant's file if file
     * removal is enabled.
     */
    public void removeLanguagePrompt(PromptValue value, RoledId roledId, String language)
            throws FinderException, RemoveException {

        if (this.log.isDebugEnabled())
            this.log.debug("Attempting to remove Prompt " + value.getName() + ", language = " + language + ", overridden = " + value.isOverridden());

        String filename = null;
        Releasable lock = this.ccs.getDependManager().lock(ObjectType.PROMPT, 10);
        try {
            // An overridden value is looked up as the system prompt by name, and any other value
            // by domain and name.
            PromptLocal pLocal = findPromptByName(value);
            PromptValue pValue = pLocal.getPromptValue();
            // System prompts are accepted only when the stored value is overridden, so this method
            // can remove a language from an override but not from the system prompt itself.
            if (pValue.getId() < 0 && !pValue.isOverridden()) {
                throw new RemoveException("Prompts with negative id are system and cannot be removed");
            }

            //store old filename
            if (pValue.isOverridden()) {
                filename = pLocal.getOverriddenFilename(this.domainId, language);
                pLocal.removeOverriddenLanguagePrompt(this.domainId, language);
            } else {
                filename = pValue.getFilename(language);
                pLocal.removeLanguagePrompt(language);
            }

            // remove in the active objects
            // in fact just update cache
            this.ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.PROMPT, pLocal.getPromptValue());
        } catch (FinderException fe) {
            this.log.error("Error while removing prompt " + value.getName() + ", language = " + language + ", overridden = " + value.isOverridden(), fe);
            throw fe;
        } catch (RemoveException re) {
            this.log.info("Error while removing prompt " + value.getName() + ", language = " + language + ", overridden = " + value.isOverridden(), re);
            throw re;
        } finally {
            lock.release();
        }

        // Only this language's file is deleted, and only when file removal is enabled.
        if (doRemoveFiles && filename != null) {
            this.log.debug("removeLanguagePrompt(prompt=" + value.getName() + ", language = " + language + ", overridden = " + value.isOverridden() + ") going to delete file " + filename);
            Long nasId = this.ccs.getPromptManager().getNasId();
            MediaFileServiceMBean mediaFileService = this.ccs.getMediaFileService();
            FileUpdatesRegistry fileUpdatesRegistry = this.ccs.getFileReplicationService().getReplicationSession(this.ccs.getDomainLocal());
            try {
                mediaFileService.removeFile(context.fileUtilsGetNasFileUtil().getFullPath(nasId, filename).toString(), "Prompt has been deleted");
            } catch (FileNotFoundException | RemoteException mediaFileServiceEx) {
                this.log.warn("removeLanguagePrompt(prompt=" + value.getName() + ", language = " + language + ", overridden = " + value.isOverridden() + ") Exception in mediaFileService.removeFile, nasId=" + nasId + ", filename=" + filename, mediaFileServiceEx);
            }
            fileUpdatesRegistry.onFileDeleted(filename, nasId, ReplicableFileType.PROMPT);
        }
        this.log.info("Removed prompt " + value.getName() + ", language = " + language + ", overridden = " + value.isOverridden());
    }

    /**
     * Writes an edited prompt to the database and refreshes the cache from the stored row; the
     * audio file is not touched.
     */
    public void savePrompt(PromptValue prompt) throws FinderException {
        if (this.log.isDebugEnabled())
            this.log.debug("Attempting to savePrompt " + prompt);

        // Same guard as in uploadPrompt: regular changes to negative-id system prompts are
        // refused, and overridden values may pass.
        if (prompt.getId() != null && prompt.getId() < 0 && !prompt.isOverridden()) {
            throw new FinderException("Prompts with negative id are system and cannot be modified");
        }

        Releasable lock = this.ccs.getDependManager().lock(ObjectType.PROMPT, 14);
        try {
            PromptLocal promptLocal = null;
            try {
                // The update goes to the database first and the value is then read back, so the
                // cache gets the stored state rather than the caller's object.
                this.promptLH.update(this.domainId, prompt);
                promptLocal = findPromptByName(prompt);
                // update objects manager
                this.ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.PROMPT, promptLocal.getPromptValue());

                //we should probably remove a prompt id from 'missed' list, if any
                hasPromptMissedData(prompt.getId());

            } catch (FinderException fe) {
                this.log.error("Error while saving prompt " + prompt);
                throw fe;
            }
        } finally {
            lock.release();
        }
        if (this.log.isDebugEnabled())
            this.log.debug("Saved prompt " + prompt);
    }

    /**
     * Returns the cached prompt with the given id after refreshing its missed file state.
     *
     * @param id - the prompt's id for which we want to retrieve infomation.
     */
    public PromptValue getPromptAttributes(Long id) throws FinderException {
        if (this.log.isDebugEnabled())
            this.log.debug("Attempting to getPromptAttributes for prompt id=" + id);

        PromptValue prompt;
        Releasable lock = this.ccs.getDependManager().lock(ObjectType.PROMPT, 1);
        try {
            // Called for its side effect of refreshing the missingFile attribute and the missed
            // list before the cached value is returned; the boolean is only logged.
            if (hasPromptMissedData(id)) {
                if (this.log.isDebugEnabled())
                    this.log.debug("Prompt " + id + " has missed data");
            } else {
                if (this.log.isDebugEnabled())
                    this.log.debug("Prompt " + id + " has not missed data");
            }
            prompt = getPromptAttributesNoLock(id);
        } finally {
            lock.release();
        }

        return prompt;
    }

    /**
     * Reads the cached value only, without the dependency lock and without refreshing missing-file
     * state.
     */
    public PromptValue getPromptAttributesNoLock(Long promptId) {
        return this.ccs.getObjectsManager().getCache().getPrompts().findById(promptId);
    }

    /**
     * Validates the service state and the caller's session before serving the file; both checks
     * run before the prompt lock is taken.
     */
    public RemoteBlockFile getPromptFile(CCSessionId sessionID, String promptName, String language)
            throws FinderException, RemoteException, FileNotFoundException, NonFilePromptTypeException {

        if (this.log.isDebugEnabled())
            this.log.debug("Attempting getPromptFile - promptName=" + promptName);

        this.ccs.checkServiceState();
        this.ccs.checkForValidSession(sessionID);

        return getPromptFile(promptName, language);
    }

    /**
     * @param promptRelativeFileName - relative name of the prompt
     * @return RemoteFile
     */
    private RemoteBlockFile getPromptFileByRelativeFilename(String promptRelativeFileName)
            throws FinderException, RemoteException, FileNotFoundException {

        // A null or empty name is reported as a FinderException, which the callers treat like a
        // database failure and record in missed-prompt tracking.
        if (promptRelativeFileName == null || promptRelativeFileName.length() == 0) {
            String message = "bad prompt filename = '" + promptRelativeFileName + "'";
            this.log.warn(message);
            throw new FinderException(message);
        }
        // The path is resolved against the current nasId, so a NAS change picked up by
        // onDCComMessage affects all later reads.
        RemoteBlockFile remoteBlockFile = this.ccs.getMediaFileService().getFile(
                new NASFile(this.nasId, promptRelativeFileName), (byte) 0,
                this.ccs.getPartitionId(), this.ccs.getSocketType());

        return remoteBlockFile;
    }

    /**
     * @param promptName
     * @return RemoteBlockFile
     * @throws FinderException        - if promptName is null or unknown
     * @throws RemoteException
     * @throws FileNotFoundException
     */
    public RemoteBlockFile getPromptFile(String promptName, String language)
            throws FinderException, RemoteException, FileNotFoundException, NonFilePromptTypeException {

        PromptValue pv = null;
        Releasable lock = this.ccs.getDependManager().lock(ObjectType.PROMPT, 1);
        try {
            pv = this.ccs.getObjectsManager().getCache().getPrompts().findByName(promptName);
            if (pv == null)
                throw new FinderException("can't find prompt name in the cache");

            // it is not allowed to stream non-file prompts when TTS prompt caching is not allowed
            if (!this.ttsPromptCachingAllowed
                    && !PromptValue.Type.FILE.equals(pv.getType(language))) {
                throw new NonFilePromptTypeException("can't obtain file from prompt of non-file type");
            }

            // The file served is the one for the requested language.
            return getPromptFileByRelativeFilename(pv.getFilename(language));
        } catch (FinderException fe) {
            // Missed-data tracking works per prompt id and rechecks the language-less filename,
            // not the language file that failed.
            updatePromptMissedData(pv);
            this.log.error("DB Error while getting the prompt " + promptName, fe);
            throw fe;
        } catch (FileNotFoundException fnf) {
            // A file missing on the NAS marks the prompt as missing and, on the first such change,
            // starts the watcher before the error is rethrown.
            updatePromptMissedData(pv);
            this.log.error("FileNotFound Error while getting the prompt " + promptName);
            throw fnf;
        } finally {
            lock.release();
        }
    }

    /**
     * Same flow as the name-based variant but looked up by id and always serving the language-less
     * file and type.
     */
    public RemoteBlockFile getPromptFile(CCSessionId sessionID, Long promptId)
            throws FinderException, RemoteException, FileNotFoundException, NonFilePromptTypeException {

        PromptValue pv = null;

        if (this.log.isDebugEnabled())
            this.log.debug("Attempting getPromptFile - promptId=" + promptId);

        this.ccs.checkServiceState();
        this.ccs.checkForValidSession(sessionID);

        Releasable lock = this.ccs.getDependManager().lock(ObjectType.PROMPT, 1);
        try {
            pv = this.ccs.getObjectsManager().getCache().getPrompts().findById(promptId);
            if (pv == null)
                throw new FinderException("can't find prompt id in the cache");

            // it is not allowed to stream non-file prompts when TTS prompt caching is not allowed
            if (!this.ttsPromptCachingAllowed
                    && !PromptValue.Type.FILE.equals(pv.getType())) {
                throw new NonFilePromptTypeException("can't obtain file from prompt of non-file type");
            }

            return getPromptFileByRelativeFilename(pv.getFilename());
        } catch (FinderException fe) {
            updatePromptMissedData(pv);
            this.log.error("DB Error while getting prompt " + promptId, fe);
            throw fe;
        } catch (FileNotFoundException fnf) {
            updatePromptMissedData(pv);
            this.log.error("FileNotFound Error while getting prompt " + promptId);
            throw fnf;
        } finally {
            lock.release();
        }
    }

    /**
     * This method returns fully qualified NASFile to prompt file
     */
    public NASFile getNasFile(PromptValue prompt, String language) {
        // No null check: the returned NASFile holds whatever filename the prompt reports for that
        // language.
        return new NASFile(this.nasId, prompt.getFilename(language));
    }

    @Override
    public String getNasFileName(PromptValue prompt, String language) {
        // The string form of the same NAS file, used by callers that need a path rather than an
        // object.
        return getNasFile(prompt, language).toString();
    }

    /**
     * more common method without language parameter
     */
    public NASFile getNasFile(PromptValue prompt) {
        // Used by missing-file tracking, which checks only this language-less filename.
        return new NASFile(this.nasId, prompt.getFilename());
    }

    //
    // background task that periodically checks
    // really missed or lately uploaded prompts and
    // updates aux objects in the cache
    //

    private class PromptsWatcher implements Runnable {
        /**
         * Built once per watcher instance and used both as the thread name while the watcher runs
         * and as the prefix of its log messages.
         */
        private final String watcherName = "The watcher for missed prompt files (domain#" + PromptManager.this.domainId + ")";

        /**
         * makes all stuff for the watchers job; it is running in the separate thread
         */
        private void checkPrompts() {
            // The cache is read outside promptsLock; only the missed map is walked under it.
            ObjectStorage<PromptValue> allPrompts = PromptManager.this.ccs.getObjectsManager().getCache().getPrompts();
            Collection<PromptValue> promptsToCheck;
            PromptManager.this.promptsLock.lock();
            // Ids whose prompt is no longer in the cache are dropped from the missed map, so a
            // removed prompt stops being rechecked.
            try {
                // we'll check promptData only with existing promptData.id - i.e. existing in cache
                promptsToCheck = new ArrayList<>(PromptManager.this.missedPrompts.size());
                Iterator<Long> it = PromptManager.this.missedPrompts.keySet().iterator();
                while (it.hasNext()) {
                    Long promptId = it.next();
                    PromptValue prompt = allPrompts.findById(promptId);
                    if (prompt == null) {
                        PromptManager.this.log.info("Prompt has disappeared. Removed? (id=" + promptId + ")" );
                        it.remove();
                        continue;
                    }
                    promptsToCheck.add(prompt);
                }
            } finally {
                PromptManager.this.promptsLock.unlock();
            }

            if (PromptManager.this.log.isTraceEnabled())
                PromptManager.this.log.trace("We are having " + promptsToCheck.size() + " missed files");

            for (PromptValue prompt : promptsToCheck) {
                updatePromptMissedData(prompt);
            }
        }

        /**
         * Sends every value queued by updatePromptMissedData to the objects manager in one batch,
         * under the prompt dependency lock like the other cache writers.
         */
        private void updatePrompts() {
            Releasable lock = PromptManager.this.ccs.getDependManager().lock(ObjectType.PROMPT, 14);
            try {
                Collection<PromptValue> prompts;
                PromptManager.this.promptsLock.lock();
                try {
                    // Copied and cleared while locked, so values added during the cache update are
                    // kept for the next pass instead of being lost.
                    prompts = new ArrayList<>(PromptManager.this.promptsToUpdate);
                    PromptManager.this.promptsToUpdate.clear();
                } finally {
                    PromptManager.this.promptsLock.unlock();
                }

                PromptManager.this.ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.PROMPT, prompts);
            } finally {
                lock.release();
            }
        }

        /**
         * Returns true to run another pass after one check period, or false after clearing the
         * watcher state so that checkMissedFileWatcher can start a new watcher later.
         */
        private boolean rescheduleIfNeed() {
            PromptManager.this.promptsLock.lock();
            try {
                // The exit test and the state reset happen under promptsLock, the same lock
                // checkMissedFileWatcher holds, so a prompt queued at the same moment either keeps
                // this watcher running or sees it inactive and starts a new one.
                if ((PromptManager.this.missedPrompts.isEmpty() && PromptManager.this.promptsToUpdate.isEmpty()) || !PromptManager.this.started) {
                    PromptManager.this.log.info(watcherName + " : deleted because of there is no any prompt with missed audio file");
                    PromptManager.this.promptsWatcher = null;
                    PromptManager.this.promptsWatcherIsActive = false;
                    return false;
                }
            } finally {
                PromptManager.this.promptsLock.unlock();
            }
            try {
                // The period is in milliseconds: with the default of 30*1000 the watcher rechecks
                // missing prompts every 30 seconds.
                Thread.sleep(missedPromptsCheckPeriod);
            } catch (InterruptedException e) {
                // An interrupt, as sent by shutdown, ends the loop and clears the watcher state
                // under the lock.
                PromptManager.this.log.info(watcherName + " interrupted");
                PromptManager.this.promptsLock.lock();
                try {
                    PromptManager.this.promptsWatcher = null;
                    PromptManager.this.promptsWatcherIsActive = false;
                } finally {
                    PromptManager.this.promptsLock.unlock();
                }
                return false;
            }
            return true; // continue loop
        }

        @Override
        public void run() {
            // Recorded first so shutdown can interrupt this thread even before the first pass.
            PromptManager.this.promptsWatcher = Thread.currentThread();

            String oldThreadName = Thread.currentThread().getName();
            // The executor thread is renamed while the watcher runs and its old name is restored
            // in finally, since the thread comes from a shared pool.
            Thread.currentThread().setName(watcherName);

            // A watcher scheduled just before shutdown exits immediately and resets the state so a
            // later init can start a fresh one.
            if (!PromptManager.this.started) {
                PromptManager.this.promptsLock.lock();
                try {
                    PromptManager.this.promptsWatcher = null;
                    PromptManager.this.promptsWatcherIsActive = false;
                } finally {
                    PromptManager.this.promptsLock.unlock();
                }
                return;
            }

            try {

                // Each pass first rechecks missing files, which may queue changed prompts, then
                // pushes the queue to the cache, and then decides whether to sleep and repeat.
                do {
                    checkPrompts();
                    updatePrompts();
                } while(rescheduleIfNeed());

            } catch (Throwable th) {
                // Any failure resets the watcher state so a later missing file can start a new
                // watcher; runtime exceptions and errors are then rethrown to the executor, and
                // other throwables stop here.
                PromptManager.this.log.warn(watcherName + " throws an exception", th);
                PromptManager.this.promptsLock.lock();
                try {
                    PromptManager.this.promptsWatcher = null;
                    PromptManager.this.promptsWatcherIsActive = false;
                } finally {
                    PromptManager.this.promptsLock.unlock();
                }
                if (th instanceof RuntimeException)
                    throw (RuntimeException) th;
                if (th instanceof Error)
                    throw (Error) th;
            } finally {
                Thread.currentThread().setName(oldThreadName);
            }
        }
    }

    /**
     * Check (and run) the watcher when it is needed. Does not fail.
     */
    private void checkMissedFileWatcher() {
        // Callers hold promptsLock
        if (!PromptManager.this.promptsWatcherIsActive && (!PromptManager.this.missedPrompts.isEmpty() || !PromptManager.this.promptsToUpdate.isEmpty()) && started) {
            PromptManager.this.log.warn("Some prompts has missed audio file. It is a possible configuration error (for example the misconfiguration of domain prompt NAS). Attempting to create a watcher inner object");
            PromptManager.this.promptsWatcherIsActive = true;
            // The watcher runs as a task on the service's executor rather than a dedicated thread.
            PromptManager.this.ccs.executeTask(new PromptsWatcher());
        }
    }

    /**
     * System prompts, whose ids are negative, count as stored without asking replication; others
     * check their language-less filename.
     */
    protected boolean tryFileStorage(FileUpdatesRegistry fileUpdatesRegistry, PromptValue prompt, long timeout) {
        if(prompt.getId() < 0) return true;
        return tryFileStorage(fileUpdatesRegistry, prompt.getFilename(), ReplicableFileType.PROMPT, timeout);
    }

    /**
     * Asks the replication registry to fix the file's NAS entry on an executor thread and waits at
     * most timeout milliseconds for the answer. A timeout of 0 or less, a null registry or a null
     * nasId returns false without trying, and a timeout returns false unless the task has already
     * finished.
     */
    protected boolean tryFileStorage(FileUpdatesRegistry fileUpdatesRegistry, final String filename, final ReplicableFileType type, long timeout) {
        // Read once so the task and the checks use the same value even if onDCComMessage changes
        // nasId meanwhile.
        final Long nasId = this.nasId;
        if (timeout > 0 && fileUpdatesRegistry != null && nasId != null) {
            final AtomicBoolean result = new AtomicBoolean(false);
            final AtomicBoolean completed = new AtomicBoolean(false);
            this.ccs.executeTask(new Runnable() {
                @Override
                public void run() {
                    boolean b = fileUpdatesRegistry.fixFileNas(filename, nasId, type);
                    // Result and completion flag are set together under the monitor the waiter
                    // uses, so the waiter sees both or neither.
                    synchronized (result) {
                        result.set(b);
                        completed.set(true);
                        result.notify();
                    }
                }
            });
            try {
                synchronized (result) {
                    // The completed flag covers a task that finished before this thread reached
                    // wait; without it the notify would be missed and the full timeout would be
                    // spent.
                    if (completed.get()) return result.get();
                    result.wait(timeout);
                }
            } catch (InterruptedException ie) {
                this.log.info("tryFileStorage(filename=" + filename + ", timeoput=" + timeout + ") InterruptedException", ie);
            }
            // After a timeout or an interrupt this is still false unless the task finished in the
            // meantime.
            return result.get();
        }
        return false;
    }

    /**
     * Rechecks whether the prompt's language-less file exists, updates the missingFile attribute
     * on the cached value and the missed map, and returns true only when the attribute changed. A
     * change queues the prompt for the cache and may start the watcher.
     */
    private boolean updatePromptMissedData(PromptValue prompt) {
        if (prompt == null) {
            this.log.debug("got null prompt");
            return false;
        }

        // check if the prompt type should be checked in streaming mode
        if (!this.ttsPromptCachingAllowed
                && !PromptValue.Type.FILE.equals(prompt.getType())) {
            return false;
        }

        // A blank filename cannot be checked, so the prompt is neither marked missing nor cleared.
        if (StrUtils.isBlank(prompt.getFilename())) {
            this.log.error("Prompt with id=" + prompt.getId() + " has empty or null filename");
            return false;
        }

        boolean changed = false;
        Long id = prompt.getId();
        if (getNasFile(prompt).exists()) {
            // When the file exists, removing the attribute tells whether the prompt had been
            // marked missing; an unmarked prompt counts as unchanged and is not queued.
            Object old = prompt.removeAttribute("missingFile");
            changed = old != null;
            if (changed) {
                this.log.info("Prompt id="+ id + " name='" + prompt.getName() + "' has found file " + prompt.getFilename());
            }
            this.promptsLock.lock();
            try {
                // The id leaves the missed map on every successful check, even when the attribute
                // was already absent.
                this.missedPrompts.remove(id);
                if (changed) {
                    this.promptsToUpdate.add(prompt);
                    checkMissedFileWatcher();
                }
            } finally {
                this.promptsLock.unlock();
            }
        } else {
            // setAttribute returning null means the prompt was not yet marked, so only the first
            // failed check counts as a change, and later failures just refresh the timestamp.
            Object old = prompt.setAttribute("missingFile", true);
            changed = old == null;
            if (changed) {
                this.log.info("Prompt id="+ id + " name='" + prompt.getName() + "' has missed file " + prompt.getFilename());
            }
            this.promptsLock.lock();
            try {
                // The value is the time of the latest failed check.
                this.missedPrompts.put(id, System.currentTimeMillis());
                if (changed) {
                    this.promptsToUpdate.add(prompt);
                    checkMissedFileWatcher();
                }
            } finally {
                this.promptsLock.unlock();
            }
        }
        return changed;
    }

    @Override
    public boolean hasPromptMissedData(Long id) throws FinderException {
        if (id == null)
            throw new IllegalArgumentException("id of prompt to check cannot be null");

        if (id < 0) {
            // Negative ids are system prompts and are never reported as missing, without any
            // lookup or file check.
            return false; // system prompt is always OK
        }
        // The lookup is in the cache, so a prompt created in the database but not yet cached gives
        // a FinderException.
        PromptValue prompt = this.ccs.getObjectsManager().getCache().getPrompts().findById(id);
        if (prompt == null)
            throw new FinderException("Prompt with id=" + id + " is not found");

        updatePromptMissedData(prompt);
        // The attribute is read after the refresh above, so the answer reflects the file as it is
        // now.
        return prompt.getAttribute("missingFile") != null;
    }

    /**
     * Collects the ids of cached prompts whose file is missing. All prompts share one time budget
     * of missedPromptsCheckPeriod for replication fixes: each call gets whatever remains, and once
     * it is spent tryFileStorage returns false at once and the plain file check decides.
     */
    public Collection<Long> getAllPromptsMissedData() {
        Collection<Long> result = new ArrayList<Long>();
        long ts = System.currentTimeMillis() + missedPromptsCheckPeriod;
        FileUpdatesRegistry fileUpdatesRegistry = this.ccs.getFileReplicationService().getReplicationSession(this.domainId.longValue());
        for (PromptValue v : this.ccs.getObjectsManager().getCache().getPrompts().getValues()) {
            // With the default 30000 ms, a first call that takes 29000 ms leaves the next prompt
            // 1000 ms; once the budget is spent every remaining prompt goes straight to
            // hasPromptMissedData.
            if (!tryFileStorage(fileUpdatesRegistry, v, ts-System.currentTimeMillis())) {
                try {
                    if (hasPromptMissedData(v.getId())) {
                        result.add(v.getId());
                    }
                } catch (FinderException e) {
                    this.log.warn("Unexpected exception occured when checking prompt for missed data", e);
                }
            }
            // Language files are checked only for prompts with a positive id, and a failure there
            // is logged but not added to the result.
            if (v.getId() > 0 && v.getLanguagePrompts() != null) {
                for (LanguagePromptValue languagePromptValue : v.getLanguagePrompts().values()) {
                    boolean b = tryFileStorage(fileUpdatesRegistry, languagePromptValue.getFilename(), ReplicableFileType.PROMPT, ts - System.currentTimeMillis());
                    if (!b) {
                        this.log.warn("Multilanguage prompt missed " + languagePromptValue.getFilename());
                    }
                }
            }
        }
        return result;
    }

    /**
     * May change after a DomainUpdateMessage, so callers that need one consistent path should read
     * it once.
     */
    public Long getNasId() {
        return nasId;
    }

    // Fields of the object, used to build queue of updated prompts
    // to notify cache manager to update content of a hosts' scpecific caches

    private static Long missedPromptsCheckPeriod =
        PropUtil.getSystemPropertyLong("com.syratec.prompts.missedPromptsCheckPeriod", 30*1000L);

    /**
     * Ids of prompts whose file was missing on their latest check, mapped to the time of that
     * check; the watcher walks the keys and removes ids gone from the cache.
     */
    private final Map<Long, Long/*time stamp*/> missedPrompts =
            Collections.synchronizedMap(new HashMap<Long, Long>());

    /**
     * Guarded by promptsLock: true from the moment a watcher is scheduled until that watcher
     * clears it on exit.
     */
    private boolean promptsWatcherIsActive = false;
    /**
     * The running watcher's thread, kept so shutdown can interrupt its sleep; null when no watcher
     * is running.
     */
    private volatile Thread promptsWatcher = null;
    /**
     * Prompts whose missingFile attribute changed and which have not yet been pushed to the cache;
     * filled by updatePromptMissedData and drained by the watcher's updatePrompts.
     */
    private final Set<PromptValue> promptsToUpdate = new HashSet<PromptValue>();
    private final Lock promptsLock = new ReentrantLock(); // for to sync are promptsWatcher and promptsToUpdate

    // file removing is configurable

    public static final String DO_REMOVE_FILES_PROPERTY = "com.syratec.cc.prompt.PromptManager.doRemoveFiles";
    public static final boolean DO_REMOVE_FILES_DEFAULT = false;
    /**
     * Read from configuration in the constructor; when false, the remove methods leave prompt
     * files on the NAS and send no deletion to replication.
     */
    private boolean doRemoveFiles;

    // DCComMessage listener

    @Override
    public void onDCComMessage(String dataCenterName, String hostname, Serializable message) {
        // we are only interested in updates regarding this domain
        if (message instanceof DomainUpdateMessage &&
                ((DomainUpdateMessage) message).getDomainId().equals(domainId)) {
            // Reading the NAS id again lets a changed prompt NAS assignment for this domain take
            // effect without a restart.
            try {
                log.debugf("get message %s", message);
                readNasId();
            } catch (Exception e) {
                // On failure the previous nasId stays in use, since readNasId assigns it only
                // after a successful lookup.
                log.error("failed to read nas", e);
            }
        }
    }

    /**
     * Ask prompt local home to find promptData by name. If promptData is overriden will be asked for sytem promptData of given name, if not for default promptData(which might be overriden)
     *
     * @param value
     * @return
     * @throws FinderException
     */
    private PromptLocal findPromptByName(PromptValue value)
        throws FinderException {
        // Overridden values always resolve to the system prompt, whose row holds the per-domain
        // overrides.
        if (value.isOverridden())
            return this.promptLH.findSystemPromptByName(value.getName());
        else
            return this.promptLH.findByName(this.domainId, value.getName());
    }

    @Override
    public PromptListenerSubscription registerPromptListener(PromptListener promptListener, Long promptId) {
        // Both arguments are required because the id is the map key and the listener is the set
        // element.
        Objects.requireNonNull(promptListener, "Prompt Listener can not be null");
        Objects.requireNonNull(promptId, "Prompt ID can not be null");

        PromptListenerSubscription promptListenerSubscription = new PromptListenerSubscriptionImpl(promptListener, promptId);
        // The subscription is created before registration and only records the pair; cancel later
        // removes that same pair.
        doRegisterPromptListener(promptListener, promptId);
        return promptListenerSubscription;
    }

    private void doRegisterPromptListener(PromptListener promptListener, Long promptId) {
        // computeIfAbsent creates a prompt's set atomically, so two concurrent first registrations
        // for one id share the same set.
        Set listeners = promptListeners.computeIfAbsent(promptId, key -> new CopyOnWriteArraySet<>());
        listeners.add(promptListener);
    }

    private void doUnregisterPromptListener(PromptListener promptListener, Long promptId) {
        Set<PromptListener> promptListenersList = promptListeners.get(promptId);
        // Only the listener is removed; the per-id set stays in the map even when it becomes
        // empty.
        promptListenersList.remove(promptListener);
    }

    private class PromptListenerSubscriptionImpl implements PromptListenerSubscription {
        private final PromptListener promptListener;
        private final Long promptId;

        PromptListenerSubscriptionImpl(PromptListener promptListener, Long promptId) {
            this.promptListener = promptListener;
            this.promptId = promptId;
        }

        @Override
        public void cancel() {
            // Cancel removes this listener from this prompt id only, leaving other subscriptions
            // of the same listener in place.
            doUnregisterPromptListener(promptListener, promptId);
        }
    }

    /**
     * Runs after a successful upload, off the uploading thread: it notifies the prompt's listeners
     * and then removes the replaced file unless the config manager reported that file still in
     * use.
     */
    private static class PromptUploadedNotificationTask implements Runnable {
        private final CallCenterService ccs;
        private final PromptValue promptValue;
        private final String fileToCleanup;
        private final String language;
        private final boolean isFileUsed;
        private final BiConsumer<Exception, String> onException;

        private PromptUploadedNotificationTask(CallCenterService ccs, PromptValue promptValue, String fileToCleanup, String language
                , boolean isFileUsed, BiConsumer<Exception, String> onException) {
            this.ccs = ccs;
            this.promptValue = promptValue;
            this.fileToCleanup = fileToCleanup;
            this.language = language;
            this.isFileUsed = isFileUsed;
            this.onException = onException;
        }

        @Override
        public void run() {
            // Listeners are called before the old file is removed, so they see the new value while
            // the previous file still exists.
            ccs.getPromptManager().notifyPromptUploaded(promptValue);
            // A null file means the prompt was newly created, and a file still in use is kept; in
            // either case only the notification happens.
            if (fileToCleanup != null && !isFileUsed) {
                try {
                    ccs.getMediaFileService().removeFile(ccs.getPromptManager().context.fileUtilsGetNasFileUtil()
                            .getFullPath(ccs.getPromptManager().getNasId(), fileToCleanup).toString(), "Prompt has been updated, new file = " + promptValue.getFilename(language));
                    // Replication is told about the deletion only after removeFile succeeds; a
                    // failure in either call goes to onException together with the filename.
                    ccs.getFileReplicationService().getReplicationSession(ccs.getDomainLocal())
                            .onFileDeleted(fileToCleanup, ccs.getPromptManager().getNasId(), ReplicableFileType.PROMPT);
                } catch (Exception e) {
                    onException.accept(e, fileToCleanup);
                }
            }
        }
    }

    // Wraps the static calls used by the manager so that they can be
    // replaced (e.g. mocked) through the constructor.
    public static class PromptManagerContext {
        /**
         * Used in the constructor for both the TTS caching flag and the file-removal flag.
         */
        public boolean vccConfigUtilsGetBooleanValue(String propertyName, boolean defaultValue) {
            return VccConfigUtils.getBooleanValue(propertyName, defaultValue);
        }
        public PromptLocalHome promptUtilGetLocalHome(Long partitionId) {
            return PromptUtil.getLocalHome(partitionId);
        }
        public DomainHostLocal ejbUtilsGetThisDomainHost(boolean readWrite) throws FinderException, NamingException {
            return EJBUtils.getThisDomainHost(readWrite);
        }
        public NASFileUtil fileUtilsGetNasFileUtil() {
            return FileUtils.getNasFileUtil();
        }
        /**
         * Its result is stored by execute as the uploaded prompt's duration for the uploaded
         * language.
         */
        public long mediaFilesUtilsObtainAudioLength(String filename) throws IOException {
            return MediaFileUtils.obtainAudioLength(filename);
        }
    }
}
