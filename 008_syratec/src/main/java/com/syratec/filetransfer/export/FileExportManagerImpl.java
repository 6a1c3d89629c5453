/*
 * Starts, cancels, resumes and tracks file re-export rule runs, each carried out by a
 * FileExportReProcessor on a shared thread pool. A run is first persisted as a FileExportRuleRun
 * entity, then wrapped in a ReExportContainer that the processor calls back to update the entity's
 * state and send progress messages to the domain's host. Live containers are kept in processorMap,
 * keyed by run id, so a cancel on this instance can reach the running processor. initialize must
 * run before any other method, since it builds the pool, the HA status bean and the domain home
 * that the rest depends on.
 */
package com.syratec.filetransfer.export;

import com.syratec.cc.interfaces.FileExportException;
import com.syratec.cc.interfaces.FileExportQueueValue;
import com.syratec.cc.interfaces.FileExportRuleRunLocal;
import com.syratec.cc.interfaces.FileExportRuleRunLocalHome;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.dccom.DCComException;
import com.syratec.dccom.DCComProvider;
import com.syratec.filetransfer.common.FileExportBackgroundCheck1;
import com.syratec.filetransfer.common.FileTransferUtil;
import com.syratec.ha.interfaces.HAStatusLocal;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FilesExchangeService;
import com.syratec.inf.fileTransfer.interfaces.FilesExchange;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.inf.interfaces.FileExportMessage;
import com.syratec.inf.interfaces.FileExportRuleRunValue;
import com.syratec.service.annotations.VccService;
import com.syratec.util.CustomerLocalHomes;
import com.google.common.annotations.VisibleForTesting;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages FileExportRuleRun.
 *
 */

@VccService(name = "FileExportManager", roles = "ftp", dependsOn = {"EJB", "DCComRmq", "Persistence", "FilesExchange"})
public class FileExportManagerImpl implements FileExportManager {
    private static final Logger log = LoggerFactory.getLogger(FileExportManagerImpl.class);

    // Ten minutes in milliseconds (600000); a run whose record has not been updated for longer
    // than this counts as orphaned.
    public static final long ORPHANED_RULE_RUN_TIMEOUT = 10 * 60 * 1000L;

    // Core size 1 with a SynchronousQueue means a task is never queued: each submit is handed to
    // an idle thread or starts a new one, and threads above the core idle out after 300 seconds.
    @VisibleForTesting
    ExecutorService executorService;

    // Holds only runs submitted through this instance; an entry is added after its processor is
    // submitted and removed on cancel or when an interrupted or failed run ends.
    private Map<Long, ReExportContainer> processorMap = new ConcurrentHashMap<>();

    @VisibleForTesting
    @Inject
    DCComProvider dcComProvider;

    @VisibleForTesting
    @Inject
    FilesExchangeService filesExchange;

    @VisibleForTesting
    HAStatusLocal haStatusLocal;

    @VisibleForTesting
    DomainLocalHome domainLocalHome;

    @PostConstruct
    public void initialize() throws CreateException {
        log.info("FileExportManager Initialization started.");

        // create executor service;
        executorService = new ThreadPoolExecutor(1, Integer.MAX_VALUE, 300, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(false),
                F9ThreadFactoryFactory.newThreadFactory("FileReExportThreadPool"));

        // Replaces any map left from before initialization, so no earlier entries survive.
        processorMap = new ConcurrentHashMap<>();
        haStatusLocal = LocalHomes.getHAStatusHome().create();
        domainLocalHome = LocalHomes.getDomainHome(false);

        log.info("FileExportManager Initialized successfully.");
    }

