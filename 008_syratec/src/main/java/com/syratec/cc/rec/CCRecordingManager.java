/*
 * Manages call recording for one domain: it decides whether a recording may start, tracks the
 * sessions that run, and turns finished recordings into database rows with their replication
 * targets. New recordings must pass an enabled flag and a port limit. Whole-call sessions and
 * input (voicemail-style) sessions are tracked in maps and sets that are all read and written
 * under one ReentrantLock. Sessions report back through the helper callbacks:
 * onRecordingSessionCompleted frees the port and moves a whole-call session from the active map to
 * the completed multimap, and afterRecordingSessionSubmitted drops the session from the
 * per-CDR-session index. A submitted row may then be announced to file storage, handed to the
 * export rule manager and queued for real-time FTP upload. Settings come from system properties
 * and from the domain refreshers onDomainUpdated and onDomainNasUpdated, which the constructor
 * calls before any recording can start.
 */
package com.syratec.cc.rec;

import com.syratec.cc.acd.impl.QueueTimeAudioBot;
import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.campaign.TaskInfoExtractor;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallListener;
import com.syratec.cc.interfaces.CustomerSettingsUtil;
import com.syratec.cc.interfaces.DisconnectedCallStateException;
import com.syratec.cc.interfaces.DispositionInfoImpl;
import com.syratec.cc.interfaces.MaxSimultaneousRecordingsReachedException;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.RecordingInProgressException;
import com.syratec.cc.interfaces.RecordingParams;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.spi.CCObjectsCache;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.vm.common.Selector;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.concurrent.F9ThreadUtils;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.RecordingTable;
import com.syratec.datamodel.impl.FileExportQueueTableImpl;
import com.syratec.db.DatabaseException;
import com.syratec.filerepl.FileUpdatesRegistry;
import com.syratec.filerepl.ReplicableFileType;
import com.syratec.filerepl.jmx.FileReplicationService;
import com.syratec.inf.DBInfo;
import com.syratec.inf.MediaFileUtils;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.FTNotification;
import com.syratec.inf.fileTransfer.common.FilesExchangeAccessor;
import com.syratec.inf.fileTransfer.database.requestQueue.FileRequestUtil;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.inf.interfaces.FtpLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.storage.FileStorageClient;
import com.syratec.storage.interfaces.FileStorage;
import com.syratec.telecom.RecordParams;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FileUtils;
import com.syratec.util.NASFile;
import com.syratec.util.VccConfigUtils;
import com.syratec.util.WavFileOps;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import javax.ejb.FinderException;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class responsible for managing call recording sessions.
 *
 * Note: one instance of the class is used for one domain only
 */
public class CCRecordingManager implements RecordingManager, RecordingSessionHelper, CallListener {
    /**
     * Minimum recording length in milliseconds, fixed once when the class loads by the static
     * block below and never lower than 1000.
     */
    public static final int MIN_RECORDING_LENGTH;
    static {
        int minRecordingLength = Integer.getInteger("five9.recordings.minLength", 1000);
        // Values under the floor are raised, so a property of 500 gives 1000, while a property of
        // 3000 is kept as it is.
        if (minRecordingLength < 1000) {
            minRecordingLength = 1000;
        }
        MIN_RECORDING_LENGTH = minRecordingLength; // 1000 ms minimum
    }

    /**
     * Always 200 ms above the minimum length: 1200 with the default, or 3200 when the length
     * property is 3000.
     */
    public static final int MIN_RECORDING_TIME = MIN_RECORDING_LENGTH + 200; // 1200 ms minimum

    /**
     * False unless the system property is set to true; within this class it is only printed by
     * showStatus.
     */
    static final boolean CHECK_RECORDING_SIZE = Boolean.getBoolean("five9.recordings.checkRecordingSize");
    /**
     * Maximum voicemail length in milliseconds: 5 * 60 * 1000 = 300000 unless the system property
     * overrides it. recordVoicemail passes it as maxTime.
     */
    private static final int VOICEMAIL_MAX_DURATION = Integer.getInteger("five9.voicemail.maxLength",
            5 * 60 * 1000);
    
    /**
     * When true, submitRecording fills in missing primary and backup NAS keys itself and reports
     * the new file to the replication registry after the insert, instead of asking the registry
     * for a destination NAS list.
     */
    public static final boolean disableFileReplicationPerTenant =
        Boolean.getBoolean("com.syratec.cc.rec.CCRecordingManager.disableFileReplicationPerTenant");

    public static final String WAIT_VOICEMAIL_REPLICATION_FOR_FDM_TIMEOUT_PROPERTY
        = "com.syratec.cc.rec.CCRecordingManager.waitVoicemailReplicationForFDMTimeout";
    public static final long WAIT_VOICEMAIL_REPLICATION_FOR_FDM_TIMEOUT_DEFAULT = 5000L;
    /**
     * A system property wins over the configured value, and the configured value falls back to
     * 5000 ms. Zero or a negative value turns off the wait in waitVoicemailReplicationForFDM.
     */
    public static final long waitVoicemailReplicationForFDMTimeout =
        Long.getLong(WAIT_VOICEMAIL_REPLICATION_FOR_FDM_TIMEOUT_PROPERTY,
            VccConfigUtils.getLongValue(WAIT_VOICEMAIL_REPLICATION_FOR_FDM_TIMEOUT_PROPERTY, WAIT_VOICEMAIL_REPLICATION_FOR_FDM_TIMEOUT_DEFAULT));

    public static final String RECORDING_COMPLETION_WAIT_TIMEOUT_PROPERTY
        = "com.syratec.cc.rec.CCRecordingManager.recordingCompletionWaitTimeout";
    public static final long RECORDING_COMPLETION_WAIT_TIMEOUT_DEFAULT = 120000L; // 2 minutes 
    /**
     * Same lookup order as above with a 120000 ms default. Used as the wait bound in
     * recordInputSync and, once per session, in awaitCompletion.
     */
    public static final long RECORDING_COMPLETION_WAIT_TIMEOUT =
        Long.getLong(RECORDING_COMPLETION_WAIT_TIMEOUT_PROPERTY,
            VccConfigUtils.getLongValue(RECORDING_COMPLETION_WAIT_TIMEOUT_PROPERTY, RECORDING_COMPLETION_WAIT_TIMEOUT_DEFAULT));

    /**
     * isEnhancedRecordingsExport returns false when this is null, so enhanced export is simply off
     * without a service.
     */
    private final CallCenterService ccs; // can be null

    /**
     * Indicates if is run on primary or backup CC
     */
    private final boolean primary;

    /**
     * Map which stores currently active total recording sessions
     */
    private final Map<String, TotalRecordingSession> activeTotalRecordingSessions;

    /**
     * Map which stores currently completed total recording sessions
     */
    private final LinkedListMultimap<String, TotalRecordingSession> completedTotalRecordingSessions;

    /**
     * Map which stores currently active recordings sessions by CDRSession's UUID,
     * the callSessionIDs are here obtained from call objects.
     */
    private final LinkedListMultimap<String, RecordingSession> recordingSessionsByCDRSessionUUID;

    /**
     * Recording sessions for which permission to use recording port acquired
     */
    private final Set<RecordingSession> acquiredRecordingPorts;

    /**
     * The call manager object which is used to get call objects by callSessionID
     */
    private final CallManagerImpl callManager;

    /**
     * The campaign controller
     */
    private final CCCampaignController campaignController;

    /**
     * The object cache
     */
    private final CCObjectsCache objectCache;

    /**
     * Customer info
     */
    private final CustomerInfo customerInfo;
    /**
     * Source of the domain id, the master and backup FTP entries and the recording NAS entries
     * read by the constructor and onDomainNasUpdated.
     */
    private final DomainLocal domainLocal;

    /**
     * Executor used to submit recording sessions for processing
     */
    private final ExecutorService executor;

    /**
     * Log
     */
    private final Logger log;

    /**
     * Domain identifier
     */
    private final Long domainId;

    /**
     * Interface to perform recording records operations in database
     */
    private final RecordingTable recordingTable;

    /**
     * Replication session taken from the file replication service in the constructor.
     * submitRecording either reports a new file to it or asks it for the destination NASes of a
     * file.
     */
    private final FileUpdatesRegistry fileUpdatesRegistry;

    /**
     * Lock to synchronize access to the object state
     */
    private final Lock lock;

    /**
     * Boolean flag which is true if recordings are enabled
     */
    private volatile boolean enabled;

    /**
     * Maximum number of simultaneous recordings
     */
    private final AtomicInteger maxRecordingPorts;

    /**
     * Codec for writing voicemail recordings
     */
    private volatile RecordParams.RecordCodecType voicemailCodec;

    /**
     * Built through the context and initialised with the shared executor in the constructor;
     * shutdown stops it before the executor.
     */
    private final FilesExchangeAccessor filesExchangeAccessor;

