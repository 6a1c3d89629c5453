/*
 * Uploads one file-export queue entry to a remote FTP or SFTP destination and records the outcome
 * on that entry. run calls process, which checks re-export limits, rule-run cancellation and the
 * destination gates (missing destination, credentials, pause, connection cap, night window). It
 * then builds an input stream, either from one recording or by piping several through zip, tar or
 * sox, and transfers it, optionally under a random temporary name that is renamed afterwards. For
 * SFTP clients a background task watches progress callbacks and keeps pushing the entry's
 * next-attempt time forward, or aborts and removes the partial file when progress stalls. cleanup
 * always runs last: it computes the retry time, persists the entry, advances the owning rule run,
 * optionally deletes uploaded recordings, removes temp files and logs a timing summary.
 */
package com.syratec.filetransfer.common;

import com.syratec.cc.interfaces.FileExportQueueValue;
import com.syratec.cc.interfaces.FileExportRuleLocal;
import com.syratec.cc.interfaces.FileExportRuleRunLocal;
import com.syratec.cc.interfaces.FileExportRuleRunLocalHome;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.rec.RecordingType;
import com.syratec.datamodel.RecordingTable;
import com.syratec.datamodel.impl.FileExportQueueTableImpl;
import com.syratec.db.DatabaseException;
import com.syratec.dccom.DCComException;
import com.syratec.dccom.DCComProvider;
import com.syratec.inf.fileTransfer.core.pathPattern.CustomizablePathXMLConfig;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.inf.interfaces.FTPDestinationValue;
import com.syratec.inf.interfaces.FileExportMessage;
import com.syratec.inf.interfaces.FileExportRuleRunValue;
import com.syratec.inf.recordings.DomainCleanupTask;
import com.syratec.service.VccServiceUtils;
import com.syratec.upload.FTPException;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.XMLConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * One instance carries the state of one export attempt. It is its own ProgressListener, so the
 * transfer client's callbacks land in lastTransferUpdateTs and transferCompleted, which the
 * tracking task polls from another thread.
 */
public class FileExportProcess implements Runnable, ProgressListener {
    private static final Logger LOG = Logger.getLogger(FileExportProcess.class);

    /**
     * Status texts written to the entry's last error message. RE_EXPORT_QUEUED and MAX_CONNECTIONS
     * are String.format templates filled with the count in use, then the limit.
     */
    public static final String PAUSED = "Paused";
    public static final String DISABLED = "Disabled";
    public static final String INVALID_CREDENTIALS = "Invalid credentials";
    public static final String NO_RECORDING_SEGMENTS = "No recording segments";
    public static final String RE_EXPORT_QUEUED = "Re-export queued, %d of %d rec ports in use";
    public static final String POSTPONED = "Postponed (Twenty-four-hour FTP is off)";
    public static final String MAX_CONNECTIONS = "Max connections limit, %d of %d in use";
    public static final String ADVANCED_EXPORT_IS_DISABLED = "Advanced export is disabled";

    /**
     * Upper bound on the linear back-off computed in cleanup. A delay of errorCount times the
     * shift that exceeds one day is clamped to one day after connectFinishedTs.
     */
    public static final long MAX_RETRY_INTERVAL_DEFAULT = TimeUnit.DAYS.toMillis(1);

    /**
     * Bound on how many random temporary names getRemoteTemp tries while the candidate already
     * exists remotely.
     */
    protected static final int MAX_EXISTS_CHECKS = 10000;
    protected static final String VIA_TEMPORARY_DOMAIN = ".partner-host.example";

    /**
     * The tracking settings are read from system properties once at class load and are static, so
     * they are shared by every instance. They are volatile so a change made through the static
     * setters is seen by tracking tasks that are already running.
     */
    private static final String TRANSFER_TRACKING_ENABLED
            = "com.syratec.filetransfer.common.FileExportProcess.transferTrackingEnabled";
    private static volatile boolean transferTrackingEnabled
            = Boolean.parseBoolean(System.getProperty(TRANSFER_TRACKING_ENABLED, Boolean.TRUE.toString()));
    private static final String TRANSFER_TRACKING_TIMEOUT
            = "com.syratec.filetransfer.common.FileExportProcess.transferTrackingTimeout";
    /**
     * Milliseconds without a progress callback after which trackProgress treats the transfer as
     * stalled (600000 ms is ten minutes).
     */
    private static final long TRANSFER_TRACKING_TIMEOUT_DEFAULT = 600000L;
    private static volatile long transferTrackingTimeout
            = Long.getLong(TRANSFER_TRACKING_TIMEOUT, TRANSFER_TRACKING_TIMEOUT_DEFAULT);
    private static final String TRANSFER_TRACKING_INTERVAL
            = "com.syratec.filetransfer.common.FileExportProcess.transferTrackingInterval";
    /**
     * Polling period of trackProgress in milliseconds; it is also the base of each next-attempt
     * extension.
     */
    private static final long TRANSFER_TRACKING_INTERVAL_DEFAULT = 60000L;
    private static volatile long transferTrackingInterval
            = Long.getLong(TRANSFER_TRACKING_INTERVAL, TRANSFER_TRACKING_INTERVAL_DEFAULT);
    private static final String TRANSFER_TRACKING_NEXT_ATTEMPT_SHIFT
            = "com.syratec.filetransfer.common.FileExportProcess.transferTrackingNextAttemptShift";
    /**
     * Extra milliseconds added to the interval when extending nextAttemptTs, so each stored value
     * reaches slightly past the next renewal.
     */
    private static final long TRANSFER_TRACKING_NEXT_ATTEMPT_SHIFT_DEFAULT = 1000L;
    private static volatile long transferTrackingNextAttemptShift
            = Long.getLong(TRANSFER_TRACKING_NEXT_ATTEMPT_SHIFT,TRANSFER_TRACKING_NEXT_ATTEMPT_SHIFT_DEFAULT);

    private final FileTransferManager fileTransferManager;
    private final FileExportQueueValue fileExportQueueValue;
    private final List<RecordingValue> recordings;

    /**
     * Local temporary files created for this attempt. Each path is registered before its file is
     * written, and cleanupTmpFiles deletes all of them. Null means none were created and shows as
     * "-/-" in the stat line.
     */
    private ArrayList<String> tmpFilenames = null;
    private int nDeletedTmp = 0;

    /**
     * Construction time. It is the base of the "ent" phase and of the "total" figure in
     * getStatMessage.
     */
    private final long initTs;

    /**
     * Phase timestamps in epoch milliseconds; 0 means the phase was not reached. getStatMessage
     * derives its state label and durations from which ones are set.
     */
    private long processStartedTs = 0;
    private long connectStartedTs = 0;
    private long connectedTs = 0;
    private long transferFinishedTs = 0;
    private long errorTs = 0;
    private long connectFinishedTs = 0;
    private long totalTs = 0;
    // -1 not enabled
    private int nDeletedAfterUploadDeleted = -1;
    /**
     * Number of recording ids considered for deletion. Like the counter above, it stays -1 unless
     * deletion on upload is enabled.
     */
    private int nDeletedAfterUploadTotal = -1;

    /**
     * Retry time decided during this attempt. 0 lets cleanup compute a back-off, Long.MAX_VALUE
     * stops retries, and the current time makes the entry due again at once.
     */
    private long nextAttemptTs = 0;