    @Override
    public long startFileExportRuleRun(long domainId, long partitionId, long ruleId, long fromTimestamp, long toTimestamp) throws FileExportException {
        log.info("Start FileExportRuleRun domainId={}, partitionId={}, ruleId={}, fromTimestamp={}, toTimestamp={}",
                domainId, partitionId, ruleId, fromTimestamp, toTimestamp);

        // check if the latest run for this rule is still running
        FileExportRuleRunLocal fileExportRuleRunLocal = null;
        FileExportRuleRunLocalHome fileExportRuleRunLocalHome = CustomerLocalHomes.getFileExportRuleRunLocalHome(partitionId);

        try {
            // A FinderException here just means the rule has no earlier run in this domain, so it
            // is logged and the new run starts anyway.
            fileExportRuleRunLocal = fileExportRuleRunLocalHome.findLatestByRuleIdDomainId(ruleId, domainId);
        } catch (FinderException e) {
            log.debug("No previous runs found for ruleId={}, domainI{}", ruleId, domainId);
        }

        // At most one run per rule and domain is meant to be running, so a running predecessor is
        // cancelled before the new run is created.
        if (fileExportRuleRunLocal != null && fileExportRuleRunLocal.getState() == FileExportRuleRunValue.FileExportRuleRunState.RUNNING) {
            log.warn("Found running File Export Rule Run runId={} for ruleI={}, domainId={}. Will cancel it",
                    fileExportRuleRunLocal.getPrimaryKey(), ruleId, domainId);

            cancelFileExportRuleRun(domainId, partitionId, ruleId, fileExportRuleRunLocal.getPrimaryKey());
        }

        //Create new RuleRun
        try {
            fileExportRuleRunLocal = fileExportRuleRunLocalHome.create(domainId, fromTimestamp, toTimestamp, ruleId);
        } catch (Exception error) {
            String message = MessageFormat.format("Error Creating Rule Run for ruleId={0}. PartitionId={1}, domainId{2}",
                    ruleId, partitionId, domainId);
            log.error(message, error);
            // Creation failures of any kind are reported with the FINDER_EXCEPTION cause.
            throw new FileExportException(message, FileExportException.FileExportExceptionCause.FINDER_EXCEPTION);
        }

        try {
            // Also throws FinderException when the domain's host cannot be resolved while building
            // the container.
            doSubmitFileExportRuleRun(fileExportRuleRunLocal);
        } catch (FinderException e) {
            log.error("Finder Exception during starting Rule Run", e);
            throw new FileExportException(e.getMessage(), FileExportException.FileExportExceptionCause.FINDER_EXCEPTION);
        }

        // The caller gets the new run's id, which is the key used by cancelFileExportRuleRun and
        // processorMap.
        return fileExportRuleRunLocal.getPrimaryKey();
    }

    @Override
    public void cancelFileExportRuleRun(long domainId, long partitionId, long ruleId, long runId) throws FileExportException {
        log.info("Cancel FileExportRuleRun domainId={}, partitionId={}, ruleId={}, runId={}",
                domainId, partitionId, ruleId, runId);

        FileExportRuleRunLocal fileExportRuleRunLocal;
        // Removing before interrupting means a second cancel for the same run finds no container
        // and falls through to the database path.
        ReExportContainer reExportContainer = processorMap.remove(runId);
        if (reExportContainer != null) {
            reExportContainer.interrupt();
            fileExportRuleRunLocal = reExportContainer.fileExportRuleRunLocal;
        } else {
            // not running here, so find the run and mark it interrupted
            try {
                FileExportRuleRunLocalHome fileExportRuleRunLocalHome = CustomerLocalHomes.getFileExportRuleRunLocalHome(partitionId);
                fileExportRuleRunLocal = fileExportRuleRunLocalHome.findByPrimaryKey(runId);
            } catch (Exception error) {
                String message = MessageFormat.format("Can not find run with runId={0} for ruleId={1}. PartitionId={2}, domainId={3} ",
                        runId, ruleId, partitionId, domainId);
                log.error(message, error);
                throw new FileExportException(message, FileExportException.FileExportExceptionCause.FINDER_EXCEPTION);
            }

            // For a run not live on this instance only the stored state changes; no processor is
            // touched.
            fileExportRuleRunLocal.setState(FileExportRuleRunValue.FileExportRuleRunState.INTERRUPTED,
                    FileExportRuleRunValue.InterruptionReason.USER);
        }

        try {
            // The host comes from FileTransferUtil rather than a container; a failure here is
            // logged, so the cancel itself still succeeds.
            sendNotification(new FileExportMessage.FileExportRunInterrupted(fileExportRuleRunLocal.toDto()), FileTransferUtil.getHostNameByDomainId(domainId));
        } catch (Exception e) {
            log.error("Failed to send notification", e);
        }
    }

    @Override
    public void checkOrphanedRuleRuns(long domainId) {
        // The check runs on the pool, so this call returns at once and any error is only logged.
        executorService.submit(() -> {
            try {
                log.debug("Checking for orphaned FileExportRuleRuns domainId={}", domainId);
                Long partitionId = domainLocalHome.findById(domainId).getPartition().getId();

                FileExportRuleRunLocalHome fileExportRuleRunLocalHome = CustomerLocalHomes.getFileExportRuleRunLocalHome(partitionId);
                // Looks up runs in state 2 for the domain whose last update is older than now
                // minus ORPHANED_RULE_RUN_TIMEOUT.
                List<FileExportRuleRunLocal> orphanedRuleRuns = fileExportRuleRunLocalHome.findFindInStateNotUpdatedSince(domainId,
                        2, currentTime() - ORPHANED_RULE_RUN_TIMEOUT);

                for (FileExportRuleRunLocal fileExportRuleRunLocal : orphanedRuleRuns) {
                    log.info("Found orphaned FileExportRuleRun for partitionId={}, domainId={}, runId={}, ruleId=-{}",
                            partitionId, domainId, fileExportRuleRunLocal.getPrimaryKey(), fileExportRuleRunLocal.getRuleId());

                    // Resubmitting resumes from the run's last exported timestamp, not from its
                    // original start.
                    doSubmitFileExportRuleRun(fileExportRuleRunLocal);
                }
            } catch (Exception error) {
                log.error("Error on checking for orphaned rule runs. DomainId={} ", domainId, error);
            }
        });
    }