    /**
     * Realtime FTP address for recordings uploading
     */
    private volatile FtpLocal ftpLocal;

    /**
     * Realtime FTP credentials
     */
    private volatile FTCredentials domainCredentials;

    /**
     * Identifier of main CC's NAS
     */
    private volatile Long primaryNasId = null;

    /**
     * Identifier of backup CC's NAS
     */
    private volatile Long backupNasId = null;
    
    /**
     * Identifier of this CC's NAS
     */
    private volatile Long nasId = null;

    /**
     * Set once in the constructor from the file storage client; while false, onRecordingSubmitted
     * never contacts file storage.
     */
    boolean isFileStorageEnabled = false;

    /**
     * Prefix of the logger name and of the header line written by toString and showStatus.
     */
    private final String loggerPrefix;
    
    /**
     * Receives submitted rows when enhanced export is on, has its per-session values purged by the
     * cleanup method, and is passed to each FileExportRuleProcessor task.
     */
    private final FileExportRuleManager fileExportRuleManager;

    /**
     * Indirection for outside calls (FTP notices, file storage, flag tests, WAV edits); the
     * protected constructor accepts a subclass that overrides any of them.
     */
    private final RecordingManagerContext recordingManagerContext;

    /**
     * Constructor.
     *
     * @param executor Executor used to submit recording sessions for processing
     */
    public CCRecordingManager(CallCenterService ccs,
            DomainLocal domainLocal,
            boolean primary,
            CustomerInfo customerInfo,
            ExecutorService executor,
            RecordingTable recordingTable,
            CallManagerImpl callManager,
            CCCampaignController campaignController,
            ExtentsLocal extents,
            CCObjectsCache objectCache,
            FileReplicationService fileReplicationService,
            String loggerPrefix) {
        // Delegates to the full constructor with a default RecordingManagerContext.
        this(ccs, domainLocal, primary, customerInfo,
            executor,
            recordingTable, callManager,
            campaignController, extents,
            objectCache, fileReplicationService,
            loggerPrefix,
            new RecordingManagerContext());
    }

    protected CCRecordingManager(CallCenterService ccs,
                              DomainLocal domainLocal,
                              boolean primary,
                              CustomerInfo customerInfo,
                              ExecutorService executor,
                              RecordingTable recordingTable,
                              CallManagerImpl callManager,
                              CCCampaignController campaignController,
                              ExtentsLocal extents,
                              CCObjectsCache objectCache,
                              FileReplicationService fileReplicationService,
                              String loggerPrefix,
                              RecordingManagerContext recordingManagerContext) {
        this.recordingManagerContext = recordingManagerContext;
        this.ccs = ccs;
        this.domainLocal = domainLocal;
        this.primary = primary;
        this.customerInfo = customerInfo;
        this.objectCache = objectCache;
        this.executor = executor;
        this.recordingTable = recordingTable;
        this.callManager = callManager;
        this.campaignController = campaignController;
        this.loggerPrefix = loggerPrefix;
        // Cached once; it keys the replication, file storage, file exchange and media file calls
        // made later.
        domainId = domainLocal.getId();

        // A primary instance uses the domain's master FTP entry and a backup instance its backup
        // entry. An entry without a host counts as absent, so ftpLocal stays null and
        // getFtpHostName returns null.
        if (primary) {
            FtpLocal ftpMaster = domainLocal.getFtpMaster();
            this.ftpLocal = (null != ftpMaster && null != ftpMaster.getHost()) ? ftpMaster : null;
        } else {
            FtpLocal ftpBackup = domainLocal.getFtpBackup();
            this.ftpLocal = (null != ftpBackup && null != ftpBackup.getHost()) ? ftpBackup : null;
        }

        // The logger must exist before the settings lookup below, because that lookup's catch
        // block logs through it.
        log = LoggerFactory.getLogger(loggerPrefix + '.' + getClass().getSimpleName());

        // Reads the recording FTP credentials from the customer settings. Any Throwable, Errors
        // included, is logged and replaced by an FTCredentials built from three nulls, so
        // construction goes on without domain credentials.
        try {
            domainCredentials = CustomerSettingsUtil
                .getCustomerSettingsLocalHome(customerInfo.getPartitionId())
                .findByDomainId(customerInfo.getDomainId())
                .getRecordingsCredentials();
        } catch (Throwable e) {
            log.warn("failed to read the domain recordings settings for customer " + customerInfo, e);
            domainCredentials = new FTCredentials(null, null, null);
        }

        // The collections created below are not synchronised themselves; every read and write of
        // them in this class happens while holding this lock.
        lock = new ReentrantLock();
        activeTotalRecordingSessions = Maps.newHashMap();
        completedTotalRecordingSessions = LinkedListMultimap.create();
        recordingSessionsByCDRSessionUUID = LinkedListMultimap.create();
        acquiredRecordingPorts = new HashSet<>();
        maxRecordingPorts = new AtomicInteger(0); // actual value to be set in onDomainUpdated)
        // The refreshers run here so the enabled flag, port limit, voicemail codec and NAS ids are
        // set before the first start. They are public, so the same code refreshes these values
        // when called again later.
        onDomainUpdated(extents);
        onDomainNasUpdated();

        // Replication must be set up before submitRecording can use fileUpdatesRegistry.
        this.fileUpdatesRegistry = fileReplicationService.getReplicationSession(domainLocal);
        fileReplicationService.updateReplicationsForDomain(domainId);

        // The accessor is given the same executor that runs uploads and deletes.
        filesExchangeAccessor = recordingManagerContext.createFilesExchangeAccessor(domainId, loggerPrefix);
        filesExchangeAccessor.init(executor);
        isFileStorageEnabled = FileStorageClient.isEnabledForDomain(domainId);
        // The export rule manager needs both the recording table and a file export queue table for
        // the customer's partition before it is used.
        fileExportRuleManager = recordingManagerContext.createFileExportRuleManager(customerInfo.getPartitionId(), domainId, objectCache);
        fileExportRuleManager.setRecordingTable(recordingTable);
        fileExportRuleManager.setFileExportQueueTable(
                recordingManagerContext.createFileExportQueueTableImpl(customerInfo.getPartitionId(), customerInfo.getDBInfo()));
    }

    public CCObjectsCache getObjectCache() {
        return objectCache;
    }

    public FileExportRuleManager getFileExportRuleManager() {
        return fileExportRuleManager;
    }

    /**
     * Recomputes settings from the domain extents. The port limit is a fifth of the agent count
     * rounded up plus the additional recordings: 23 agents and 2 extra give ceil(4.6) + 2 = 7,
     * while 0 agents and 0 extra give 0, and then every start fails with
     * MaxSimultaneousRecordingsReachedException. Ports already held are not released when the
     * limit drops.
     */
    public void onDomainUpdated(ExtentsLocal extents) {
        // Bit 17 of the flags sets the enabled flag; bit 27 selects RECORD_PLAY_CODEC over
        // RECORD_CODEC for voicemail.
        enabled = recordingManagerContext.flagUtilIsSet(extents.getFlags(), 17)?
                true:false;
        maxRecordingPorts.set(
                (int) Math.ceil(0.2 * extents.getNumAgents()) + extents.getAdditionalRecordings());
        voicemailCodec = recordingManagerContext.flagUtilIsSet(extents.getFlags(), 27)?
                RecordParams.RecordCodecType.RECORD_PLAY_CODEC: RecordParams.RecordCodecType.RECORD_CODEC;
        log.debug("onDomainUpdated: enabled={}, maxRecordingPorts={}, voicemailCodec={}",
            enabled, maxRecordingPorts, voicemailCodec);
    }
    
    /**
     * This instance's nasId is the primary recording NAS on a primary CC and the backup data
     * center one otherwise, with NASFile.defaultNas used when that entry is missing.
     */
    public void onDomainNasUpdated() {
        try {
            primaryNasId = getNasId(domainLocal.getRecordingsNas());
            backupNasId = getNasId(domainLocal.getBackupDataCenterRecordingsNas());
            this.nasId = primary ? primaryNasId : backupNasId;
            if (this.nasId == null) {
                this.nasId = NASFile.defaultNas;
            }
        } catch (Exception e) {
            // On failure a nasId set by an earlier call is kept; only when none was ever set does
            // it fall back to the default. primaryNasId keeps whatever was assigned before the
            // exception.
            log.error("failed to initialize recording NAS", e);
            if (this.nasId == null) { // otherwise keep old this.nasId
                this.nasId = NASFile.defaultNas;
            }
        }
        log.info("onDomainNasUpdated: nasId={}, primaryNasId={}, backupNasId={}",
            nasId, primaryNasId, backupNasId);
    }