    /**
     * Written by client callbacks on the transfer thread and read by the tracking task, hence the
     * atomic types.
     */
    private final AtomicLong lastTransferUpdateTs = new AtomicLong(0L);
    private final AtomicBoolean transferCompleted = new AtomicBoolean();

    /**
     * Distinct call session ids of the recordings touched, joined with '+', used as a label in the
     * stat line.
     */
    private StringBuilder cdrSessionUUIDs = new StringBuilder(32);
    /**
     * Set when process fails with ObjectNotFoundException. cleanup then stops retrying once the
     * error count exceeds 2.
     */
    private boolean objectNotFound = false;
    private FileExportRuleRunLocalHome fileExportRuleRunLocalHome;
    private FileExportQueueTableImpl fileExportQueueTable;
    /**
     * Handle to the tracking task. cleanup cancels it with interruption if it is still running.
     */
    private Future<?> trackingFuture;
    /**
     * Set only by the night-window gate, so the stat line can show POSTPONED.
     */
    private boolean isPostponed = false;
    /**
     * Both are filled by isAllowed only when the destination has a positive connection limit;
     * otherwise they stay 0 and the stat line prints "-/-".
     */
    private int activeConnections = 0;
    private int maxConnections = 0;

    /**
     * Looks up the local home once per instance for the manager's tenant, then finds the rule run
     * by the entry's run id. A missing run surfaces as a FinderException.
     */
    public FileExportRuleRunLocal getFileExportRuleRunLocal() throws FinderException {
        if (fileExportRuleRunLocalHome == null)
            fileExportRuleRunLocalHome = CustomerLocalHomes.getFileExportRuleRunLocalHome(fileTransferManager.getTenantId());
        return fileExportRuleRunLocalHome.findByPrimaryKey(fileExportQueueValue.getRunId());
    }

    protected ExecutorService getExecutorService() {
        return fileTransferManager.getExecutorService();
    }

    /**
     * Loads the queue entry by id through the lazily obtained queue table. Recordings stay null,
     * so every recording is looked up in the recording table.
     */
    public FileExportProcess(FileTransferManager fileTransferManager, long fileExportQueueId) throws FinderException, NamingException, SQLException {
        this.fileTransferManager = fileTransferManager;
        this.fileExportQueueValue = getFileExportQueueTable().get(fileExportQueueId);
        recordings = null;
        initTs = System.currentTimeMillis();
    }

    /**
     * Uses an entry that is already loaded; recordings are still looked up in the recording table.
     */
    public FileExportProcess(FileTransferManager fileTransferManager, FileExportQueueValue fileExportQueueValue) {
        this.fileTransferManager = fileTransferManager;
        this.fileExportQueueValue = fileExportQueueValue;
        recordings = null;
        initTs = System.currentTimeMillis();
    }

    /**
     * The preloaded recordings are searched first by getRecordingValue, and the table is used only
     * for ids not in the list.
     */
    public FileExportProcess(FileTransferManager fileTransferManager, FileExportQueueValue fileExportQueueValue, List<RecordingValue> recordings) {
        this.fileTransferManager = fileTransferManager;
        this.fileExportQueueValue = fileExportQueueValue;
        this.recordings = recordings;
        initTs = System.currentTimeMillis();
    }

    /**
     * process returns 0 only from its exception handlers, after error() has incremented the error
     * count. A count of exactly 1 therefore means this entry has just failed for the first time.
     * Results -1 (gated) and 1 (done or cancelled) never trigger the second call.
     */
    @Override
    public void run() {
        // a first failed attempt is retried once right away
        if ((process() == 0) && (fileExportQueueValue.getErrorCount() == 1))
            process();
    }

    /**
     * Returns 1 when the entry is finished or cancelled, -1 when a gate defers it and 0 on an
     * exception. The re-export counter is incremented as the first call inside the try, so the
     * decrement in the finally balances it on every way out, including the early returns. cleanup
     * then persists whatever state the attempt left.
     */
    protected int process() {
        processStartedTs = System.currentTimeMillis();

        try {
            // The count passed in already includes this process, so with 4 ports a fifth
            // concurrent re-export is the first one refused.
            if (limited(fileTransferManager.incrementAndGetReExports())) {
                return -1;
            }
            if (cancelled()) {
                // Long.MAX_VALUE is stored by cleanup as the next attempt, so a cancelled entry is
                // never picked up again.
                nextAttemptTs = Long.MAX_VALUE;
                return 1;
            }
            // This is null when the destination no longer exists; isAllowed turns that into a
            // DISABLED error.
            FTPDestinationValue ftpDestinationValue = getFTPDestinationValue();
            if (!isAllowed(ftpDestinationValue))
                return -1;
            // The source stream is opened before connecting, so a missing recording or a failed
            // zip, tar or sox step fails the attempt before a connection is used.
            // Try-with-resources closes it, and any process pipe behind it, before the finally
            // block runs.
            try (InputStream is = getInputStream()) {
                connectStartedTs = System.currentTimeMillis();
                // A non-zero transferStartedTs on the entry is what makes handleCongestionControl
                // count a failure. Attempts stopped by a gate before this line count as neither
                // success nor failure.
                fileExportQueueValue.setTransferStartedTs(connectStartedTs);
                try (FileTransferClient client = fileTransferManager.getFileTransferClient(ftpDestinationValue)) {
                    // The attempt number given to the client is the number of earlier errors of
                    // this entry.
                    client.setAttemptNo(fileExportQueueValue.getErrorCount());

                    // The URL is cut to 250 characters before it is stored on the entry.
                    fileExportQueueValue.setRemoteUrl(trimRemoteUrl(client.getUrl()));
                    connectedTs = System.currentTimeMillis();

                    boolean temporary = viaTemporary(ftpDestinationValue, client);
                    String remoteFile = fileExportQueueValue.getRemoteFile();
                    // The remote name is quoted according to the destination before any name
                    // derivation, and the same quoted base serves both the temporary and the final
                    // name.
                    String remoteQuoted = FileTransferUtil.quote(remoteFile, ftpDestinationValue);

                    String remoteFileName;
                    if (temporary)
                        remoteFileName = getRemoteTemp(remoteQuoted, client);
                    else
                        remoteFileName = getRemoteFile(remoteQuoted, ftpDestinationValue, client);

                    // This is null unless tracking applies, and starting tracking here means the
                    // stall timeout covers only the transfer itself.
                    ProgressListener progressListener = getProgressListener(ftpDestinationValue, client, remoteFileName);
                    long remoteSize = client.transferFile(is, remoteFileName, progressListener);
                    // With a temporary upload the final name is resolved only after the data is
                    // sent, and the file is then renamed, so the complete file appears under its
                    // final name in one step.
                    if (temporary) {
                        remoteFile = getRemoteFile(remoteQuoted, ftpDestinationValue, client);
                        client.rename(remoteFileName, remoteFile);
                    } else
                        remoteFile = remoteFileName;

                    fileExportQueueValue.setRemoteFile(remoteFile);
                    fileExportQueueValue.setRemoteSize(remoteSize);
                    transferFinishedTs = System.currentTimeMillis();
                    fileExportQueueValue.setTransferFinishedTs(transferFinishedTs);
                    // Long.MAX_VALUE marks the entry as needing no further attempt. Because
                    // transferFinishedTs is now set, cleanup leaves this value unchanged.
                    fileExportQueueValue.setNextAttemptTs(Long.MAX_VALUE);
                    return 1;
                }
            }
        } catch (javax.ejb.ObjectNotFoundException onfe) {
            // A missing entity is recorded like any error but also flags objectNotFound, which
            // lets cleanup stop retrying after repeated failures.
            String message = getErrorMessage(onfe);
            error(message);

            objectNotFound = true;
            LOG.warn("ObjectNotFoundException in process()", onfe);
            return 0;
        } catch (Exception e) {
            // Any other failure increments the error count through error() and returns 0, which
            // lets run retry a first failure at once.
            String message = getErrorMessage(e);
            error(message);

            LOG.warn("Exception in process()", e);
            return 0;
        } finally {
            // This runs for successes, gated returns and exceptions alike, so the counter and the
            // persisted entry stay consistent.
            fileTransferManager.decrementAndGetReExports();
            cleanup();
        }
    }