    @Override
    public void enhancedExport(Long domainId, Long recordingId, FilesExchange filesExchange) {
        log.debug("enhancedExport(" + domainId + ", " + recordingId);
        executorService.submit(new EnhancedExport(domainId, recordingId, filesExchange));
    }

    private void doSubmitFileExportRuleRun(FileExportRuleRunLocal fileExportRuleRunLocal) throws FinderException {
        // Resumes after the last exported CDR session when one is recorded; for example, fromTime
        // 1000 with last exported 5000 gives 5000, and a null last-exported value gives 1000.
        long fromTimestamp = fileExportRuleRunLocal.getLastExportedCDRSessionTimestamp() != null ?
                Math.max(fileExportRuleRunLocal.getFromTime(), fileExportRuleRunLocal.getLastExportedCDRSessionTimestamp()) :
                fileExportRuleRunLocal.getFromTime();
        Long toTimestamp = fileExportRuleRunLocal.getToTime();

        FileExportReProcessor fileExportReProcessor = createFileExportReProcessor(fileExportRuleRunLocal.getDomainId(),
                fileExportRuleRunLocal.getRuleId(), fileExportRuleRunLocal.getPrimaryKey(),
                fromTimestamp, toTimestamp);

        // The container's constructor registers itself as the processor's notification target and
        // may throw before anything is submitted.
        ReExportContainer reExportContainer = new ReExportContainer(fileExportRuleRunLocal, fileExportReProcessor);

        executorService.submit(fileExportReProcessor);
        // The map entry is added after submission, keyed by the run's primary key.
        processorMap.put(fileExportRuleRunLocal.getPrimaryKey(), reExportContainer);
    }

    // A DCComException is logged and swallowed, so callbacks never fail because a message could
    // not be sent.
    private void sendNotification(FileExportMessage fileExportMessage, String hostName) {
        try {
            dcComProvider.sendMessage(hostName, fileExportMessage);
        } catch (DCComException e) {
            log.error("Failed to send message {} to hostName {} ", fileExportMessage, hostName, e);
        }
    }

    // Bridges processor callbacks to the persisted run: each callback moves the entity to a new
    // state and sends a matching message to the host resolved at construction.
    private class ReExportContainer implements FileExportReNotification {
        private final FileExportRuleRunLocal fileExportRuleRunLocal;
        private final FileExportReProcessor fileExportReProcessor;
        private String hostName;
        /**
         * Time of the last progress message; starting at 0 makes the first processed callback
         * always send one.
         */
        private long notifyTs = 0;

        private ReExportContainer(FileExportRuleRunLocal fileExportRuleRunLocal, FileExportReProcessor fileExportReProcessor) throws FinderException {
            this.fileExportRuleRunLocal = fileExportRuleRunLocal;
            this.fileExportReProcessor = fileExportReProcessor;

            // The host is resolved once here and reused for every message of this run.
            this.hostName = haStatusLocal.getDomainHostForDomain(domainLocalHome.findById(fileExportReProcessor.getDomainId()))
                    .getHostName();

            fileExportReProcessor.setFileExportReNotification(this);
        }

        public void interrupt() {
            fileExportRuleRunLocal.setState(FileExportRuleRunValue.FileExportRuleRunState.INTERRUPTED,
                    FileExportRuleRunValue.InterruptionReason.USER);

            // Sets the stored state first, then stops the processor and resets its congestion
            // control.
            fileExportReProcessor.interrupt();
            fileExportReProcessor.resetCongestionControl();
        }

        // FileExportReNotification

        @Override
        public void beforeRun(FileExportReProcessor reProcessor) {
            fileExportRuleRunLocal.setState(FileExportRuleRunValue.FileExportRuleRunState.RUNNING,
                    FileExportRuleRunValue.InterruptionReason.UNKNOWN);

            sendNotification(new FileExportMessage.FileExportStartedMessage(fileExportRuleRunLocal.toDto()), hostName);
        }

        @Override
        public void interrupted(FileExportReProcessor reProcessor) {
            fileExportRuleRunLocal.setState(FileExportRuleRunValue.FileExportRuleRunState.INTERRUPTED,
                    FileExportRuleRunValue.InterruptionReason.USER);

            sendNotification(new FileExportMessage.FileExportRunInterrupted(fileExportRuleRunLocal.toDto()), hostName);
        }

