/*
 * Resolves a static TTS prompt to an audio file for one domain, or starts making that file when
 * none exists yet. Each prompt is keyed by the MD5 hex of its speech XML. When a stored record
 * matches the XML and its file exists on NAS, getFileNameIfExists returns the file's absolute
 * path. Otherwise it returns null and starts asynchronous generation through the TTS client
 * service. When the file is created, a prompt record is stored or updated and file replication is
 * notified. A static per-domain set of prompt names guards against starting the same generation
 * twice; the name is removed again on success, failure or cancel. License allocation failures are
 * retried on a timer.
 */
package com.syratec.ivr.common.media;

import com.syratec.cc.interfaces.TtsPromptLocal;
import com.syratec.cc.interfaces.TtsPromptLocalHome;
import com.syratec.cc.interfaces.TtsPromptUtil;
import com.syratec.cc.interfaces.TtsPromptValue;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.filerepl.ReplicableFileType;
import com.syratec.inf.SecureValue;
import com.syratec.tts.interfaces.TtsClientService;
import com.syratec.tts.interfaces.TtsErrorCause;
import com.syratec.tts.interfaces.TtsException;
import com.syratec.tts.interfaces.TtsFileListener;
import com.syratec.util.FileUtils;
import com.syratec.util.StrUtils;

import java.io.File;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.jboss.logging.Logger;

/**
 * Each instance serves a single lookup-or-generate request. Its retryCount and fileName carry over
 * across timer retries because the listener and the timer task keep using the same instance.
 */
public class StaticTts {
    private final SecureValue speechXml;
    private final CallCenterService ccs;
    private final TtsPromptLocalHome ttsPromptLH;
    private final Long domainId;
    private static final Logger log = Logger.getLogger(StaticTts.class);

    /**
     * Delay in milliseconds before a retry after a license allocation failure.
     */
    public static final int RETRY_INTERVAL = 10000;
    /**
     * The check in OnFileError is retryCount++ < MAX_RETRIES, so failures with counts 0 to 9 are
     * retried and the eleventh failure is logged as final: up to 10 retries, 11 attempts in all.
     */
    public static final int MAX_RETRIES = 10;

    private int retryCount = 0;

    private String fileName;
    private String promptName;

    /**
     * This is a static lock, so the find-or-create of prompt records in savePromptValue runs one
     * at a time across all instances and domains.
     */
    private static final Object creationLock = new Object();

    /**
     * A null result does not mean failure: it means the file is not ready. Generation has then
     * been started or was already running, and a later call can find the file.
     */
    public static String getFileNameIfExists(SecureValue speechXml, CallCenterService ccs) throws TtsException {
        StaticTts staticTts = new StaticTts(speechXml, ccs);
        String fileName = staticTts.getFileIfExists();
        if(fileName == null) {
            staticTts.makePrompt();
        }
        return fileName;
    }

    private StaticTts(SecureValue speechXml, CallCenterService ccs) {
        this.speechXml = speechXml;
        this.ccs = ccs;
        // The prompt home is resolved once per instance from the service's partition. All prompt
        // lookups are scoped by the service's domain id.
        this.ttsPromptLH = TtsPromptUtil.getLocalHome(ccs.getPartitionId());
        this.domainId = ccs.getDomainId();
    }

    private String getFileIfExists() throws TtsException {
        String promptName = getPromptName();
        if (log.isDebugEnabled()) {
            log.debug("Going to find pre-created TTS prompt, name=" + promptName);
        }
        try {
            TtsPromptLocal promptLocal = ttsPromptLH.findByName(domainId, getPromptName());
            // The stored XML is compared with the current XML because two different XML texts
            // could share one hash. A mismatch is treated as missing, so no path is returned.
            if(promptLocal.getTtsXml().equals(SecureValue.extract(speechXml))) {
                String relativePath = promptLocal.getFilename();
                // The stored relative path is resolved against the NAS of the prompt manager. A
                // record whose file is gone yields null, which causes regeneration;
                // savePromptValue then rewrites that record's filename.
                File file = FileUtils.getNasFileUtil().getFullPath(ccs.getPromptManager().getNasId(), relativePath);
                if(file != null && file.exists()) {
                    return file.getAbsolutePath();
                } else {
                    return null;
                }
            } else {
                log.warn("got static prompt with same hash but different TTS xml. Looks like hash collision");
                return null;
            }
        } catch (ObjectNotFoundException e) {
            // No record with this name yet, which is the normal first-use case.
            return null;
        } catch (FinderException e) {
            throw new TtsException("Failed to find pre-created prompt", e);
        }
    }