    /**
     * Only ObjectNotFoundException is mapped to null. Other FinderExceptions propagate into
     * process's generic handler.
     */
    protected FTPDestinationValue getFTPDestinationValue() throws FinderException {
        long id = fileExportQueueValue.getFtpDestinationId();
        try {
            return fileTransferManager.getFTPDestinationValue(id);
        } catch (javax.ejb.ObjectNotFoundException onfe) {
            LOG.warn("getFTPDestinationValue(" + id + ") return null", onfe);
            return null;
        }
    }

    /**
     * Tracking starts only for SFTP clients while tracking is enabled. Seeding
     * lastTransferUpdateTs with the current time makes the stall timeout count from the start of
     * the transfer; left at 0, the first check would already exceed it. The tracking task runs on
     * the manager's executor and reports through this instance.
     */
    protected ProgressListener getProgressListener(FTPDestinationValue ftpDestinationValue, FileTransferClient client,
                                                   String remoteFileName) {
        if (transferTrackingEnabled && (client instanceof FileTransferSFTPClient)) {
            lastTransferUpdateTs.set(System.currentTimeMillis());
            trackingFuture = getExecutorService().submit(() -> {
                trackProgress(ftpDestinationValue, client, remoteFileName);
            });
            return this;
        }

        return null;
    }

    /**
     * Each callback moves the stall deadline forward: a stall is declared once no update has
     * arrived for longer than transferTrackingTimeout.
     */
    @Override
    public void onTransferUpdate(long timestamp) {
        LOG.trace("onTransferUpdate for queueValue " + fileExportQueueValue.getId() + ": timestamp - " + timestamp);
        lastTransferUpdateTs.set(timestamp);
    }

    /**
     * Makes the tracking loop exit on its next condition check.
     */
    @Override
    public void onTransferComplete() {
        LOG.trace("onTransferComplete for queueValue " + fileExportQueueValue.getId());
        transferCompleted.set(true);
    }

    /**
     * Each pass compares the time since the last progress update with the timeout. On a stall it
     * closes the client, which the blocking transfer in process sees as a failure, and then
     * removes the partial remote file over a fresh connection. Otherwise it pushes nextAttemptTs
     * forward and persists it; with defaults that is now + 60000 + 1000 ms, renewed every 60 s, so
     * the stored time stays ahead of the present while the upload is alive.
     */
    protected void trackProgress(FTPDestinationValue ftpDestinationValue, FileTransferClient client, String remoteFileName) {
        LOG.trace(logTrackProgress("started"));

        boolean isFinished = false;
        // The loop ends on interruption (cleanup cancels the future), on a completion callback, or
        // after a stall or error.
        while (!Thread.interrupted() && !isFinished && !isTransferCompleted()) {
            try {
                long currentTs = System.currentTimeMillis();
                long lastUpdatedTs = getLastTransferUpdateTs();
                LOG.trace(logTrackProgress("attempt - currentTs: " + currentTs + ", lastUpdatedTs: " + lastUpdatedTs
                        + ", timeout: " + transferTrackingTimeout));

                if (currentTs - lastUpdatedTs > transferTrackingTimeout) {
                    isFinished = true;

                    LOG.trace(logTrackProgress("process timed out"));
                    try {
                        // close sits in a try whose finally still attempts the removal, so the
                        // partial file is deleted even if closing the stalled client throws.
                        client.close();
                    } finally {
                        try (FileTransferClient newClient = fileTransferManager.getFileTransferClient(ftpDestinationValue)) {
                            if (newClient.exists(remoteFileName))
                                newClient.remove(remoteFileName);
                        }
                    }
                } else {
                    shiftNextAttemptTs(transferTrackingInterval + transferTrackingNextAttemptShift);
                    LOG.trace(logTrackProgress("updated nextAttemptTs - " + fileExportQueueValue.getNextAttemptTs()));
                    Thread.sleep(transferTrackingInterval);
                }
            } catch (InterruptedException e) {
                isFinished = true;
            } catch (IOException | SQLException | FinderException | NamingException | RuntimeException e) {
                LOG.error("Error occurred during transfer process tracking: ", e);
                isFinished = true;
            }
        }

        LOG.trace(logTrackProgress("finished"));
    }

    /**
     * Applies only to entries belonging to a rule run (runId > 0). With advanced export off the
     * entry is never retried. Above the port limit it is due again at once, e.g. 5 in use with 4
     * ports stores "Re-export queued, 5 of 4 rec ports in use". Neither case increments the error
     * count.
     */
    private boolean limited(int iReExports) throws FinderException {
        if (fileExportQueueValue.getRunId() > 0L) {
            if (!fileTransferManager.isEnhancedRecordingsExport()) {
                nextAttemptTs = Long.MAX_VALUE;
                fileExportQueueValue.setLastErrorTs(System.currentTimeMillis());
                fileExportQueueValue.setLastErrorMessage(ADVANCED_EXPORT_IS_DISABLED);
                return true;
            }
            int maxRecordingPorts = fileTransferManager.getMaxRecordingPorts();
            if (iReExports > maxRecordingPorts) {
                nextAttemptTs = System.currentTimeMillis();
                fileExportQueueValue.setLastErrorTs(nextAttemptTs);
                fileExportQueueValue.setLastErrorMessage(String.format(RE_EXPORT_QUEUED, iReExports, maxRecordingPorts));
                return true;
            }
        }

        return false;
    }

    /**
     * Only entries with both a rule id and a run id can be cancelled. A missing rule counts as
     * cancelled. Otherwise the entry is cancelled when the rule's last run is absent, has no id,
     * has a different id or is INTERRUPTED; e.g. an entry of run 7 is cancelled once the rule's
     * last run is 8.
     */
    protected boolean cancelled() throws FinderException {
        if (fileExportQueueValue.getFileExportRuleId() > 0L && fileExportQueueValue.getRunId() > 0L) {
            long id = fileExportQueueValue.getFileExportRuleId();
            FileExportRuleLocal fileExportRuleLocal = null;
            try {
                fileExportRuleLocal = CustomerLocalHomes
                        .getFileExportRuleLocalHome(fileTransferManager.getTenantId())
                        .findByIdDomainId(id, fileTransferManager.getDomainId());
            } catch (javax.ejb.ObjectNotFoundException onfe) {
                LOG.warn("cancelled() rule " + id + " not exists, return true", onfe);
                return true;
            }

            FileExportRuleRunValue lastRun = (fileExportRuleLocal.getFileExportRuleValue()).getLastRun();
            return lastRun == null || lastRun.getId() == null || lastRun.getId().longValue() != fileExportQueueValue.getRunId() || lastRun.getFileExportRuleRunState().equals(FileExportRuleRunValue.FileExportRuleRunState.INTERRUPTED);
        }
        return false;
    }