        @Override
        public int onCdrSession(FileExportReProcessor reProcessor, long id, String uuid, List<FileExportQueueValue> exports,
                                List<RecordingValue> recordings) {
            try {
                // Returns the count from onFileReExport; on any exception it logs and returns 0 so
                // the run continues.
                return filesExchange.onFileReExport(reProcessor.getDomainId(), exports, recordings);
            } catch (Exception e) {
                log.error("Error on exporting records for CDR Session {} ", uuid, e);
            }
            return 0;
        }

        @Override
        public void processed(FileExportReProcessor reProcessor, long fromTs, long toTs, long numProcessed) {
            // Stored on every callback, whether or not a message is sent, so a resumed run starts
            // from this point.
            fileExportRuleRunLocal.updateLastExportedCDRSessionTimestamp(toTs);

            long ts = currentTime();
            // Progress messages are limited to one per second or longer.
            if ((ts - notifyTs) > 1000) {
                notifyTs = ts;
                // Share of the time range already covered; for example, fromTime 0, toTime 1000
                // and toTs 250 give 100 - (750 / 1000) * 100 = 25.
                float progress = 100f - ((float) (fileExportRuleRunLocal.getToTime() - toTs) /
                        (fileExportRuleRunLocal.getToTime() - fileExportRuleRunLocal.getFromTime())) * 100f;
                sendNotification(new FileExportMessage.FileExportRunProgress(
                        fileExportRuleRunLocal.toDto(),
                        Math.round(progress)), hostName);
            }
        }

        @Override
        public void completed(FileExportReProcessor reProcessor) {
            fileExportRuleRunLocal.setState(FileExportRuleRunValue.FileExportRuleRunState.COMPLETED,
                    FileExportRuleRunValue.InterruptionReason.UNKNOWN);

            sendNotification(new FileExportMessage.FileExportRunCompletedMessage(fileExportRuleRunLocal.toDto()), hostName);
        }

        @Override
        public void error(FileExportReProcessor reProcessor, Exception e) {
            fileExportRuleRunLocal.setState(FileExportRuleRunValue.FileExportRuleRunState.INTERRUPTED,
                    FileExportRuleRunValue.InterruptionReason.RUN_ERROR);

            sendNotification(new FileExportMessage.FileExportRunFailed(fileExportRuleRunLocal.toDto(),
                    new FileExportException(e.getMessage(), FileExportException.FileExportExceptionCause.RULE_RUN_ERROR)),
                    hostName);
        }

        @Override
        public void afterRun(FileExportReProcessor reProcessor) {
            // Only interrupted or failed runs are removed from processorMap here.
            if (reProcessor.interrupted() || reProcessor.isErroneous()) {
                // remove the run from the map
                completeFileExportRuleRun(reProcessor.getDomainId(), reProcessor.getRuleId(), reProcessor.getRunId());
            } else {
                // A run that ended normally is marked COMPLETED, but the completed message goes
                // out only when the entity reports the export as completed.
                fileExportRuleRunLocal.setState(FileExportRuleRunValue.FileExportRuleRunState.COMPLETED,
                        FileExportRuleRunValue.InterruptionReason.UNKNOWN);
                if (fileExportRuleRunLocal.isExportCompleted()) {
                    sendNotification(new FileExportMessage.FileExportRunCompletedMessage(fileExportRuleRunLocal.toDto()), hostName);
                }
            }
        }
    }

    @Override
    public void completeFileExportRuleRun(long domainId, long ruleId, long runId) {
        log.debug("completeFileExportRuleRun(domainId={}, ruleId={}, runId={})", domainId, ruleId, runId);
        processorMap.remove(runId);
    }

    @VisibleForTesting
    FileExportReProcessor createFileExportReProcessor(long domainId, long ruleId, long runId,
                                                      long startTs, long endTs) {
        FileExportReProcessor fileExportReProcessor = new FileExportReProcessor(domainId, ruleId,
                runId, startTs, endTs);

        // Use congestion control only if background check is not enabled.
        boolean backgroundCheckEnabled = false;
        try {
            FileExportBackgroundCheck1 backgroundCheck = new FileExportBackgroundCheck1(filesExchange.getFileTransferManager(domainId),
                    null, 0);
            backgroundCheckEnabled = backgroundCheck.isEnabled();

        } catch (Exception e) {
            log.warn("Exception in fileExportBackgroundCheck.isEnabled(), failing back to FileExportBackgroundCheck", e);
        }
        if (!backgroundCheckEnabled) {
            // The congestion control is fetched per domain from filesExchange.
            fileExportReProcessor.setCongestionControl(filesExchange.getCongestionControl(domainId));
        }
        return fileExportReProcessor;
    }

    @VisibleForTesting
    long currentTime() {
        return System.currentTimeMillis();
    }
}