    private void makePrompt() throws TtsException {
        try {
            // If this prompt is already being generated for the domain, the method returns without
            // making a new file path or starting a second generation.
            synchronized (currentlyInWork) {
                Collection<String> inWorkForDomain = currentlyInWork.get(domainId);
                if (inWorkForDomain != null && inWorkForDomain.contains(getPromptName())) {
                    log.warn("TTS prompt is already generating, name=" + getPromptName());
                    return;
                }
            }

            // A new .wav path is made for each generation. Timer retries reuse this same path,
            // because generateFile reads the fileName field.
            fileName = ccs.getMediaFileService().createPromptPath(ccs.getPromptManager().getUploadParams(".wav"));
            if (log.isDebugEnabled()) {
                log.debug("Filename generated for pre-created TTS file: " + fileName);
            }
            if (StrUtils.isBlank(fileName)) {
                throw new TtsException("Can't generate static TTS file - failed to create file");
            }
            generateFile(ccs.getTtsClientService());
        } catch (Exception e) {
            // Every failure, including the blank-path case just above, reaches the caller wrapped
            // in a TtsException.
            throw new TtsException("Failed to make prompt for static tts: " + speechXml, e);
        }
    }

    /**
     * <strong>WARNING:</strong><br/>
     * There is a possible collision here - it's theoretically possible to create two different TTS XML, which would have equal hashes.
     */
    public static String promptNameForSpeech(SecureValue xml) throws TtsException {
        try {
            // Hashes the bytes of the extracted XML text and returns them as a hex string.
            // StaticTtsCleaner uses this same function to rebuild the set of names it keeps, so
            // both sides must hash the XML identically.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(SecureValue.extract(xml).getBytes());
            return StrUtils.bytesToHex(md5.digest());
        } catch (Exception e) {
            throw new TtsException("Failed to hash tts xml", e);
        }
    }

    private String getPromptName() throws TtsException {
        // The name is computed once and cached, because it is used for lookups, for the in-work
        // set and for the record.
        if (promptName == null) {
            promptName = promptNameForSpeech(speechXml);
        }
        return promptName;
    }

    private void savePromptValue() {
        try {
            synchronized (creationLock) {
                File promptFile = new File(fileName);
                // The NAS index and relative path are derived from the full path made in
                // makePrompt. The relative path is what is stored in the record and sent to
                // replication.
                Long promptNasId = FileUtils.getNasFileUtil().getNASIndex(promptFile);
                String promptRelativePath = FileUtils.getNasFileUtil().getRelativePath(promptFile);

                TtsPromptLocal promptLocal = null;
                try {
                    promptLocal = ttsPromptLH.findByName(domainId, getPromptName());
                } catch (ObjectNotFoundException e) {
                    //ignore
                }
                // An existing record, for example one whose file was missing, keeps its id and
                // XML; only its filename is updated. Otherwise a new record is created with name,
                // path and XML.
                if (promptLocal != null) {
                    promptLocal.setFilename(promptRelativePath);
                } else {
                    TtsPromptValue prompt = new TtsPromptValue();
                    prompt.setName(getPromptName());
                    prompt.setFilename(promptRelativePath);
                    prompt.setTtsXml(SecureValue.extract(speechXml));
                    prompt.setId(ttsPromptLH.create(domainId, prompt).getPrimaryKey());
                }
                ccs  .getFileReplicationService()
                        .getReplicationSession(ccs.getDomainLocal())
                        .onFileUpdated(promptRelativePath, promptNasId, ReplicableFileType.PROMPT, promptFile.length());
            }
        } catch (Exception e) {
            // Errors are logged and not rethrown, because this runs inside the TTS completion
            // callback.
            log.error("Failed to create prompt value for pre-created static TTS. File name: " + fileName);
        } finally {
            // The in-work entry is cleared whatever the outcome, so a later request can start
            // generation again.
            removeCurrentlyInWork();
        }
    }