    /**
     * Messages of 250 or more characters are stored as their first 249; a 300-character message
     * keeps characters 0 to 248. The incremented error count drives the back-off in cleanup and
     * the immediate retry in run.
     */
    protected void error(String message) {
        errorTs = System.currentTimeMillis();
        if (message != null && message.length() >= 250)
            fileExportQueueValue.setLastErrorMessage(message.substring(0, 249));
        else
            fileExportQueueValue.setLastErrorMessage(message);
        fileExportQueueValue.setLastErrorTs(errorTs);
        fileExportQueueValue.setErrorCount(fileExportQueueValue.getErrorCount() + 1L);
    }

    protected long getLastTransferUpdateTs() {
        return lastTransferUpdateTs.get();
    }

    protected boolean isTransferCompleted() {
        return transferCompleted.get();
    }

    /**
     * A FileTransferException is unwrapped one level to its cause. UnknownHostException keeps its
     * class name as a prefix so the stored text says what kind of failure occurred. A throwable
     * without a message falls back to toString.
     */
    public static String getErrorMessage(Throwable e) {
        if (e == null)
            return null;
        if (e instanceof FileTransferException) {
            e = (e.getCause() != null) ? e.getCause() : e;
        }
        if (e instanceof UnknownHostException)
            return e.getClass().getSimpleName() + ": " + e.getMessage();
        if (e instanceof FTPException)
            return e.getMessage();
        return (e.getMessage() == null) ? e.toString() : e.getMessage();
    }

    private String logTrackProgress(String message) {
        return "trackProgress for queueValue " + fileExportQueueValue.getId() + ": " + message;
    }

    /**
     * Delegates to FileTransferUtil with the client, so the final name may depend on what the
     * destination already holds.
     */
    protected String getRemoteFile(String remote, FTPDestinationValue ftpDestinationValue, FileTransferClient client) throws IOException {
        return FileTransferUtil.getRemoteFile(remote, ftpDestinationValue, client);
    }

    /**
     * The extension is dropped only when the last dot is neither the first nor the last character;
     * e.g. "rec.wav" becomes "rec.tmp" followed by a six-digit random suffix. Candidates are
     * redrawn while the name exists remotely, up to MAX_EXISTS_CHECKS tries, and the last
     * candidate is returned either way.
     */
    protected String getRemoteTemp(String remote, FileTransferClient client) throws IOException {
        Random r = new Random();

        String basename = remote;
        int j = remote.lastIndexOf(".");
        if (j > 0 && j < remote.length() - 1)
            basename = remote.substring(0, j);

        String remote1;
        int i = 1;
        do {
            remote1 = basename + ".tmp" + String.format("%06d", r.nextInt() % 1000000);
        } while (client.exists(remote1) && i++ < MAX_EXISTS_CHECKS);
        return remote1;
    }

    /**
     * A temporary name needs rename support. The markers "tmp=0" and "tmp=1" in the destination
     * name override the default and are checked in that order, so a name containing both gives
     * false. Without a marker, the choice depends on whether the host contains the suffix given in
     * the literal.
     */
    protected boolean viaTemporary(FTPDestinationValue ftpDestinationValue, FileTransferClient client) {
        if (!client.hasRename()) {
            return false;
        }
        String name = ftpDestinationValue.getName();
        if (name != null) {
            if (name.contains("tmp=0")) {
                return false;
            }
            if (name.contains("tmp=1")) {
                return true;
            }
        }
        return ftpDestinationValue.getCredentials().getHost().contains(".partner-host.example");
    }

    /**
     * Reads the manager's live per-destination counter at the moment of the check.
     */
    protected int getActiveConnections(FTPDestinationValue ftpDestinationValue) {
        return fileTransferManager.getNActivePerDestination(ftpDestinationValue.getId()).get();
    }

    /**
     * The gates run in a fixed order. A missing destination and empty credentials count as errors;
     * a missing destination stops retries once the error count exceeds 2. Pause and the connection
     * cap leave the error count unchanged and make the entry due again at once. Only a count
     * strictly above the limit defers, so with a limit of 3 a count of 3 still passes. The hour
     * check is skipped entirely when twenty-four-hour FTP is on.
     */
    private boolean isAllowed(FTPDestinationValue ftpDestinationValue) throws FinderException, XMLConfig.XMLConfigException, CustomizablePathXMLConfig.UnknownXMLElementException {
        if (ftpDestinationValue == null) {
            error(DISABLED);
            if (fileExportQueueValue.getErrorCount() > 2)
                nextAttemptTs = Long.MAX_VALUE;
            return false;
        }
        if (!FTUtil.isCredentialNonEmpty(ftpDestinationValue.getCredentials())) {
            error(INVALID_CREDENTIALS);
            return false;
        }
        if (fileTransferManager.isFtpUploadPaused()) {
            nextAttemptTs = System.currentTimeMillis();
            fileExportQueueValue.setLastErrorTs(nextAttemptTs);
            fileExportQueueValue.setLastErrorMessage(PAUSED);
            return false;
        }
        maxConnections = ftpDestinationValue.getMaxConnections();
        if (maxConnections > 0) {
            activeConnections = getActiveConnections(ftpDestinationValue);
            if (activeConnections > maxConnections) {
                nextAttemptTs = System.currentTimeMillis();
                fileExportQueueValue.setLastErrorTs(nextAttemptTs);
                fileExportQueueValue.setLastErrorMessage(String.format(MAX_CONNECTIONS, activeConnections, maxConnections));
                return false;
            }
        }
        if (fileTransferManager.isTwentyFourHourFtp())
            return true;
        // A destination without its own time zone uses the recording path pattern time zone.
        TimeZone tz = ftpDestinationValue.getTimeZone();
        if (tz == null) {
            tz = fileTransferManager.getRecordingPathPatternTimeZone();
        }
        // The hour comes from the manager's clock, formatted as two-digit "HH" in the chosen zone,
        // so hours 0 to 6 and 22 to 23 pass the check below.
        long ts = fileTransferManager.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH");
        simpleDateFormat.setCalendar(Calendar.getInstance(tz));
        int hh = Integer.valueOf(simpleDateFormat.format(new Date(ts)));
        // daytime uploads are postponed until 22:00 in the destination time zone
        if (hh > 6 && hh < 22) {
            // Only the hour is used, so the minutes carry over: at 09:45 the delay is 3600000 * 13
            // ms and the next attempt falls at 22:45. The value is set both on the entry and in
            // nextAttemptTs, and cleanup keeps it because it is positive.
            this.nextAttemptTs = ts + 3600000L * (22 - hh);
            fileExportQueueValue.setNextAttemptTs(nextAttemptTs);
            fileExportQueueValue.setLastErrorMessage(POSTPONED);
            isPostponed = true;
            return false;
        }
        return true;
    }