    /**
     * Stops the file exchange accessor first, then the shared executor. ExecutorService.shutdown
     * does not wait, so upload and delete tasks already submitted may still run.
     */
    public void shutdown() {
        filesExchangeAccessor.shutdown();
        executor.shutdown();
        log.info("shutdown");
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public String getFtpHostName() {
        // Reads the volatile field once into a local so the null checks and getHost all see the
        // same object.
        FtpLocal ftpLocal = this.ftpLocal;
        if (ftpLocal != null) {
            HostLocal ftpHostLocal = ftpLocal.getHost();
            if (ftpHostLocal != null) {
                return ftpHostLocal.getName();
            }
        }
        return null;
    }

    public void setFtp(FtpLocal ftpLocal) {
        // Replaces the FTP entry chosen in the constructor; the field is volatile, so
        // getFtpHostName sees the new entry at once.
        this.ftpLocal = ftpLocal;
    }

    public FTCredentials getDomainCredentials() {
        return domainCredentials;
    }

    public void setDomainCredentials(FTCredentials domainCredentials) {
        // Replaces the domain credentials that queueRecordingForUpload falls back to when a
        // campaign has none.
        this.domainCredentials = domainCredentials;
    }

    @Override
    public int getMaxRecordings() {
        return maxRecordingPorts.get();
    }

    @Override
    public int getActiveRecordings() {
        // Counts every held port, from whole-call and input sessions alike.
        return getAcquiredRecordingPorts();
    }

    @Override
    public void startRecordingCall(String callSessionId, boolean isManual) throws Exception {
        // An unknown session id raises a plain Exception; a known call is recorded with an empty
        // name, no IVR module and no segment merging.
        Call call = callManager.getCallByID(callSessionId);
        if (call == null) {
            log.warn("Call is not found: callSessionId=" + callSessionId);
            throw new Exception("Cannot find the call.");
        }
        startRecordingCall(call, "", null, false, isManual);
    }

    @Override
    public void startRecordingCall(Call call, String recordingName, Long ivrModuleId, boolean mergeSegments)
        throws MaxSimultaneousRecordingsReachedException, RecordingInProgressException {
        // Same as the five-argument form with isManual false.
        startRecordingCall(call, recordingName, ivrModuleId, mergeSegments, false);
    }

    @Override
    public void startRecordingCall(Call call, String recordingName, Long ivrModuleId, boolean mergeSegments, boolean isManual)
        throws MaxSimultaneousRecordingsReachedException, RecordingInProgressException {
        String callSessionId = call.getCallSessionID();
        log.debug("startRecordingCall: callSessionId=" + callSessionId);

        // The session is built first so checkStartRecording can register the very object that will
        // record.
        TotalRecordingSession recordingSession = new TotalRecordingSession(call,
            recordingName,
            ivrModuleId,
            mergeSegments,
            this, isManual);

        // Registers this manager before the start attempt so onDisconnected can later wait for the
        // recording and drop the completed sessions of this call.
        call.addCallListener(this);

        // Runtime failures are logged and rethrown; the checked exceptions pass through without
        // being logged here.
        try {
            checkStartRecording(recordingSession, callSessionId);
        } catch (RuntimeException e) {
            log.error("Failed to start call recording: callSessionId=" + callSessionId, e);
            throw e;
        }
        log.debug("End of startRecordingCall");
    }

    @Override
    public void stopRecordingCall(String callSessionId) {
        log.debug("stopRecordingCall: callSessionId=" + callSessionId);

        TotalRecordingSession recordingSession;
        // Moves the session from the active map to the completed multimap under the lock, so
        // onRecordingSessionCompleted later finds the active entry gone and skips the move.
        lock.lock();
        try {
            recordingSession = activeTotalRecordingSessions.remove(callSessionId);
            if (recordingSession != null) {
                completedTotalRecordingSessions.put(callSessionId, recordingSession);
            }
        } finally {
            lock.unlock();
        }

        if (recordingSession != null) {
            // stop is called after the lock is released, so the session's own work is not done
            // while this manager's lock is held. An unknown id only logs a warning.
            recordingSession.stop();
        } else {
            log.warn("There is no recording in progress: callSessionId=" + callSessionId);
        }
    }

    /**
     * Blocking invocation which will start proper recording session implementation
     * and blocks until its completion.
     * 
     * @param call - call used for recording
     * @param recParams - recording parameters
     * @return recording result obtained from recording session.
     * @throws MaxSimultaneousRecordingsReachedException
     */
    @Override
    public RecordingResult recordInputSync(@NonNull final Call call, @NonNull RecordingParams recParams)
            throws MaxSimultaneousRecordingsReachedException {

        // The consumer ignores the result; this method reads it from the session after waiting.
        InputRecordingSession voicemailSession = startInputRecordingSession(call, recParams, res -> {});
        long waitTimeout = RECORDING_COMPLETION_WAIT_TIMEOUT;
        // QCB voicemail waits for the bound defined by QueueTimeAudioBot instead of the 2-minute
        // default.
        if (recParams.getRecordingType() == RecordingType.QCB_VOICEMAIL) {
            waitTimeout = QueueTimeAudioBot.CALLER_NAME_RECORDING_WAIT_TIMEOUT;
        }
        log.debug("recordInputSync: waitTImeout={} callSessionId={}",
                waitTimeout,
                call.getCallSessionID());
        // The wait is bounded, and the result is read once it returns.
        voicemailSession.waitForCompletionOrStop(waitTimeout);
        log.debug("recordInputSync: waiting completed callSessionId={}", call.getCallSessionID());
        return voicemailSession.getResult();
    }

    /**
     * Shared by the sync and async paths: checks the enabled flag and the port count, builds a
     * session whose completion hook passes its result to resultConsumer, takes a port, starts it
     * and indexes it by CDR session UUID so queueRecordingsForUpload, awaitCompletion and the
     * cleanup can find it.
     */
    private InputRecordingSession startInputRecordingSession(@NonNull final Call call,
        @NonNull RecordingParams recParams,
        @NonNull Consumer<RecordingResult> resultConsumer) throws MaxSimultaneousRecordingsReachedException {
        String callSessionId = call.getCallSessionID();

        // A disabled feature raises the same MaxSimultaneousRecordingsReachedException as a full
        // pool, so callers cannot tell the two apart.
        if (!enabled) {
            log.debug("Can write the voicemail: Recording feature disabled: callSessionId={}", callSessionId);
            throw new MaxSimultaneousRecordingsReachedException();
        }

        // This count takes and releases the lock on its own and only fails fast;
        // acquireRecordingPort repeats both checks within one lock hold before adding the session.
        int portsAcquired = getAcquiredRecordingPorts();

        if (portsAcquired >= maxRecordingPorts.get()) {
            log.warn("No more ports available: callSessionId={}, portsAcquired={}", callSessionId, portsAcquired);
            throw new MaxSimultaneousRecordingsReachedException();
        }
        
        log.debug("recordInput: callSessionId=" + callSessionId +  ", recordParams=" + recParams);

        InputRecordingSession voicemailSession =
                new InputRecordingSession(call, recParams, this) {
                    // implement abstract method
                    @Override protected void onRecordingCompleted() {
                        resultConsumer.accept(getResult());
                    }
                };

        // A runtime failure in acquisition or start releases the port (only a debug line if it was
        // never taken) and rethrows; MaxSimultaneousRecordingsReachedException from
        // acquireRecordingPort propagates without the release.
        try {
            acquireRecordingPort(voicemailSession);
            voicemailSession.start();
        } catch (RuntimeException e) {
            releaseRecordingPort(voicemailSession);
            log.error("Input recording failed: callSessionId=" + callSessionId, e);
            throw e;
        }

        // The index entry is made only after a successful start, so a failed start leaves nothing
        // to clean up here.
        lock.lock();
        try {
            // note: voicemailSession.getCall() must be the same object
            // as "call" argument, but it may be different
            recordingSessionsByCDRSessionUUID.put(voicemailSession.getCall().getCDRSession().getUUID(), voicemailSession);
        } finally {
            lock.unlock();
        }

        return voicemailSession;
    }

    /**
     * Non-blocking record input. Returns CompletableFuture to which completion handler must be attached
     * @param call The call for which input should be recorded
     * @return CompletableFuture holding RecordingResult
     * @throws MaxSimultaneousRecordingsReachedException
     */
    @Override
    public CompletableFuture<RecordingResult> recordInputAsync(
            Call call,
            RecordingParams recParams) throws MaxSimultaneousRecordingsReachedException {
        // The future is completed from the session's onRecordingCompleted hook. If the start
        // throws, the exception reaches the caller directly and no future is returned.
        CompletableFuture<RecordingResult> resultFuture = new CompletableFuture<>();
        log.debug("recordInputAsync: waitForCompletion callSessionId={}", call.getCallSessionID());
        // The session object is dropped; the future is the caller's only handle on the result.
        startInputRecordingSession(call, recParams, resultFuture::complete);
        return resultFuture;
    }

    /**
     * Records an incoming voicemail
     *
     * @param call The incoming voicemail object
     * @deprecated use recordInputSync instead
     * @return recording result
     */
    @Deprecated
    public RecordingResult recordVoicemail(Call call) {
        // Unlike startInputRecordingSession, this path makes no enabled check, takes no recording
        // port and waits with no timeout.
        String callSessionId = call.getCallSessionID();


        // The session stops after a silence limit of 10000, after VOICEMAIL_MAX_DURATION or on
        // '#', with the digit buffer cleared and DTMF suppressed. The base name is the CDR session
        // id, and the codec follows the flag read in onDomainUpdated.
        RecordingParams recordParams =
            RecordingParams
                .builder()
                .maxDigits(-1)
                .maxSilence(10000)
                .maxTime(VOICEMAIL_MAX_DURATION)
                .termDigits(String.valueOf('#'))
                .clearDigitBuffer(true)
                .ivrModuleId(null)
                .recordingName("Main recording")
                .baseName(String.valueOf(call.getCDRSession().getId()))
                .suppressDtmf(true)
                .recordingType(RecordingType.VOICEMAIL_BODY)
                .recordCodecType(voicemailCodec)
                .build();

        log.debug("recordVoicemail: callSessionId={}, recordParams={}", callSessionId, recordParams);

        InputRecordingSession voicemailSession = new InputRecordingSession(call, recordParams, this);

        voicemailSession.start();

        // Indexed by CDR session UUID like the other input sessions, so upload queuing and
        // awaitCompletion see it.
        lock.lock();
        try {
            // note: voicemailSession.getCall() must be the same object
            // as "call" argument, but it may be different
            recordingSessionsByCDRSessionUUID.put(voicemailSession.getCall().getCDRSession().getUUID(), voicemailSession);
        } finally {
            lock.unlock();
        }

        // Blocks until the session completes; there is no bound on this wait.
        voicemailSession.waitForCompletion();

        return voicemailSession.getResult();
    }

    /**
     * Removes call recording from the database
     */
    @Override
    public void removeCallRecording(long recordingId) throws DatabaseException, RecordingNotFoundException {
        log.debug("removeCallRecording: recordingId=" + recordingId);
        // Only marks the row deleted through the recording table; this method does not touch the
        // media file.
        recordingTable.markDeleted(recordingId);
    }

    /**
     * Removes all recordings related to user, for removed agent
     */
    public void onUserRemoved(long userId) {
        log.debug("onUserRemoved: userId=" + userId);
        try {
            // Database errors are logged and not rethrown.
            recordingTable.markAllDeleted(userId);
        } catch (DatabaseException e) {
            log.error("Failed to mark user call recordings deleted: userId=" + userId, e);
        }
    }

    /**
     * Cleanup dangling incomplete recording sessions in case if corresponding recordings were
     * not submitted for some reason.
     * 
     * @param ts - the current system time in ms
     * @param maxCallDurationMs - the maximum duration of completed recording session time to live,
     *                            in milliseconds
     */
    public void recordingSessionsByCDRSessionUUIDCleanup(long ts, long maxCallDurationMs) {
        // Drops the whole list of sessions under a CDR session UUID when its first session's call
        // was created more than maxCallDurationMs before ts. For example ts 10000000, max 3600000
        // and create time 6000000 give 9600000 < 10000000, so the entry goes.
        lock.lock();
        try {
            // Removing through the asMap values view removes the key with all its sessions at
            // once; only the first session's create time is compared.
            recordingSessionsByCDRSessionUUID.asMap().values().removeIf(c -> c.iterator().next().getCall().getCreateTime() + maxCallDurationMs < ts);
        } finally {
            lock.unlock();
        }
    
        // The same cutoff is applied to the export rule manager's per-session values.
        fileExportRuleManager.recordingValueBySessionCleanup(ts,maxCallDurationMs);
    }

    /**
     * Get disposition ftp credentials.
     *
     * @param pdDispositionFullValue disposition to find credentials for.
     * @return ftp credentials accoding disposition was set in task or disposition settings,
     *          or null if full value contains bad disposition info
     */
    protected FTCredentials getDispositionCredentials(PDDispositionFullValue pdDispositionFullValue) {
        // A null disposition gives null credentials.
        if (pdDispositionFullValue == null) {
            return null;
        }

        FTCredentials credentials = pdDispositionFullValue.getFtCredentials();
        // Credentials with no id trigger a fresh lookup of the stored disposition by its id; a
        // disposition without an id, or a FinderException, gives null. Null credentials and
        // credentials with an id are returned as they came.
        if (credentials != null && credentials.getId() == null) {
            if (pdDispositionFullValue.getId() == null) {
                return null;
            }
            try {
                return CustomerLocalHomes.getPDDispositionHome(customerInfo.getPartitionId())
                    .findById(customerInfo.getPartitionId(), pdDispositionFullValue.getId())
                    .getPDDispositionFullValue()
                    .getFtCredentials();
            } catch (FinderException e) {
                log.error("Error getDispositionCredentials(" + pdDispositionFullValue + ")", e);
                return null;
            }
        }
        return credentials;
    }

    /**
     * Inserts an upload queue entries for all session recordings according
     * to real-time FTP credentials specified in disposition settings or in the task itself.
     * @param sessionId ID of store call session.
     * @param cdrSessionUUID The unique ID of corresponding CDRSession
     * @param pdDispositionFullValue disposition which contains real-time FTP settings.
     */
    public void queueRecordingsForUpload(long sessionId, String cdrSessionUUID, PDDispositionFullValue pdDispositionFullValue) {
        // Resolves the credentials first and passes the result, possibly null, to the overload's
        // credential check.
        queueRecordingsForUpload(sessionId, cdrSessionUUID, getDispositionCredentials(pdDispositionFullValue));
    }

    /**
     * Skips work when the credentials are empty. Otherwise a task on the executor snapshots the
     * sessions of the CDR session, waits for each to write its table row, polls until all report
     * submitted, then reads every row of the stored session and queues them with these
     * credentials, so the caller does not block.
     */
    protected void queueRecordingsForUpload(final long sessionId, final String cdrSessionUUID, final FTCredentials credentials) {
        if (!FTUtil.isCredentialNonEmpty(credentials)) {
            log.info("scheduleRecordingUploading: the credentials for recording isn't valid - skip");
            return;
        }
        final Logger logf = log;
        executor.submit(
                new Runnable() {
                    @Override
                    public void run() {
                        log.debug("queueRecordingsForUpload(" + sessionId + ", " + cdrSessionUUID + ", ...) going to waitForTableUpdate");
                        final List<RecordingSession> recSessionsToWait;
                        CCRecordingManager.this.lock.lock();
                        try {
                            // get() on a LinkedListMultimap returns a live view, so it is copied
                            // here. Sessions may be removed from the map by
                            // afterRecordingSessionSubmitted while this loop runs.
                            recSessionsToWait = new ArrayList<>(recordingSessionsByCDRSessionUUID.get(cdrSessionUUID));
                        } finally {
                            CCRecordingManager.this.lock.unlock();
                        }
                        // waitForTableUpdate runs outside the lock, so sessions can finish and
                        // call back into this manager while this task waits.
                        for (RecordingSession recSession : recSessionsToWait) {
                            log.debug("queueRecordingsForUpload(" + sessionId + ", " + cdrSessionUUID + ", ...)  going to wait while recording saves into database, callSessionID=" + recSession.getCall().getCallSessionID());
                            recSession.waitForTableUpdate();
                        }
                        final int n = recSessionsToWait.size();
                        int nSubmitted = 0;
                        // FILE_RECOVERY_TIMEOUT is 180 and each round sleeps 1000 ms, so there are
                        // at most 181 checks, about three minutes. The loop stops early once every
                        // snapshotted session is submitted, for example 2 of 2, and the first
                        // shortfall is logged once, on round 0.
                        final long RECOVERY_WAIT = FILE_RECOVERY_TIMEOUT;
                        final long POLL_INTERVAL = 1000;
                        try {
                            for (int i = 0; i <= RECOVERY_WAIT; i++) {
                                nSubmitted = 0;
                                for (RecordingSession recSession : recSessionsToWait) {
                                    if (recSession.isSubmitted()) {
                                        ++nSubmitted;
                                    }
                                }
                                if (nSubmitted == n) {
                                    break;
                                }
                                if (i == 0) {
                                    log.debug("Not all associated with the session("
                                        + sessionId
                                        + ") recordings are saved in database yet ("
                                        + nSubmitted
                                        + "/"
                                        + n
                                        + "). Waiting up to "
                                        + RECOVERY_WAIT
                                        + " sec");
                                }
                                Thread.sleep(POLL_INTERVAL);
                            }
                        } catch (InterruptedException e) {
                            //do nothing
                        }
                        // Reached after all sessions submit, after the last round, or after an
                        // interrupt ends the polling; a shortfall is only logged, and rows that
                        // already exist are still queued.
                        if (nSubmitted != n) {
                            log.warn("queueRecordingsForUpload(" + sessionId + ", " + cdrSessionUUID + ", ...) " +
                                "Not all associated recordings are saved in database (" +
                                nSubmitted + "/" + n + ") within specified timeout.");
                        }
                        log.debug("queueRecordingsForUpload(" + sessionId + ", " + cdrSessionUUID + ", ...) waitForTableUpdate completed");

                        // Reads every row whose session_fk is the stored session id; an empty
                        // result ends the task with a warning and nothing queued.
                        Collection<RecordingValue> recordings =
                            recordingTable.fetch("session_fk=" + sessionId, 0);
                        if (recordings.isEmpty()) {
                            logf.warn("There is no recording to associate with this session(" + sessionId + ")");
                            return;
                        }
                        FileRequestUtil.queueRecordingsForUpload(recordings, credentials, customerInfo);
                    }
                }
        );
    }


    /**
     * Return list of recordings associated with the specified agent, contact point or domain
     *
     * @param address audio source address
     * @param hideUploaded if true hides recordings that already uploaded
     */
    @Override
    public List<RecordingValue> getCallRecordings(Address address,
            Selector<RecordingField> selector,
            boolean hideUploaded,
            Set<Long> skillFilter)
            throws DatabaseException {

        log.debug("getCallRecordings: address=" + address + ", selector=" + selector + ", hideUploaded=" + hideUploaded);

        // Lists only RECORDING and INTERNAL_CALL_RECORDING rows. With hideUploaded the status set
        // is just WAITING_FOR_UPLOAD; otherwise null is passed for the status set.
        List<RecordingValue> result =
            recordingTable.find(address,
                EnumSet.of(RecordingType.RECORDING, RecordingType.INTERNAL_CALL_RECORDING),
                hideUploaded ? EnumSet.of(RecordingStatus.WAITING_FOR_UPLOAD) : null,
                selector,
                skillFilter);

        log.debug("Call recordings selected: address=" + address + ", count=" + result.size());
        return result;
    }

    /**
     * Returns count of call recordings for specified domain, hideUploaded
     */
    @Override
    public long getCallRecordingCount(Address address,
            boolean hideUploaded,
            Set<Long> skillFilter) throws DatabaseException {
        log.debug("getCallRecordingCount: address=" + address + ", hideUploaded=" + hideUploaded);

        // Uses the same type and status filters as getCallRecordings, so the count matches the
        // list for the same arguments.
        long count = recordingTable.count(address, 
            EnumSet.of(RecordingType.RECORDING, RecordingType.INTERNAL_CALL_RECORDING),
            hideUploaded ? EnumSet.of(RecordingStatus.WAITING_FOR_UPLOAD) : null,
            skillFilter);

        log.debug("Recording count obtained: address=" + address + ", Count=" + count);
        return count;
    }

    /**
     * Obtain the media file length.
     *
     * @param filename The name of the file to get the length
     * @return The length of the media file in ms
     * @throws IOException Error obtaining the information about local file
     */
    @Override
    public long getMediaFileLength(String filename) throws IOException {
        return MediaFileUtils.obtainAudioLength(filename);
    }

    /**
     * Cuts the final 0.25 seconds out of a recording if it contains a final DTMF.
     * 
     * NB. The recording object will be changed by this operation
     * 
     * @param recording the recording from which DTMF is to be cut out
     * @return true if recording was cut
     */
    @Override
    public boolean cutDTMF(RecordingValue recording) {
        log.debug("cutDTMF() " + recording);
        // Works on the local NAS copy when that file exists; otherwise the domain's file storage
        // service is asked to cut. A successful cut lowers the stored length by 250 ms, for
        // example 4000 to 3750, changing only this RecordingValue in memory.
        File file = recordingManagerContext.getNasFile(recording).getFile();
        if (file.exists()) {
            try {
                // Only a RECOVERABLE result counts as a cut; any other quality returns false and
                // leaves the length as it was.
                if (recordingManagerContext.callWavFileOpsCutDTMF(file) == WavFileOps.WavChunksQuality.RECOVERABLE) {
                    recording.setLength(recording.getLength() - 250);
                    return true;
                }
                return false;
            } catch (FileNotFoundException e) {
                log.error(recording + " error cutting DTMF from recording", e);
                return false;
            }
        }
        // Reached only when no local file exists. A missing storage service, a false reply, or any
        // remote or runtime error gives false.
        FileStorage fileStorage = recordingManagerContext.getFileStorage(domainId);
        try {
            if (fileStorage == null || !fileStorage.cutDTMF(domainId, recording.getLocalNasFk(), recording.getFilename())) {
                return false;
            }
        } catch (RemoteException re) {
            log.error(recording + " RemoteException in cutDTMF", re);
            return false;
        } catch (RuntimeException re) {
            log.error(recording + " RemoteException in cutDTMF", re);
            return false;
        }
        recording.setLength(recording.getLength() - 250);
        return true;
    }

    /**
     * Hook method called by session instance when recording session is submitted.
     */
    @Override
    public void afterRecordingSessionSubmitted(RecordingSession recordingSession) {
        // Removes only this session's entry under its UUID. Other sessions of the same CDR session
        // stay indexed, and the key disappears with its last session, which is what
        // isRecordingSessionInProgress tests.
        if (log.isDebugEnabled()) {
            log.debug("afterRecordingSessionSubmitted(recordingSession = " + recordingSession + ") entering");
        }
        lock.lock();
        try {
            recordingSessionsByCDRSessionUUID.remove(recordingSession.getCall().getCDRSession().getUUID(), recordingSession);
        } finally {
            lock.unlock();
        }
    }

    /**
     * True while any session of this CDR session is indexed, that is started and not yet submitted
     * or cleaned up.
     */
    protected boolean isRecordingSessionInProgress(String cdrSessionUUID) {
        lock.lock();
        try {
            return recordingSessionsByCDRSessionUUID.containsKey(cdrSessionUUID);
        } finally {
            lock.unlock();
        }
    }

    /**
     * @return true if the feature is enabled for customer
     */
    public boolean isEnhancedRecordingsExport() {
        // The tenant feature is read from the config manager on every call, so a change to it
        // takes effect at once.
        return ccs != null && ccs.getConfigManager() != null
            && ccs.getConfigManager().hasTenantFeature(TenantFeature.ENHANCED_RECORDINGS_EXPORT);
    }

    protected boolean isWaitingForUpload(RecordingValue recording) {
        // Every type except VOICEMAIL_BODY and QCB_VOICEMAIL is given WAITING_FOR_UPLOAD on
        // submit, and that status is what later queues the row for FTP upload.
        return (!RecordingType.VOICEMAIL_BODY.equals(recording.getType())
            && !RecordingType.QCB_VOICEMAIL.equals(recording.getType()));
    }

    /** submit recording related event for FileStorage */
    protected boolean onRecordingSubmitted(RecordingValue submittedRecording, List<Long> destinationNASes) {
        // Returns true only when file storage is on, destinations were computed, which the
        // per-tenant-disabled branch of submitRecording never does, and the storage call succeeds.
        // The caller uses true to decide whether to wait for voicemail replication.
        if (!isFileStorageEnabled || destinationNASes == null || destinationNASes.isEmpty()) {
            return false;
        }
        try {
            RecordingType type = submittedRecording.getType();
            // Voicemail types connect with the interactive flag set; other types with it cleared.
            FileStorage fileStorage = recordingManagerContext.getFileStorage(domainId, (type == RecordingType.VOICEMAIL_BODY ||
                type == RecordingType.QCB_VOICEMAIL));
            if (fileStorage == null) {
                return false;
            }
            fileStorage.onRecordingSubmitted(domainId, submittedRecording.getId());
            return true;
        } catch (Exception e) {
            log.warn("Exception in onRecordingSubmitted(" + submittedRecording + ")", e);
        }
        return false;
    }

    /**
     * Inserts a copy of the recording, then runs the follow-ups. A failed insert returns null,
     * while follow-up failures are logged and the copy is still returned; the follow-ups read the
     * copy, not the argument.
     */
    @Override
    public RecordingValue submitRecording(RecordingValue recording, Call call) {
        // create copy which will be inserted to database
        RecordingValue submittedRecording  =
            new RecordingValue(recording.getCampaignId() != null && recording.getCampaignId() != 0 ? recording.getCampaignId() : null,
                recording.getNumber(),
                recording.getCreated(),
                recording.getCallSessionId(),
                recording.getCallSessionFk(),
                recording.getParticipantFk(),
                recording.getModuleFk(),
                recording.getName(),
                recording.getFilename(),
                recording.getPrimaryNasFk(),
                recording.getBackupNasFk());

        // Fields the constructor does not take are copied one by one; status is set only for
        // upload-bound types.
        submittedRecording.setLocalNasId(recording.getLocalNasId());
        submittedRecording.setUserId(recording.getUserId());
        submittedRecording.setLength(recording.getLength());
        submittedRecording.setType(recording.getType());

        if (isWaitingForUpload(recording)) {
            submittedRecording.setStatus(RecordingStatus.WAITING_FOR_UPLOAD);
        }

        List<Long> destinationNASes = null;

        try {
            // Per-tenant replication off: missing NAS keys are filled from this manager's primary
            // and backup ids, and the file is reported to the registry after the insert.
            // destinationNASes stays null, so onRecordingSubmitted returns false.
            if (disableFileReplicationPerTenant) {
                if (recording.getPrimaryNasFk() == null) {
                    submittedRecording.setPrimaryNasFk(primaryNasId);
                }
                if (recording.getBackupNasFk() == null) {
                    submittedRecording.setBackupNasFk(backupNasId);
                }
                recordingTable.create(submittedRecording);
                fileUpdatesRegistry.onFileUpdated(submittedRecording.getFilename(), submittedRecording.getLocalNasFk(), ReplicableFileType.RECORDING);
            } else {
                // Otherwise the registry gives the destination NASes for the file's local NAS, and
                // the row is created together with that list.
                destinationNASes = fileUpdatesRegistry.getRecordingNASes(submittedRecording.getLocalNasFk());

                // A voicemail body written on another NAS also targets the primary and backup
                // recording NASes, each added once. For example local NAS 5, list [5], primary 1
                // and backup 2 give [5, 1, 2].
                if (recording.getType() == RecordingType.VOICEMAIL_BODY &&
                    !submittedRecording.getLocalNasFk().equals(nasId)) {
                    if (primaryNasId != null && !destinationNASes.contains(primaryNasId)) {
                        destinationNASes.add(primaryNasId);
                    }
                    if (backupNasId != null && !destinationNASes.contains(backupNasId)) {
                        destinationNASes.add(backupNasId);
                    }
                }

                recordingTable.create(submittedRecording, destinationNASes);
            }
        } catch (Exception e) {
            log.error("Failed to submit a recording: " + submittedRecording, e);
            return null;
        }

        // The follow-ups run in order: file storage notice with an optional replication wait,
        // enhanced export, then the real-time FTP queue. An InterruptedException from the wait
        // skips the later two.
        try {
            if (onRecordingSubmitted(submittedRecording, destinationNASes)) {
                waitVoicemailReplicationForFDM(submittedRecording, destinationNASes);
            }
            
            if (isEnhancedRecordingsExport()) {
                fileExportRuleManager.put(submittedRecording);
            }

            if (submittedRecording.getStatus() == RecordingStatus.WAITING_FOR_UPLOAD) {
                queueRecordingForUpload(submittedRecording);
            }
        } catch (InterruptedException | RuntimeException e) {
            log.warn("Ignoring exception after submit for recording: " + submittedRecording, e);
        }

        log.debug("Recording submitted: " + submittedRecording);
        return submittedRecording;
    }

    /**
     * If needed, waits for voicemail copy on the primaryNas to be replicated to this nas.
     * Method should be invoked only after {@see FileReplicationService} is notified about updates:
     * the recording entry was created in database, the source file was discovered locally on this nas.
     **/
    @Deprecated
    private void waitVoicemailReplicationForFDM(RecordingValue submittedRecording,
                                                List<Long> destinationNASes) throws InterruptedException {
        // Returns at once unless waiting is enabled, the row is a voicemail body written on
        // another NAS, and this NAS is among the destinations.
        if (waitVoicemailReplicationForFDMTimeout <= 0L) { // waiting is disabled
            return;
        }
        if (submittedRecording.getType() != RecordingType.VOICEMAIL_BODY) {
            return;
        }
        if (submittedRecording.getLocalNasFk().equals(nasId)) {
            return;
        }
        if (!destinationNASes.contains(nasId)) {
            return;
        }
        NASFile nasFile = new NASFile(nasId, submittedRecording.getFilename());
        long ts;
        // Checks for the file on this NAS at most once a second until the deadline, so the 5000 ms
        // default allows about five checks; a timeout is only logged and the caller goes on.
        long endTs = System.currentTimeMillis() + waitVoicemailReplicationForFDMTimeout;
        log.debug("waitVoicemailReplicationForFDM() going to wait up to " + waitVoicemailReplicationForFDMTimeout +
            " ms for file " + nasFile.toString());
        while ((ts = System.currentTimeMillis()) < endTs) {
            if (nasFile.exists()) {
                log.debug("waitVoicemailReplicationForFDM() file " + nasFile.toString() + " exists");
                return;
            }
            // The last sleep is trimmed to the time left, so 300 ms remaining gives a 300 ms
            // sleep.
            long sleepMs = endTs - ts;
            if (sleepMs > 1000L) {
                sleepMs = 1000L;
            }
            Thread.sleep(sleepMs);
        }
        log.debug("waitVoicemailReplicationForFDM() timeout waiting for file " + nasFile.toString());
    }

    /**
     * Merge several recordings into one recording.
     *
     * @param recordings The recordings to merge
     * @return the merged recording or <code>null</code> on failure
     */
    @Override
    public RecordingValue mergeRecordings(List<RecordingValue> recordings) {
        // Lengths are summed: segments of 2000 and 3500 ms give 5500. The merged value copies
        // every other field from the first segment and points at a new file on that segment's
        // local NAS.
        List<File> recordingFiles = Lists.newArrayListWithCapacity(recordings.size());
        long totalLength = 0;

        for (RecordingValue recording : recordings) {
            recordingFiles.add(recording.getNasFile().getFile());
            totalLength += recording.getLength();
        }

        // The list must not be empty; get(0) runs outside the try block.
        RecordingValue firstSegment = recordings.get(0);

        NASFile mergedNASFile =
                MediaFileUtils.createRecordingFile(domainId, firstSegment.getLocalNasFk(), firstSegment.getCallSessionFk());
        File mergedFile = mergedNASFile.getFile();

        try {
            // An existing file is only logged and then used as the merge target.
            if (!mergedFile.createNewFile()) {
                log.warn("Media file already exists: filename=" + mergedFile.toString());
            }

            FileUtils.mergeAudioFiles(mergedFile, recordingFiles);
            RecordingValue mergedRecording =
                    new RecordingValue(firstSegment.getCampaignId(),
                                    firstSegment.getNumber(),
                                    firstSegment.getCreated(),
                                    firstSegment.getCallSessionId(),
                                    firstSegment.getCallSessionFk(),
                                    firstSegment.getParticipantFk(),
                                    firstSegment.getModuleFk(),
                                    firstSegment.getName(),
                                    mergedNASFile.relativePath,
                                    firstSegment.getPrimaryNasFk(),
                                    firstSegment.getBackupNasFk());
            mergedRecording.setUserId(firstSegment.getUserId());
            mergedRecording.setLength(totalLength);
            mergedRecording.setLocalNasId(firstSegment.getLocalNasId());

            log.debug("Recordings merged successfully: totalLength=" + totalLength + ", recordingCount=" + recordings.size());
            return mergedRecording;
        } catch (Exception e) {
            // On any failure the target file is deleted and null returned; this method does not
            // delete the segment files.
            boolean b = mergedFile.delete();
            log.error("Failed to merge recordings, mergedFile " + mergedFile + " deleted with result " + b, e);
            return null;
        }
    }

    /**
     * The method is invoked by recording session objects when recording session
     * is completed and no more data will be written into call recording files.
     *
     * @param recordingSession The completed recording session to process
     */
    @Override
    public void onRecordingSessionCompleted(RecordingSession recordingSession) {
        // Frees the session's port and, for a whole-call session still mapped under its call id,
        // moves it to the completed multimap.
        String callSessionId = recordingSession.getCall().getCallSessionID();
        log.debug("onRecordingSessionCompleted: cdrSessionID={}, callSessionId={}", recordingSession.getCall().getCDRSession().getUUID(), callSessionId);
        lock.lock();
        try {
            releaseRecordingPort(recordingSession);

            // The identity check skips a session already moved by stopRecordingCall or one that is
            // not the entry mapped under this call id; input sessions are never in the active map,
            // so for them only the port is freed.
            if (activeTotalRecordingSessions.get(callSessionId) == recordingSession) {
                activeTotalRecordingSessions.remove(callSessionId);
                // The cast holds because checkStartRecording puts only TotalRecordingSession
                // objects into the active map.
                completedTotalRecordingSessions.put(callSessionId, (TotalRecordingSession) recordingSession);
            }

        } finally {
            lock.unlock();
        }
    }

    /**
     * Syncs the recording path pattern with the files exchange and the file export rule manager
     */
    public void syncRecordingPathPattern() {
        try {
            // A FinderException is logged and the export rule manager is still synced below.
            FTNotification.getFilesExchange(domainId, null).syncRecordingPathPattern(domainId);
        } catch (FinderException e) {
            log.error("Failed to sync recording path pattern for domain " + domainId, e);
        }
        getFileExportRuleManager().syncRecordingPathPattern();
    }

    /**
     * Task for the recovery pool: returns the length when the header already yields a positive
     * one, otherwise rewrites the WAV header and returns the length that reports, or 0 if that
     * also fails.
     */
    class FixMediaFile implements Callable<Long>{
        private String filename;
        private boolean isG711;

        FixMediaFile(String filename, boolean isG711) {
            this.filename = filename;
            this.isG711 = isG711;
        }

        @Override
        public Long call() {
            long length = 0;
            log.info("Trying to recover header of " + filename);
            try {
                length = MediaFileUtils.obtainAudioLength(filename);
            } catch (FileNotFoundException fne) {
                log.error("tryToFixMediaFile(): file not exist " + filename, fne);
            } catch (IOException e) {
                log.error("tryToFixMediaFile(): error obtaining length of " + filename, e);
            }
            // A positive length means the header is readable and nothing is rewritten.
            if (length > 0) {
                return length;
            }
            //header is broken, need recovery
            try {
                length = WavFileOps.fixWavFileHeader(filename, isG711);
                log.info("tryToFixMediaFile(): file " + filename + "header recorvered with length=" + length + ", ms");
            } catch (Exception e) {
                log.error("tryToFixMediaFile() " + filename + " error", e);
            }
            return length;
        }

    }
    /**
     * Used as the wait in seconds in tryToFixMediaFile and as the poll round count in
     * queueRecordingsForUpload.
     */
    final long FILE_RECOVERY_TIMEOUT = 180;
    static final int MAX_RECOVERY_POOL_SIZE = 1024;
    /**
     * Static, so one bounded pool serves every manager instance in the JVM; its bound is
     * MAX_RECOVERY_POOL_SIZE, 1024.
     */
    static ExecutorService recoveryExecuter = F9ThreadUtils.newBoundedExecutor(
            MAX_RECOVERY_POOL_SIZE,
            F9ThreadFactoryFactory.newThreadFactory("MediaFileRecover thread"));
    /**
     * Tries to obtain the media file length, recovering the WAV header if needed
     */
    @Override
    public long tryToFixMediaFile(String filename, boolean isG711) {
        // Wraps the fixer in a FutureTask so the wait is bounded to FILE_RECOVERY_TIMEOUT seconds.
        // A timeout, rejection or task error is logged and leaves 0; the task is not cancelled and
        // may keep running in the pool.
        long length = 0;
        Callable<Long> fixMediaFile = new FixMediaFile(filename, isG711);
        FutureTask<Long> task = new FutureTask<>(fixMediaFile);
        try {
            recoveryExecuter.submit(task);
            length = task.get(FILE_RECOVERY_TIMEOUT, TimeUnit.SECONDS);
        } catch (Exception e) {
            log.error("Error processing header update");
        }

        if (length == 0) {
            log.info("Header repair was unsuccessful, filename=" + filename);
        }
        return length;
    }

    /**
     * Deletes the media file
     *
     * @param file The file to delete
     * @param reason What caused the file to be deleted
     */
    @Override
    public void deleteMediaFile(NASFile file, String reason) {
        // Failure is only logged at debug level; nothing is thrown.
        if (file.delete()) {
            log.debug("Media file deleted: filename=" + file.toString() + ", reason=" + reason);
        } else {
            log.debug("Failed to delete media file: filename=" + file.toString());
        }
    }

    @Override
    public void deleteMediaFileAsync(final NASFile file, final String reason) {
        // Runs on the shared executor. The audio length is read first, any IOException from that
        // read is ignored, and the delete runs either way.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaFileUtils.obtainAudioLength(file.toString());
                } catch (IOException e) {}

                deleteMediaFile(file, reason);
            }
        });
    }

    @Override
    public Logger getLogger() {
        return log;
    }

    @Override
    public Executor getExecutor() {
        // The same executor that runs upload queuing, deletes and export tasks.
        return executor;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(loggerPrefix).append('.').append(getClass().getSimpleName()).append(": ");
        // Takes the lock to read the sizes; multimap sizes count entries, so two sessions under
        // one key count as two.
        lock.lock();
        try {
            sb.append("acquiredRecordingPorts.size())").append(acquiredRecordingPorts.size())
                .append(", maxRecordingPorts=").append(maxRecordingPorts)
                .append(", activeTotalRecordingSessions.size()=").append(activeTotalRecordingSessions.size())
                .append(", completedTotalRecordingSessions.size()=").append(completedTotalRecordingSessions.entries().size())
                .append(", recordingSessionsByCDRSessionUUID.size()=").append(recordingSessionsByCDRSessionUUID.entries().size());
        } finally {
            lock.unlock();
        }
        return sb.toString();
    }

    /**
     * Checks if recording session can be started or throws appropriate exception otherwise.
     *
     * @param callSessionId The identifier of call session to record
     * @throws MaxSimultaneousRecordingsReachedException
     */
    private void checkStartRecording(TotalRecordingSession recordingSession,
                                     String callSessionId)
            throws MaxSimultaneousRecordingsReachedException, RecordingInProgressException {
        // Order matters: cheap enabled and port checks, then claiming the call id in the active
        // map under the lock so a second start for the same call fails with
        // RecordingInProgressException, then port acquisition and start, and last the CDR index
        // entry.
        if (!enabled) {
            log.debug("Recording feature disabled: callSessionId={}", callSessionId);
            throw new MaxSimultaneousRecordingsReachedException();
        }

        // This count and acquireRecordingPort take the lock separately; acquireRecordingPort
        // checks again within one lock hold.
        int portsAcquired = getAcquiredRecordingPorts();

        if (portsAcquired >= maxRecordingPorts.get()) {
            log.info("No more ports available: callSessionId={}, portsAcquired={}",
                     callSessionId, portsAcquired);
            throw new MaxSimultaneousRecordingsReachedException();
        }

        lock.lock();
        try {
            if (activeTotalRecordingSessions.containsKey(callSessionId)) {
                log.error("Recording is already in progress: callSessionId={}", callSessionId);
                throw new RecordingInProgressException(createCallDescription(recordingSession.getCall()));
            } else {
                activeTotalRecordingSessions.put(callSessionId, recordingSession);
            }
        } finally {
            lock.unlock();
        }

        try {
            acquireRecordingPort(recordingSession);
            recordingSession.start();
        } catch (DisconnectedCallStateException e) {
            // consider this leg to be disconnected and not of interest
            releaseRecordingPort(recordingSession);
            lock.lock();
            try {
                activeTotalRecordingSessions.remove(callSessionId);
            } finally {
                lock.unlock();
            }
        } catch (RuntimeException e) {
            // Other runtime failures undo the same two steps and rethrow.
            releaseRecordingPort(recordingSession);
            lock.lock();
            try {
                activeTotalRecordingSessions.remove(callSessionId);
            } finally {
                lock.unlock();
            }
            throw e;
        }

        lock.lock();
        try {
            // Indexed only after a successful start.
            recordingSessionsByCDRSessionUUID.put(recordingSession.getCall().getCDRSession().getUUID(), recordingSession);
        } finally {
            lock.unlock();
        }
        log.debug("Recording session started: callSessionId={}, portsAcquired={}, ", callSessionId, portsAcquired);
    }

    /**
     * @return the number of recording ports currently busy
     */
    public int getAcquiredRecordingPorts() {
        // Read under the lock so the count agrees with acquire and release calls made
        // concurrently.
        lock.lock();
        try {
            return acquiredRecordingPorts.size();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Registers an active recording session.
     *
     * @throws MaxSimultaneousRecordingsReachedException if all ports are busy
     * already or recordings are disabled
     */
    private void acquireRecordingPort(RecordingSession recordingSession) throws MaxSimultaneousRecordingsReachedException {
        // The enabled check, the limit check and the add happen in one lock hold, so concurrent
        // starts cannot push the set past the limit: with a limit of 7 and 7 held, the next call
        // throws.
        lock.lock();
        try {
            if (!enabled) {
                log.debug("Recording feature disabled");
                throw new MaxSimultaneousRecordingsReachedException();
            }
            if (acquiredRecordingPorts.size() >= maxRecordingPorts.get()) {
                log.debug("There are no more ports available: totalPortsCount={}", maxRecordingPorts);
                throw new MaxSimultaneousRecordingsReachedException();
            }

            acquiredRecordingPorts.add(recordingSession);
            log.debug("Recording port acquired: {}, ports={}/{}", recordingSession, acquiredRecordingPorts.size(), maxRecordingPorts);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Releases the recording port held by the recording session.
     */
    private void releaseRecordingPort(RecordingSession recordingSession) {
        // A session holding no port only causes a debug line, so the failure paths can call this
        // whether or not acquisition happened.
        lock.lock();
        try {
            if (acquiredRecordingPorts.remove(recordingSession)) {
                log.debug("Recording port released: {}, ports={}/{}", recordingSession, acquiredRecordingPorts.size(), maxRecordingPorts);
            } else {
                log.debug("Unregistered recording session: {}", recordingSession);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Snapshots every indexed session under the lock and then waits for each outside it, up to
     * RECORDING_COMPLETION_WAIT_TIMEOUT apiece, so three sessions can block for 3 * 120000 =
     * 360000 ms with the default.
     */
    public void awaitCompletion() {
        List<RecordingSession> sessions;
        lock.lock();
        try {
            sessions = new ArrayList<>(recordingSessionsByCDRSessionUUID.values());
        } finally {
            lock.unlock();
        }
        for (RecordingSession session : sessions) {
            session.waitForCompletionOrStop(RECORDING_COMPLETION_WAIT_TIMEOUT);
        }
    }

    public boolean isCallBeingRecorded(Call call) {
        // Only whole-call sessions count; input sessions never enter the active map.
        lock.lock();
        try {
            return activeTotalRecordingSessions.containsKey(call.getCallSessionID());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Campaign credentials take precedence and the domain credentials are the fallback. Only when
     * the chosen ones are non-empty is the uploader notified, and the notice carries the
     * recording, not the credentials.
     */
    private void queueRecordingForUpload(RecordingValue recording) {
        Long campaignId = recording.getCampaignId();
        FTCredentials campaignCredentials = campaignController.getCampaignCredentials(campaignId);
        if (campaignCredentials == null) {
            campaignCredentials = domainCredentials;
        }

        if (FTUtil.isCredentialNonEmpty(campaignCredentials)) {
            log.debug("Going to upload '" + recording.getFilename() + "' to '"
                + campaignCredentials + "'");
            recordingManagerContext.getFTNotification().notifyUploaderWithRecording(customerInfo, recording);
        } else {
            log.info("Realtime FTP details not set or incomplete");
        }
    }

    @Deprecated
    public Long getNASId() {
        // This instance's NAS id as set by onDomainNasUpdated.
        return nasId;
    }

    private static Long getNasId(NASLocal nas) {
        return nas != null ? nas.getId() : null;
    }

    /**
     * Used in log lines and in the RecordingInProgressException message.
     */
    static String createCallDescription(Call call) {
        return "cdrSessionUuid=" + call.getCDRSession().getUUID() +
            ", callSessionId=" + call.getCallSessionID();
    }

    @Override
    public void onDisconnected(Call call) {
        // Blocks this callback until an active whole-call recording of the call finishes, then
        // removes every completed session under the call id; onDisconnected is the only method
        // here that removes entries from the completed multimap.
        String callSessionId = call.getCallSessionID();
        log.debug("Call disconnected: {}", createCallDescription(call));
        TotalRecordingSession activeRecordingSession;
        lock.lock();
        try {
            activeRecordingSession = activeTotalRecordingSessions.get(callSessionId);
        } finally {
            lock.unlock();
        }
        if (activeRecordingSession != null) {
            activeRecordingSession.waitForCompletion();
        }
        lock.lock();
        try {
            completedTotalRecordingSessions.removeAll(callSessionId);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Call rules to export recording into SFTP/FTP .
     * 
     * @param cdrSession
     *            - call details of recording
     * @param taskInfo
     *            - task info data
     * @param di
     *            - disposition
     */
    public void enhancedRecordingsExport(CDRSession cdrSession, TaskInfoExtractor taskInfo, DispositionInfoImpl di) {
        // Submits a FileExportRuleProcessor for the CDR session and task info to the shared
        // executor when the tenant feature is on; otherwise nothing happens.
        if (isEnhancedRecordingsExport()) {
            executor.submit(new FileExportRuleProcessor(this, fileExportRuleManager, cdrSession, taskInfo));
        }
    }
    
    /**
     * Appends the call session ids of a list after two leading spaces, separated by commas; a null
     * element still adds its separator but no id.
     */
    private static StringBuilder showStatusAppendRecordingSessions(StringBuilder sb, List<? extends com.syratec.cc.rec.RecordingSession> list) {
        if (list == null) {
            return sb;
        }
        boolean f = true; 
        for (com.syratec.cc.rec.RecordingSession rs : list) {
            if (f) {
                sb.append("  ");
                f = false;
            } else {
                sb.append(", ");
            }
            if (rs == null) {
                continue;
            }
            sb.append(rs.getCall().getCallSessionID());
        }
        return sb;
    }

    public String showStatus() {
        StringBuilder sb = new StringBuilder();
        // Settings are written before taking the lock; the four collections are then dumped within
        // one lock hold so their contents agree with each other. The text is also logged at debug
        // level.
        sb.append(loggerPrefix).append('.').append(getClass().getSimpleName()).append(": \n")
            .append("  maxRecordingPorts=").append(maxRecordingPorts.get()).append(",\n")
            .append("  enabled=").append(enabled).append(",\n")
            .append("  MIN_RECORDING_LENGTH=").append(MIN_RECORDING_LENGTH).append(",\n")
            .append("  MIN_RECORDING_TIME=").append(MIN_RECORDING_TIME).append(",\n")
            .append("  CHECK_RECORDING_SIZE=").append(CHECK_RECORDING_SIZE).append(",\n")
            .append("  VOICEMAIL_MAX_DURATION=").append(VOICEMAIL_MAX_DURATION).append(",\n")
            .append("  disableFileReplicationPerTenant=").append(disableFileReplicationPerTenant).append(",\n")
            .append("  waitVoicemailReplicationForFDMTimeout=").append(waitVoicemailReplicationForFDMTimeout).append(",\n")
            .append("  isFileStorageEnabled=").append(isFileStorageEnabled).append(",\n");
        lock.lock();
        try {
            sb.append("acquiredRecordingPorts: ").append(acquiredRecordingPorts.size()).append("\n");
            for (RecordingSession rs : acquiredRecordingPorts) {
                sb.append("  ").append(rs.getCall().getCallSessionID()).append("\n");
            }
            sb.append("activeTotalRecordingSessions: ").append(activeTotalRecordingSessions.size()).append("\n");
            for (String s : activeTotalRecordingSessions.keySet()) {
                sb.append("  ").append(s).append("\n");
            }
            sb.append("completedTotalRecordingSessions: ").append(completedTotalRecordingSessions.entries().size()).append("\n");
            for (String s : completedTotalRecordingSessions.keySet()) {
                sb.append("  ").append(s).append(" { ");
                showStatusAppendRecordingSessions(sb, completedTotalRecordingSessions.get(s));
                sb.append(" }\n");
            }
            sb.append("recordingSessionsByCDRSessionUUID: ").append(recordingSessionsByCDRSessionUUID.entries().size()).append("\n");
            for (String s : recordingSessionsByCDRSessionUUID.keySet()) {
                sb.append("  ").append(s).append(" { ");
                showStatusAppendRecordingSessions(sb, recordingSessionsByCDRSessionUUID.get(s));
                sb.append(" }\n");
            }
            
        } finally {
            lock.unlock();
        }
        String r = sb.toString();
        log.debug("showStatus() : " + r);
        return r;
    }

    /**
     * Each method wraps one static call or constructor, so a subclass passed to the protected
     * constructor can replace any of them.
     */
    protected static class RecordingManagerContext {

        public FTNotification getFTNotification() {
            return ServiceUtil.getDomainHostService().getFTNotification();
        }

        FilesExchangeAccessor createFilesExchangeAccessor(long domainId, String loggerPrefix) {
            return  new FilesExchangeAccessor(domainId, loggerPrefix);
        }

        FileExportRuleManager createFileExportRuleManager(Long tenantId, Long domainId, CCObjectsCache objectCache){
            return new FileExportRuleManager(tenantId, domainId, objectCache);
        }

        FileExportQueueTableImpl createFileExportQueueTableImpl(long partitionId, DBInfo dbInfo) {
            return new FileExportQueueTableImpl(partitionId, dbInfo);
        }

        boolean flagUtilIsSet(long flags, int bit) {
            // Tests one bit of a flags word, as used for bits 17 and 27 in onDomainUpdated.
            return FlagsUtil.isSet(flags, bit);
        }

        NASFile getNasFile(RecordingValue recording) {
            return recording.getNasFile();
        }

        protected FileStorage getFileStorage(long domainId) {
            return FileStorageClient.connect(domainId);
        }

        protected FileStorage getFileStorage(long domainId, boolean interactive) {
            return FileStorageClient.connect(domainId, interactive);
        }

        protected WavFileOps.WavChunksQuality callWavFileOpsCutDTMF(File file) throws FileNotFoundException {
            return WavFileOps.cutDTMF(file);
        }
    }

    /**
     * Answers from the call manager.
     */
    @Override
    public boolean isMclTelecom() { return callManager.isMclTelecom(); }
}