    private void generateFile(final TtsClientService ttsClientService) throws Exception {
        // The name is marked as in work before Create and Generate are called, so that concurrent
        // makePrompt calls see it. A timer retry re-adds the name here after OnFileError removed
        // it.
        synchronized (currentlyInWork) {
            Collection<String> inWorkForDomain = currentlyInWork.get(domainId);
            if (inWorkForDomain == null) {
                inWorkForDomain = new HashSet<String>();
                currentlyInWork.put(domainId, inWorkForDomain);
            }
            inWorkForDomain.add(getPromptName());
        }
        try {
            long fileId = ttsClientService.Create(ccs.getDomainId(), fileName);
            // Generate returns before the work finishes. The outcome arrives later through exactly
            // one of the listener's three callbacks.
            ttsClientService.Generate(fileId, SecureValue.extract(speechXml), new TtsFileListener() {
                @Override
                public void OnFileError(TtsErrorCause cause) {
                    // Only license allocation failures are retried. Any other cause, or a license
                    // failure after retryCount reaches MAX_RETRIES, ends generation with an error
                    // log.
                    if (cause == TtsErrorCause.FILE_ERROR_FAILED_ALLOC_LICENSE && retryCount++ < MAX_RETRIES) {
                        removeCurrentlyInWork();
                        if (log.isDebugEnabled()) {
                            log.debug("No TTS licenses. Retry count=" + retryCount + ". Going to next try");
                        }

                        try {
                            // Each retry uses its own Timer with a non-daemon thread. It runs
                            // generateFile once after RETRY_INTERVAL milliseconds.
                            Timer timer = new Timer(false);
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        generateFile(ttsClientService);
                                    } catch (Exception e) {
                                        log.error("Exception occurred when trying to restart static TTS file generating", e);
                                    }
                                }
                            }, RETRY_INTERVAL);
                        } catch (Exception e) {
                            log.error("Failed to generate file for static TTS prompt", e);
                        }
                    } else {
                        log.error("Failed to generate static TTS. TtsErrorCause=" + cause + ", retryCount=" + retryCount);
                        removeCurrentlyInWork();
                    }
                }

                @Override
                public void OnFileCreated() {
                    if (log.isDebugEnabled()) {
                        log.debug("OnFileCreated");
                    }
                    savePromptValue();
                }

                @Override
                public void OnFileCanceled() {
                    log.error("OnFileCanceled received while generating static TTS");
                    removeCurrentlyInWork();
                }
            });
        } catch (Exception e) {
            // A failure that is thrown right away, rather than reported through the listener, must
            // also clear the in-work mark before it propagates.
            removeCurrentlyInWork();
            throw  e;
        }
    }

    private void removeCurrentlyInWork() {
        try {
            synchronized (currentlyInWork) {
                Collection<String> inWorkForDomain = currentlyInWork.get(domainId);
                if (inWorkForDomain == null) {
                    // A new Exception is passed only so that the log shows the stack trace of this
                    // call.
                    log.error("Unexpected error: cannot remove from currently generated list", new Exception());
                    return;
                }
                // Removing the name leaves the domain's set in the map, even when the set is now
                // empty.
                inWorkForDomain.remove(getPromptName());
            }
        } catch (TtsException e) {
            log.error("Unexpected exception detected!", e);
        }
    }

    /**
     * Maps a domain id to the prompt names being generated. Every access synchronizes on this map,
     * and the entries are shared by all instances.
     */
    private static final Map<Long, Collection<String>> currentlyInWork = new HashMap<Long, Collection<String>>();
}