    /**
     * The remote file suffix selects the source, and the checks run in a fixed order: ".zip",
     * ".tgz", ".ogg", "-sox.wav" and "-sox2.wav" win over the recording count. Other names with
     * several recordings are merged as WAV, and a single recording is streamed directly. An empty
     * id list fails with NO_RECORDING_SEGMENTS, which process records as an error.
     */
    protected InputStream getInputStream() throws IOException, FinderException, javax.ejb.EJBException {
        if (fileExportQueueValue.getRecordingIds() == null || (fileExportQueueValue.getRecordingIds()).isEmpty()) {
            throw new IOException(NO_RECORDING_SEGMENTS);
        }

        if (fileExportQueueValue.getRemoteFile().endsWith(".zip")) {
            return getZipInputStream();
        }

        if (fileExportQueueValue.getRemoteFile().endsWith(".tgz")) {
            return getTgzInputStream();
        }

        if (fileExportQueueValue.getRemoteFile().endsWith(".ogg"))
            return getSoxInputStream();

        if (fileExportQueueValue.getRemoteFile().endsWith("-sox.wav"))
            return getSoxInputStream();

        if (fileExportQueueValue.getRemoteFile().endsWith("-sox2.wav"))
            return getSoxStereoStream(2);

        // When WAV merging fails, a WAVInputException supplies a channel count and leads to a
        // per-file sox conversion; any other IOException falls back to a plain sox sequence.
        if (fileExportQueueValue.getRecordingIds().size() > 1) {
            try {
                return getWAVInputStream();
            } catch (WAVInputException wie) {
                LOG.info("Failback to sox, WAVInputException", wie);
                return getSoxStereoStream(wie.getChannels());
            } catch (IOException ioe) {
                LOG.info("Failback to sox, WAVInputStream throws IOException", ioe);
                return getSoxInputStream();
            }
        }

        return getRecordingInputStream(fileExportQueueValue.getRecordingIds().iterator().next());
    }

    /**
     * The duplicate test is a substring search on the joined text, and a null recording is passed
     * through unchanged.
     */
    private RecordingValue trackCDRSessionUUIDs(RecordingValue rv) {
        if (rv != null && this.cdrSessionUUIDs.indexOf(rv.getCallSessionId()) < 0) {
            if (this.cdrSessionUUIDs.length() > 0)
                this.cdrSessionUUIDs.append("+");

            this.cdrSessionUUIDs.append(rv.getCallSessionId());
        }

        return rv;
    }

    /**
     * The preloaded list is matched by id first; otherwise the recording table is asked. Both
     * paths record the call session id.
     */
    private RecordingValue getRecordingValue(Long id) throws FinderException {
        if (recordings != null) {
            for (RecordingValue rv : recordings) {
                if (id.equals(rv.getId())) {
                    return trackCDRSessionUUIDs(rv);
                }
            }
        }

        RecordingTable recordingTable = fileTransferManager.getRecordingTable();
        return trackCDRSessionUUIDs(recordingTable.findById(id));
    }

    /**
     * A file under the NAS mount point is read directly when it exists. Lookup or access failures
     * on that path are only logged, and the manager's own recording stream is used instead.
     */
    protected InputStream getRecordingInputStream(Long id) throws IOException, FinderException {

        RecordingValue recordingValue = getRecordingValue(id);
        if (recordingValue.getLocalNasId() != null) {
            File file = null;
            try {
                file = new File(fileTransferManager.getNasMountPoint(recordingValue.getLocalNasId()) + File.separator + recordingValue.getFilename());
                if (file.exists()) {
                    return new FileInputStream(file);
                }
            } catch (IOException e) {
                LOG.info("getRecordingInputStream(" + id + ")  " + file + " IOException " + e.getMessage());
            } catch (FinderException fe) {
                LOG.info("getRecordingInputStream (" + id + ") [" + recordingValue.getLocalNasId() + "]"
                        + recordingValue.getFilename(), fe);
            } catch (RuntimeException re) {
                LOG.info("getRecordingInputStream( " + id + " )[" + recordingValue.getLocalNasId() + "]"
                        + recordingValue.getFilename(), re);
            }
        }

        return fileTransferManager.getRecordingInputStream(recordingValue);
    }

    /**
     * Opens one stream per recording and stops at the first IOException. If opening or building
     * the WAVInputStream fails, every stream already opened is closed before the IOException is
     * rethrown to the fallback in getInputStream.
     */
    private InputStream getWAVInputStream() throws IOException, FinderException, javax.ejb.EJBException {
        InputStream[] inputStreams = new InputStream[fileExportQueueValue.getRecordingIds().size()];
        int i = 0;
        IOException ioe = null;
        for (Long recordingId : fileExportQueueValue.getRecordingIds()) {
            try {
                inputStreams[i++] = getRecordingInputStream(recordingId);
            } catch (IOException e) {
                ioe = e;
                break;
            }
        }
        if (ioe == null) {
            try {
                return new WAVInputStream(inputStreams);
            } catch (IOException e) {
                ioe = e;
            }
        }

        for (i = 0; i < inputStreams.length; i++) {
            if (inputStreams[i] != null) {
                try {
                    inputStreams[i].close();
                } catch (IOException e) {
                    LOG.debug("getWAVInputStream() IOException in close() #" + i, e);
                }
            }
        }
        throw ioe;
    }

    /**
     * Copies a recording into the temp directory under its filename with path separators replaced
     * by '-' plus a random four-digit suffix. The path is registered before copying, so a partly
     * written file is still deleted by cleanupTmpFiles.
     */
    private String getTmpFilename(RecordingValue recordingValue) throws IOException {
        String tmpFilename = fileTransferManager.getVccTempDir() + File.separatorChar + recordingValue.getFilename().replace(File.separatorChar, '-') + "." + String.format("%04d", new Random().nextInt(9999));

        if (tmpFilenames == null)
            tmpFilenames = new ArrayList<>();
        tmpFilenames.add(tmpFilename);

        try (InputStream is = fileTransferManager.getRecordingInputStream(recordingValue)) {
            try (FileOutputStream os = new FileOutputStream(tmpFilename)) {
                transfer(is, os);
            }
        }
        return tmpFilename;
    }

    /**
     * Builds "zip --junk-paths -q -" followed by one file per recording, sized exactly as ids + 4.
     * The "-" output makes zip write the archive to standard output, which becomes the upload
     * stream, and --junk-paths stores bare file names. A NAS file is used when it exists;
     * otherwise a temp copy is used.
     */
    private InputStream getZipInputStream() throws IOException, FinderException, javax.ejb.EJBException {
        RecordingValue recordingValue = null;
        String fileName = null;

        String[] commands = new String[fileExportQueueValue.getRecordingIds().size() + 4];
        int i = 0;
        commands[i++] = "zip";
        commands[i++] = "--junk-paths";
        commands[i++] = "-q";
        commands[i++] = "-";

        for (Long recordingId : fileExportQueueValue.getRecordingIds()) {
            recordingValue = getRecordingValue(recordingId);

            fileName = null;
            if (recordingValue.getLocalNasId() != null)
                fileName = fileTransferManager.getNasMountPoint(recordingValue.getLocalNasId()) + File.separator + recordingValue.getFilename();
            if (fileName == null || !(new File(fileName)).exists()) {
                commands[i++] = getTmpFilename(recordingValue);
            } else {
                commands[i++] = fileName;
            }
        }

        Process process = (new ProcessBuilder(commands)).start();

        return process.getInputStream();
    }

    /**
     * Concatenates the recordings in order with "--combine sequence" and writes to standard output
     * as ogg when the remote file ends in ".ogg", otherwise as wav. The array holds "sox", one
     * file per recording and the five trailing arguments, exactly ids + 6 slots.
     */
    private InputStream getSoxInputStream() throws IOException, FinderException, javax.ejb.EJBException {
        String type = "wav";
        if (fileExportQueueValue.getRemoteFile().endsWith(".ogg")) {
            type = "ogg";
        }
        RecordingValue recordingValue = null;
        String fileName = null;

        String[] commands = new String[fileExportQueueValue.getRecordingIds().size() + 6];
        int i = 0;
        commands[i++] = "sox";
        for (Long recordingId : fileExportQueueValue.getRecordingIds()) {
            recordingValue = getRecordingValue(recordingId);

            fileName = null;
            if (recordingValue.getLocalNasId() != null)
                fileName = fileTransferManager.getNasMountPoint(recordingValue.getLocalNasId()) + File.separator + recordingValue.getFilename();
            if (fileName == null || !(new File(fileName)).exists()) {
                commands[i++] = getTmpFilename(recordingValue);
            } else {
                commands[i++] = fileName;
            }
        }
        commands[i++] = "--combine";
        commands[i++] = "sequence";
        commands[i++] = "-t";
        commands[i++] = type;
        commands[i++] = "-";

        Process process = (new ProcessBuilder(commands)).start();
        return process.getInputStream();
    }

    /**
     * Each recording is first converted to the given channel count into its own temp file, and the
     * results are then joined with "--combine concatenate" into one more temp file, which is
     * returned as a file stream. All these files are registered in tmpFilenames; process closes
     * the stream before cleanup deletes them.
     */
    private InputStream getSoxStereoStream(int channels) throws IOException, FinderException, javax.ejb.EJBException {
        String type = "wav";
        if (fileExportQueueValue.getRemoteFile().endsWith(".ogg")) {
            type = "ogg";
        }
        RecordingValue recordingValue = null;
        String fileName = null;

        // A template reused for every recording: slot 1 is the input and the last slot the output,
        // both replaced on each pass.
        String[] convert = {"sox", "input.wav", "-c", String.valueOf(channels), "-t", type, "output.type"};
        String[] commands = new String[fileExportQueueValue.getRecordingIds().size() + 6];
        int i = 0;
        commands[i++] = "sox";
        for (Long recordingId : fileExportQueueValue.getRecordingIds()) {
            recordingValue = getRecordingValue(recordingId);

            fileName = null;
            if (recordingValue.getLocalNasId() != null)
                fileName = fileTransferManager.getNasMountPoint(recordingValue.getLocalNasId()) + File.separator + recordingValue.getFilename();
            if (fileName == null || !(new File(fileName)).exists()) {
                convert[1] = getTmpFilename(recordingValue);
            } else {
                convert[1] = fileName;
            }

            // The name combines the domain, call session, recording id, queue entry id and a
            // random suffix, so conversions for different entries do not share a path.
            String tmpFilename = fileTransferManager.getVccTempDir() + File.separatorChar + "D" + fileTransferManager.getDomainId() + "-" + recordingValue.getCallSessionId() + "-" + recordingValue.getId() + "-" + fileExportQueueValue.getId() + "-" + String.format("%04d", new Random().nextInt(9999)) + "." + type;

            if (tmpFilenames == null)
                tmpFilenames = new ArrayList<>();
            tmpFilenames.add(tmpFilename);


            convert[convert.length - 1] = tmpFilename;
            commands[i++] = tmpFilename;

            LOG.debug("getSoxStereoStream() convert = " + Arrays.asList(convert));

            runSox(convert, "convert", "error");
        }

        // The concatenation output takes the call session of the last recording in the loop.
        String tmpFilename = fileTransferManager.getVccTempDir() + File.separatorChar + "D" +
                fileTransferManager.getDomainId() + "-" +
                recordingValue.getCallSessionId() + "-concat-" +
                fileExportQueueValue.getId() + "-" +
                String.format("%04d", new Random().nextInt(9999)) + "." + type;
        if (tmpFilenames == null)
            tmpFilenames = new ArrayList<>();
        tmpFilenames.add(tmpFilename);
        commands[i++] = "--combine";
        commands[i++] = "concatenate";
        commands[i++] = "-t";
        commands[i++] = type;
        commands[i++] = tmpFilename;

        LOG.debug("getSoxStereoStream() commands = " + Arrays.asList(commands));

        runSox(commands, "concatenate", "err");

        return new FileInputStream(new File(tmpFilename));
    }

    /**
     * Runs one sox step, waiting up to 60 s; a timeout or a non-zero exit code fails the step.
     */
    private void runSox(String[] command, String step, String errLabel) throws IOException {
        Process process = (new ProcessBuilder(command)).start();
        try (InputStream is = process.getErrorStream()) {
            // Waits up to 60 s for the process to exit, then drains standard error and logs each
            // chunk at warn level before checking the exit code.
            if (!process.waitFor(60000L, TimeUnit.MILLISECONDS)) {
                process.destroyForcibly();
                throw new IOException("sox " + step + " timed out: " + Arrays.asList(command));
            }
            int l = 0;
            byte[] buf = new byte[1024];
            while ((l = is.read(buf)) > 0)
                LOG.warn("getSoxStereoStream() sox " + errLabel + " " + new String(buf, 0, l, "UTF-8"));
            if (process.exitValue() != 0)
                throw new IOException("sox " + step + " exited with " + process.exitValue() + ": " + Arrays.asList(command));
        } catch (InterruptedException ie) {
            // Interruption becomes an IOException, so process handles it like any other failed
            // attempt.
            throw new IOException(ie.getMessage(), ie);
        }
    }

    /**
     * Builds "tar -czf -" followed by the files, sized exactly as ids + 3, so a gzip-compressed
     * tar is streamed from standard output. Each file comes from the NAS when it exists, otherwise
     * from a temp copy.
     */
    private InputStream getTgzInputStream() throws IOException, FinderException, javax.ejb.EJBException {
        RecordingValue recordingValue = null;
        String fileName = null;

        String[] commands = new String[fileExportQueueValue.getRecordingIds().size() + 3];
        int i = 0;
        commands[i++] = "tar";
        commands[i++] = "-czf";
        commands[i++] = "-";

        for (Long recordingId : fileExportQueueValue.getRecordingIds()) {
            recordingValue = getRecordingValue(recordingId);

            fileName = null;
            if (recordingValue.getLocalNasId() != null)
                fileName = fileTransferManager.getNasMountPoint(recordingValue.getLocalNasId()) + File.separator + recordingValue.getFilename();
            if (fileName == null || !(new File(fileName)).exists()) {
                commands[i++] = getTmpFilename(recordingValue);
            } else {
                commands[i++] = fileName;
            }
        }
        Process process = (new ProcessBuilder(commands)).start();

        return process.getInputStream();
    }

    /**
     * Copies until read returns -1. A zero-length read only loops again, and the total byte count
     * is returned.
     */
    private long transfer(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[4096];
        int len = 0;
        long total = 0L;
        while ((len = is.read(buf)) >= 0) {
            os.write(buf, 0, len);
            total += len;
        }
        os.flush();
        return total;
    }

    /**
     * Success is reported when the entry has a transfer finish time. Failure is reported only when
     * a transfer was started and the entry was not cancelled, so gated or cancelled attempts do
     * not affect congestion control.
     */
    protected void handleCongestionControl() throws FinderException {
        CongestionControl congestionControl = fileTransferManager.getCongestionControl();
        if (congestionControl != null) {
            if (fileExportQueueValue.getTransferFinishedTs() > 0L) {
                congestionControl.onSuccessAttempt(fileExportQueueValue.getFtpDestinationId());
            } else if (fileExportQueueValue.getTransferStartedTs() > 0L && !cancelled()) {
                congestionControl.onFailedAttempt(fileExportQueueValue.getFtpDestinationId());
            }
        }
    }

    /**
     * The first block runs in sequence: cancel tracking, report to congestion control, decide the
     * retry, persist, advance the rule run, delete recordings. Any exception there is logged, and
     * temp files are still removed and the stat line still logged.
     */
    private void cleanup() {
        try {
            if (trackingFuture != null && !trackingFuture.isDone())
                trackingFuture.cancel(true);
            connectFinishedTs = System.currentTimeMillis();
            handleCongestionControl();

            // Only unfinished attempts get a retry time. A positive value set by a gate is kept;
            // otherwise errorCount times the table's shift is used. With a shift of 3600000 ms and
            // 30 errors the delay is 108000000 ms, so the one-day cap applies. When congestion
            // control is present, it decides instead of the linear back-off.
            if (transferFinishedTs <= 0L) {
                if (nextAttemptTs <= 0L) {
                    long nextAttemptShiftMs = getFileExportQueueTable().getNextAttemptShiftMs();
                    long nextAttemptDelay = fileExportQueueValue.getErrorCount() * nextAttemptShiftMs;
                    if (objectNotFound && fileExportQueueValue.getErrorCount() > 2) {
                        nextAttemptTs = Long.MAX_VALUE;
                    } else if (fileTransferManager.getCongestionControl() != null) {
                        nextAttemptTs = fileTransferManager.getCongestionControl().calculateNextAttemptTs(fileExportQueueValue.getFtpDestinationId());
                    } else if (nextAttemptDelay > MAX_RETRY_INTERVAL_DEFAULT) {
                        nextAttemptTs = connectFinishedTs + MAX_RETRY_INTERVAL_DEFAULT;
                    } else {
                        nextAttemptTs = connectFinishedTs + nextAttemptDelay;
                    }
                }
                fileExportQueueValue.setNextAttemptTs(nextAttemptTs);
            }

            // The entry is persisted on every outcome, including gated and cancelled attempts.
            getFileExportQueueTable().update(fileExportQueueValue);

            // A successful export in a rule run counts one exported record. When that completes
            // the run, a completion message is sent for the domain and the run is closed through
            // the files exchange service.
            if (fileExportQueueValue.getTransferFinishedTs() > 0L && fileExportQueueValue.getRunId() > 0L) {
                FileExportRuleRunLocal fileExportRuleRunLocal = getFileExportRuleRunLocal();
                fileExportRuleRunLocal.incrementExportedRecords();
                if (fileExportRuleRunLocal.isExportCompleted()) {
                    sendNotification(fileTransferManager.getDomainId(), new FileExportMessage.FileExportRunCompletedMessage(fileExportRuleRunLocal.toDto()));
                    fileTransferManager.getFilesExchangeService().completeFileExportRuleRun(fileTransferManager.getDomainId(), fileExportQueueValue.getFileExportRuleId(), fileExportQueueValue.getRunId());
                }
            }

            checkDeleteRecordingOnFTPUpload();

        } catch (Exception e) {
            LOG.error("Exception in cleanup()", e);
        }
        cleanupTmpFiles();
        try {
            totalTs = System.currentTimeMillis();

            LOG.info(getStatMessage());
        } catch (Exception e) {
            LOG.error("Exception in cleanup(), getStatMessage", e);
        }
    }

    /**
     * nDeletedTmp counts only files whose delete succeeded; the stat line prints registered
     * against deleted.
     */
    protected void cleanupTmpFiles() {
        try {
            if (tmpFilenames != null) {
                for (String s : tmpFilenames) {
                    if ((new File(s)).delete())
                        nDeletedTmp++;
                }
            }
        } catch (Exception e) {
            LOG.error("Exception in cleanup(), delete temporary files", e);
        }
    }

    /**
     * Called from the tracking thread. It persists the whole entry, not only the new time.
     */
    protected void shiftNextAttemptTs(long interval) throws FinderException, SQLException, NamingException {
        fileExportQueueValue.setNextAttemptTs(System.currentTimeMillis() + interval);
        getFileExportQueueTable().update(fileExportQueueValue);
    }

    /**
     * A domain whose host name cannot be resolved, or a failed send through the "DCComRmq"
     * service, is logged and the message is dropped.
     */
    public void sendNotification(Long domainId, Serializable message) {
        String hostName;
        try {
            hostName = FileTransferUtil.getHostNameByDomainId(domainId);
        } catch (CreateException | FinderException e) {
            LOG.warn("Failed to determine host name for domain " + domainId + ", details: " + e.getLocalizedMessage());
            return;
        }
        DCComProvider dcComProvider = (DCComProvider) VccServiceUtils.getService("DCComRmq");
        try {
            dcComProvider.sendMessage(hostName, message);
        } catch (DCComException e) {
            LOG.warn("Failed to send message " + message + ", details: " + e.getLocalizedMessage());
        }
    }

    /**
     * Static accessors for the tracking settings. A change affects all instances, and running
     * tracking loops read the new values on their next pass.
     */
    public static boolean isTransferTrackingEnabled() {
        return transferTrackingEnabled;
    }

    public static void setTransferTrackingEnabled(boolean transferTrackingEnabled) {
        FileExportProcess.transferTrackingEnabled = transferTrackingEnabled;
    }

    public static long getTransferTrackingTimeout() {
        return transferTrackingTimeout;
    }

    public static void setTransferTrackingTimeout(long transferTrackingTimeout) {
        FileExportProcess.transferTrackingTimeout = transferTrackingTimeout;
    }

    public static long getTransferTrackingInterval() {
        return transferTrackingInterval;
    }

    public static void setTransferTrackingInterval(long transferTrackingInterval) {
        FileExportProcess.transferTrackingInterval = transferTrackingInterval;
    }

    public static long getTransferTrackingNextAttemptShift() {
        return transferTrackingNextAttemptShift;
    }

    public static void setTransferTrackingNextAttemptShift(long transferTrackingNextAttemptShift) {
        FileExportProcess.transferTrackingNextAttemptShift = transferTrackingNextAttemptShift;
    }

    /**
     * The table is fetched from the manager once and then reused by this instance.
     */
    public FileExportQueueTableImpl getFileExportQueueTable() throws FinderException {
        if (fileExportQueueTable == null)
            fileExportQueueTable = fileTransferManager.getFileExportQueueTable();
        return fileExportQueueTable;
    }

    /**
     * The counters are set before the success check, so a failed transfer shows "del 0/n". Only
     * RECORDING and INTERNAL_CALL_RECORDING types are deleted. A recording with other exports
     * pending is only marked deleted. Otherwise its queue rows are cleaned up and its file is
     * removed from the FTP host, and the deleted counter rises.
     */
    protected void checkDeleteRecordingOnFTPUpload() throws SQLException, javax.naming.NamingException, javax.ejb.FinderException, DatabaseException {

        if (!fileTransferManager.isDeleteRecordingOnFTPUpload())
            return;

        nDeletedAfterUploadDeleted = 0;
        nDeletedAfterUploadTotal = fileExportQueueValue.getRecordingIds().size();

        if (fileExportQueueValue.getTransferFinishedTs() <= 0L)
            return;

        RecordingTable recordingTable = fileTransferManager.getRecordingTable();
        DomainCleanupTask domainCleanupTask = fileTransferManager.getDomainCleanupTask();
        int j = 0;
        for (Long recordingId : fileExportQueueValue.getRecordingIds()) {
            RecordingValue recording = getRecordingValue(recordingId);
            if (!RecordingType.RECORDING.equals(recording.getType()) && !RecordingType.INTERNAL_CALL_RECORDING.equals(recording.getType())) {
                LOG.debug("checkDeleteRecordingOnFTPUpload() do not delete VM/QCB, recordingId = " + recordingId);
                continue;
            }
            if (getFileExportQueueTable().pending(recordingId)) {
                LOG.debug("checkDeleteRecordingOnFTPUpload() export(s) pending for recordingId = " + recordingId);
                recordingTable.markDeleted(recordingId);
                continue;
            }
            getFileExportQueueTable().cleanup(recordingId);
            j = domainCleanupTask.deleteFileFromFtpHost(getRecordingValue(recordingId));
            LOG.debugf("checkDeleteRecordingOnFTPUpload() deleteFileFromFtpHost returned " + j + " recordingId = " + recordingId, new Object[0]);
            nDeletedAfterUploadDeleted++;
        }
    }

    /**
     * Joins ids in iteration order, e.g. [3, 5] with "+" gives "3+5"; null or empty input gives
     * "".
     */
    static String join(String separator, Collection<Long> ids) {
        if (ids != null && !ids.isEmpty()) {

            StringBuilder sb = new StringBuilder();

            for (Long id : ids) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(id);
            }

            return sb.toString();
        }
        return "";
    }

    /**
     * URLs of 250 or more characters are cut to their first 250, e.g. 260 characters become 250.
     */
    protected String trimRemoteUrl(String remoteUrl) {
        if (remoteUrl != null && remoteUrl.length() >= 250) {
            LOG.debug("WARN84010 remote_url truncated");
            return remoteUrl.substring(0, 250);
        }
        return remoteUrl;
    }

    /**
     * Yields the number as text, or the placeholder when the condition fails; getStatMessage nests
     * it to choose between the finish and error timestamps.
     */
    private String iff(boolean condition, long value, String otherwise) {
        if (condition)
            return String.valueOf(value);
        return otherwise;
    }

    /**
     * Accessors for the phase timestamps and connection counts that getStatMessage reads.
     */
    protected long getProcessStartedTs() {
        return processStartedTs;
    }

    protected void setProcessStartedTs(long processStartedTs) {
        this.processStartedTs = processStartedTs;
    }

    protected long getConnectStartedTs() {
        return connectStartedTs;
    }

    protected void setConnectStartedTs(long connectStartedTs) {
        this.connectStartedTs = connectStartedTs;
    }

    protected long getConnectedTs() {
        return connectedTs;
    }

    protected void setConnectedTs(long connectedTs) {
        this.connectedTs = connectedTs;
    }

    protected long getTransferFinishedTs() {
        return transferFinishedTs;
    }

    protected void setTransferFinishedTs(long transferFinishedTs) {
        this.transferFinishedTs = transferFinishedTs;
    }

    protected long getErrorTs() {
        return errorTs;
    }

    protected void setErrorTs(long errorTs) {
        this.errorTs = errorTs;
    }

    protected long getConnectFinishedTs() {
        return connectFinishedTs;
    }

    protected void setConnectFinishedTs(long connectFinishedTs) {
        this.connectFinishedTs = connectFinishedTs;
    }

    protected long getTotalTs() {
        return totalTs;
    }

    protected void setTotalTs(long totalTs) {
        this.totalTs = totalTs;
    }

    protected int getActiveConnections() {
        return activeConnections;
    }

    protected void setActiveConnections(int activeConnections) {
        this.activeConnections = activeConnections;
    }

    protected int getMaxConnections() {
        return maxConnections;
    }

    protected void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    /**
     * Builds one log line. The state label follows the precedence FINISHED, ERROR, TRANSFER,
     * CONNECT, POSTPONED, INIT. The ent/prep/conn/tx/disc durations are the gaps between
     * consecutive phase timestamps, with tx and disc measured to or from the error time when the
     * transfer did not finish, and "-" when either end is missing.
     */
    protected String getStatMessage() {
        StringBuilder sb = new StringBuilder();
        long transferElapsedMs = 0;
        if (transferFinishedTs > 0L && connectedTs > 0L)
            transferElapsedMs = transferFinishedTs - connectedTs;
        sb.append("[D").append(fileTransferManager.getDomainId()).append("] ")
                .append(cdrSessionUUIDs).append(' ')
                .append(fileExportQueueValue.getId()).append('[')
                .append(join("+", fileExportQueueValue.getRecordingIds()))
                .append("]:");

        if (transferFinishedTs > 0L) {
            sb.append(" FINISHED ");
        } else if (errorTs > 0L) {
            sb.append(" ERROR \"").append(fileExportQueueValue.getLastErrorMessage()).append("\" ");
        } else if (connectedTs > 0L) {
            sb.append(" TRANSFER ");
        } else if (connectStartedTs > 0L) {
            sb.append(" CONNECT ");
        } else if (isPostponed) {
            sb.append(" POSTPONED ");
        } else {
            sb.append(" INIT ");
        }

        sb.append("(ent/prep/conn/tx/disc) ").append(iff((processStartedTs > 0L), processStartedTs - initTs, "-")).append("/").append(iff((connectStartedTs > 0L && processStartedTs > 0L), connectStartedTs - processStartedTs, "-")).append("/").append(iff((connectedTs > 0L && connectStartedTs > 0L), connectedTs - connectStartedTs, "-"));

        sb.append("/").append(iff((transferFinishedTs > 0L && connectedTs > 0L), transferFinishedTs - connectedTs, iff((errorTs > 0L && connectedTs > 0L), errorTs - connectedTs, "-"))).append("/").append(iff((connectFinishedTs > 0L && transferFinishedTs > 0L), connectFinishedTs - transferFinishedTs, iff((connectFinishedTs > 0L && errorTs > 0L), connectFinishedTs - errorTs, "-"))).append(" ms");


        if (tmpFilenames == null) {
            sb.append(" tmp -/-");
        } else {
            sb.append(" tmp ").append(tmpFilenames.size()).append("/").append(nDeletedTmp);
        }

        if (nDeletedAfterUploadDeleted >= 0) {
            sb.append(" del ").append(nDeletedAfterUploadDeleted).append("/").append(nDeletedAfterUploadTotal).append(" ");
        } else {
            sb.append(" del -/-");
        }
        if (maxConnections > 0) {
            sb.append(" maxConn ").append(activeConnections).append("/").append(maxConnections).append(" ");
        } else {
            sb.append(" maxConn -/-");
        }
        sb.append(" \"");
        // Without a stored URL the destination is shown as its id after '#'.
        if (fileExportQueueValue.getRemoteUrl() != null && !fileExportQueueValue.getRemoteUrl().isEmpty()) {
            sb.append("[").append(fileExportQueueValue.getRemoteUrl()).append("]");
        } else {
            sb.append("[#").append(fileExportQueueValue.getFtpDestinationId()).append("]");
        }
        sb.append(fileExportQueueValue.getRemoteFile()).append("\"");

        if (transferElapsedMs > 0L) {
            // Bytes per second over the transfer phase, e.g. 5000000 bytes in 2500 ms gives 1000 *
            // 5000000 / 2500 = 2000000 b/s.
            sb.append(" avg ").append(1000L * fileExportQueueValue.getRemoteSize() / transferElapsedMs).append(" b/s");
        }
        sb.append(" total ").append(iff((totalTs > 0L), (totalTs - initTs), "-")).append(" ms ").append(fileExportQueueValue.getRemoteSize()).append(" byte(s)");

        return sb.toString();
    }

}
