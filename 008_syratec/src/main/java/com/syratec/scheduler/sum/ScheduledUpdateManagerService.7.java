package com.syratec.scheduler.sum;
import com.syratec.discovery.HostDiscoveryListener;
import com.syratec.inf.fileTransfer.common.FilesExchangeService;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.service.annotations.VccService;
import com.syratec.upload.TransferCallback;
import com.syratec.upload.TransferStatus;
import com.syratec.util.SchedulerThreadPoolExecutor;
import com.syratec.util.ThreadPoolUtils;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntSupplier;
import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.saforum.ais.amf.RemoveCsiCallback;
import org.saforum.ais.amf.SetCsiCallback;

@VccService(name = "ScheduledUpdateManager", roles = "sum", haAware = true, dependsOn = {"EJB", "Discovery", "HAManager", "Persistence", "Upload", "RecordingsUpload", "FilesExchange"})
@MBean(objectName = "five9.scheduler:service=ScheduledUpdateManager", description = "Scheduled Update Manager Service")
public class ScheduledUpdateManagerService implements
        ScheduledUpdateManagerServiceMBean,
        HostDiscoveryListener,
        SetCsiCallback,
        RemoveCsiCallback
{

    @Inject
    private FilesExchangeService filesExchangeService;

    /**
     * Executors for importing of data are separated by datasources. There is one executor per datasource plus one executor for default
     * datasource if it is used.
     */
    private final Map<String, SchedulerThreadPoolExecutor> standardImporterExecs = Collections.synchronizedMap(new TreeMap<String, SchedulerThreadPoolExecutor>());
    private final Map<String, SchedulerThreadPoolExecutor> fastDispImporterExecs = Collections.synchronizedMap(new TreeMap<String, SchedulerThreadPoolExecutor>());
    private final Map<String, SchedulerThreadPoolExecutor> immediateImporterExecs = Collections.synchronizedMap(new TreeMap<String, SchedulerThreadPoolExecutor>());

    private VccObjectsInfo.VccObjectsInfoCache vccObjectsInfoCache = null;

    private InteractionRegulator interactionRegulator = null;

    private SumObjectsCache sumObjectsCache;

    private boolean blockNewFiles = false;

    /**
     * Common abstract private class for stages processing threads (file/import)
     */
    private abstract class SumScheduleProcessingThread extends ScheduleProcessingThread {

        public SumScheduleProcessingThread(final ScheduleInfo scheduleInfo, final double taskPriority) {
            super(scheduleInfo, taskPriority);
        }

        public SumScheduleProcessingThread(final ScheduleInfo scheduleInfo) {
            super(scheduleInfo);
        }

        @Override
        public String getStateString(final boolean showTimeStats) {
            final ScheduleInfo info = this.getScheduleInfo();
            final SumAppClasses.SumSchedule schedule = this.getSchedule();
            // The partition name is looked up on every call, so a partition missing from the cache
            // fails this state rendering.
            return String.format("[%2$s]%1$s: %3$s: %4$s%5$s", schedule.debugName(), vccObjectsInfoCache.getInfoByPartition(schedule.getPartitionId()).partitionName, info.getTasksCaptions(true, true),
                    SumStatus.getByCode(schedule.getStatus()), showTimeStats ? info.timeStats : "");
        }

    }

    /**
     * File downloading thread class
     */
    private class FileThread extends SumScheduleProcessingThread {

        private AtomicInteger downloadCounter;
        private AtomicInteger processCounter;

        public FileThread(final ScheduleInfo scheduleInfo) {
            super(scheduleInfo);
        }

        @SuppressWarnings("serial")
        private class TransferCallbackImpl implements TransferCallback {

            private final ScheduleInfo info;
            private final String remoteFileName;
            private final String localFileName;
            private final long downloadingTimeout;
            private final long downloadStartTs;

            /**
             * The start timestamp is taken before the download is started, so the timeout check in
             * onFinish measures the whole transfer. All final fields are assigned before any path
             * can reach onFinish.
             */
            public TransferCallbackImpl(final ScheduleInfo info) {
                downloadingTimeout = SumProperties.downloadingTimeout.get();
                this.info = info;
                downloadStartTs = System.currentTimeMillis();
                final SumAppClasses.SumTask task = info.task;
                final SumAppClasses.SumSchedule schedule = getSchedule();
                final Long partitionId = schedule.getPartitionId();
                // The host value "sum.tmp" marks a file already placed in the temp directory.
                // onFinish is called straight from the constructor, with no transfer, so both
                // counters are decremented before the constructor returns.
                if (StringUtils.equals("sum.tmp", schedule.getFtCredentials().getHost())) {
                    remoteFileName = "sum.tmp/" + task.getFileName();
                    localFileName = SumProperties.tempDir.get() + task.getFileName();
                    try {
                        // The checked RemoteException is wrapped so the constructor can call
                        // onFinish. It reaches the generic Exception handler in process() as an
                        // internal file error.
                        this.onFinish(TransferStatus.OK, "");  // The file is already in the temp dir: no transfer needed.
                    } catch (RemoteException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    remoteFileName = task.getFileName();
                    localFileName = SumUtils.formLocalFileName(remoteFileName, schedule);
                    final long maxFileSize = SumProperties.maxFtpFileSize.get();
                    SumUtils.info(
                            "Initiating FTP download for partition %1$d (task %8$s of schedule %7$s): file %2$s from %4$s to %3$s with timeout %5$g sec and maximal file size %6$d bytes",
                            partitionId, remoteFileName, localFileName, schedule.getFtCredentials(), downloadingTimeout / 1000.0, maxFileSize, schedule.debugName(), info.schedule.debugName());
                    // Asynchronous: onFinish is expected to be called later on another thread.
                    // Both counters must already exist before this call, which is why process()
                    // creates them before building the callback.
                    filesExchangeService.download(partitionId, remoteFileName, localFileName, schedule.getFtCredentials(), downloadingTimeout, this, maxFileSize);
                }
            }

            @Override
            public void onFinish(final TransferStatus status, final String statusText) throws RemoteException {
                // Set on both success and failure, so later stages can find the local path even
                // for a partial download.
                info.localFileName = localFileName;

                try {
                    try {
                        if (status == TransferStatus.OK) {
                            SumUtils.info("File '%1$s' for task %5$s of schedule %4$s downloaded successfully. (Status: '%2$s'; Message: '%3$s')", remoteFileName, status.toString(), statusText,
                                    getSchedule().debugName(), info.schedule.debugName());
                        } else {
                            SumUtils.warn("Error downloading file '%1$s' for task %5$s of schedule %4$s: Status: '%2$s'; Message: '%3$s'", remoteFileName, status.toString(), statusText,
                                    getSchedule().debugName(), info.schedule.debugName());
                            info.fileFailMsg = String.format("unable to download the file %1$s: %2$s%3$s", info.task.getFileName(), status.getMessage(),
                                    StringUtils.isBlank(statusText) ? "" : " (" + statusText + ")");
                            // Elapsed time at least the configured timeout is treated as a
                            // timed-out transfer rather than an ordinary failure. Only then is the
                            // partition's download connection pool disabled, so other errors leave
                            // pooling untouched.
                            if (System.currentTimeMillis() - downloadStartTs >= downloadingTimeout) {
                                SumUtils.error("DE26854 may be reproduced. Timeout downloading remoteFileName='%1$s', localFileName='%2$s' for task %3$s of schedule %4$s", remoteFileName, localFileName,
                                        info.schedule.debugName(), getSchedule().debugName());
                                final Long partitionId = getSchedule().getPartitionId();
                                filesExchangeService.disableConnectionPoolForDownload(partitionId);
                            }
                            return;
                        }

                    } finally {
                        // Runs on every path, including the early return on a failed transfer, so
                        // the download counter always drops and the waiting FileThread in
                        // process() is woken. Skipping it would leave process() blocked forever.
                        synchronized (downloadCounter) {
                            downloadCounter.decrementAndGet();
                            downloadCounter.notifyAll();
                        }
                    }

                    // Processing of the file starts only after every download of this FileThread
                    // has finished. The counter is shared, so each callback waits for its siblings
                    // before calling processTaskFile.
                    try { // wait until all downloads are finished
                        synchronized (downloadCounter) {
                            while (downloadCounter.get() > 0) {
                                downloadCounter.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        // On interrupt the flag is restored and processing still goes ahead. The
                        // callback does not abort the task here.
                        Thread.currentThread().interrupt();
                    }

                    processTaskFile(info);
                } finally {
                    // Always decremented, even when the download failed or processTaskFile throws,
                    // so process() can leave its second wait loop. A failed download never reaches
                    // processTaskFile, and process() then reports the failure through fileSuccess.
                    synchronized (processCounter) {
                        processCounter.decrementAndGet();
                        processCounter.notifyAll();
                    }
                }

            }
        }

        @Override
        public void process() {
            final ScheduleInfo scheduleInfo = getScheduleInfo();
            final SumAppClasses.SumSchedule schedule = getSchedule();
            final SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(schedule.getPartitionId());
            try {
                // While blockNewFiles is set, the schedule is dropped without any stage change or
                // finalStage call.
                if (blockNewFiles) {
                    SumUtils.warn("File processing tasks are blocked: schedule %1$s tasks are deleted.", schedule.debugName());
                    return;
                }
                SumUtils.info("Starting files processing task for schedule %1$s: %2$s", schedule.debugName(), ThreadPoolUtils.getPoolStatus(getExecutor()));
                schedulesManager.newStage(scheduleInfo, SumStatus.DOWNLOAD);

                try {
                    final int activeTaskCount = 1;
                    // Each counter starts at the number of callbacks created, which is one here.
                    // Every callback must decrement each counter exactly once, or the waits below
                    // never end.
                    downloadCounter = new AtomicInteger(activeTaskCount);
                    processCounter = new AtomicInteger(activeTaskCount);
                    SumUtils.debug("Going to download a file for schedule %s", schedule.debugName());

                    // The constructor starts the download, or finishes at once for "sum.tmp". The
                    // instance itself is not kept, because the callback reports back only through
                    // the counters and scheduleInfo.
                    new TransferCallbackImpl(scheduleInfo);
                    // Blocks until onFinish has decremented downloadCounter, whether the download
                    // succeeded or failed. The wait is in a loop to guard against spurious
                    // wakeups.
                    synchronized (downloadCounter) {
                        while (downloadCounter.get() > 0) {
                            downloadCounter.wait();
                        }
                    }

                    // The stage moves to FILE_PROCESS only after all downloads are done.
                    // processTaskFile may already be running in the callback thread by then.
                    schedulesManager.newStage(scheduleInfo, SumStatus.FILE_PROCESS);
                    SumUtils.debug("Going to process a file for schedule %s", schedule.debugName());

                    synchronized (processCounter) {
                        while (processCounter.get() > 0) {
                            processCounter.wait();
                        }
                    }

                } catch (final InterruptedException e) {
                    SumUtils.error("Schedule %1$s downloading thread interrupted", schedule.debugName());
                    // The finalStage status is set here before returning, because the generic
                    // catch below is not reached for an interruption. The interrupt flag is then
                    // restored for the pool thread.
                    schedulesManager.finalStage(scheduleInfo.rd.internalInterruptedExecution(e));
                    Thread.currentThread().interrupt();
                    return;
                }

                // fileSuccess is read only after both counters reach zero, so it reflects the
                // finished download and processing of the file.
                if (!scheduleInfo.fileSuccess) {
                    SumUtils.error("Schedule %1$s execution aborted due to file downloading/processing error (see above logs for a reason).", schedule.debugName());
                    // Caught below as ScheduleInterruptedException and recorded as a file error,
                    // carrying the message built in onFinish.
                    throw new ScheduleInterruptedException(scheduleInfo, scheduleInfo.fileFailMsg);
                }

                SumUtils.info("File task for schedule %1$s completed", schedule.debugName());
                SumUtils.debug("Initializing import thread for schedule %1$s", schedule.debugName());
                // The import keeps the file task's priority. Once the import is queued, this
                // thread is done and import failures are recorded by execImportTask.
                final ImportThread imp = new ImportThread(scheduleInfo, this.getTaskPriority());
                SumUtils.info("Adding import task for schedule %1$s.", schedule.debugName());
                schedulesManager.newStage(scheduleInfo, SumStatus.IMPORT_WAIT);
                execImportTask(imp);

            } catch (final ScheduleCancelledException e) {
                SumUtils.info("Schedule %1$s is cancelled by user", this.getSchedule().debugName());
                schedulesManager.finalStage(getScheduleInfo().rd.cancelled());
            } catch (final ScheduleInterruptedException e) {
                SumUtils.error("Schedule %1$s is interrupted on file stage", this.getSchedule().debugName());
                schedulesManager.finalStage(getScheduleInfo().rd.fileError(e));
            } catch (final Exception e) {
                SumUtils.error("Unexpected exception on schedule %1$s download", e, this.getSchedule().debugName());
                schedulesManager.finalStage(getScheduleInfo().rd.internalFileError(e));
            } finally {
                SumUtils.debug("Finished files processing task for schedule %1$s", this.getSchedule().debugName());
            }

        }

    }

    private static SchedulerThreadPoolExecutor getOrCreateImporterExecutor(
            final Map<String, SchedulerThreadPoolExecutor> execs,
            final String dsName, final boolean createIfNotExists, final IntSupplier poolSizeSupplier, final String newNamePrefix) {
        // A null datasource name shares one executor under the key "main". A datasource actually
        // named "main" would share that same executor.
        final String key = dsName != null ? dsName : "main";
        // Lock-free first read through the synchronized map. The check is repeated under the map's
        // monitor so that two callers never create two pools for the same key.
        SchedulerThreadPoolExecutor result = execs.get(key);
        if (result == null && createIfNotExists) {
            synchronized (execs) {
                result = execs.get(key);
                if (result == null) {
                    // The pool size is read only when the executor is created. Later property
                    // changes do not resize an existing pool. Core and maximum sizes are equal,
                    // giving a fixed-size pool.
                    final int newPoolSize = poolSizeSupplier.getAsInt();
                    result = new SchedulerThreadPoolExecutor(newPoolSize, newPoolSize, newNamePrefix + key, "-");
                    execs.put(key, result);
                }
            }
        }
        return result;
    }

    private SchedulerThreadPoolExecutor getStandardImporterExecutor(final long partitionId, final boolean createIfNotExists) {
        final String dsName = vccObjectsInfoCache.getInfoByPartition(partitionId).dbInfo.dsName;
        final IntSupplier poolSizeSupplier = () -> {
            // A per-datasource size overrides the global one. For example, the mapping value "4"
            // gives a 4-thread pool, while a non-numeric value is logged and falls back to
            // simultaneousImportThreads.
            final String dedicatedPoolSize = SumProperties.simultaneousImportThreadsForDS.get().get(dsName);
            if (dedicatedPoolSize != null) {
                try {
                    return Integer.valueOf(dedicatedPoolSize);
                } catch (final NumberFormatException e) {
                    SumUtils.error("Invalid pool size setting for datasource %s: \"%s\"", dsName, dedicatedPoolSize);
                }
            }
            return SumProperties.simultaneousImportThreads.get();
        };
        return getOrCreateImporterExecutor(standardImporterExecs, dsName, createIfNotExists, poolSizeSupplier, "sum-import-");
    }

    private SchedulerThreadPoolExecutor getFastDispImporterExecutor(final long partitionId, final boolean createIfNotExists) {
        return getOrCreateImporterExecutor(fastDispImporterExecs, vccObjectsInfoCache.getInfoByPartition(partitionId).dbInfo.dsName, createIfNotExists, SumProperties.simultaneousFastDispImportThreads::get,
                "sum-fastdisp-");
    }

    private SchedulerThreadPoolExecutor getImmediateImporterExecutor(final long partitionId, final boolean createIfNotExists) {
        return getOrCreateImporterExecutor(immediateImporterExecs, vccObjectsInfoCache.getInfoByPartition(partitionId).dbInfo.dsName, createIfNotExists,
                SumProperties.simultaneousImmediateImportThreads::get, "sum-immediate-");
    }

    // Returns false after recording a final stage on rejection or any other error. The caller does
    // not need to finalize the schedule again.
    private boolean execImportTask(final ImportThread imp) {
        final Long partitionId = imp.getSchedule().getPartitionId();
        try {
            final SchedulerThreadPoolExecutor importerExec = getStandardImporterExecutor(partitionId, true);
            importerExec.execute(imp);
            return true;
        } catch (final RejectedExecutionException e) {
            SumUtils.error("Schedule %1$s import execution rejected. Schedule is cancelled (%2$s).", imp.getSchedule().debugName(), e.getMessage());
            final SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);
            schedulesManager.finalStage(imp.getScheduleInfo().rd.internalRejectedExecution(e));
        } catch (final Exception e) {
            SumUtils.error("Unexpected exception", e);
            final SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);
            schedulesManager.finalStage(imp.getScheduleInfo().rd.internalError(e));
        }
        return false;
    }

    private boolean execFastDispImportTask(final ImportThread imp) {
        final Long partitionId = imp.getSchedule().getPartitionId();
        try {
            final ThreadPoolExecutor importerExec = getFastDispImporterExecutor(partitionId, true);
            importerExec.execute(imp);
            return true;
        } catch (final RejectedExecutionException e) {
            SumUtils.error("Schedule %1$s FastDisp import execution rejected. Schedule is cancelled (%2$s).", imp.getSchedule().debugName(), e.getMessage());
            final SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);
            schedulesManager.finalStage(imp.getScheduleInfo().rd.internalRejectedExecution(e));
        } catch (final Exception e) {
            SumUtils.error("Unexpected exception", e);
            final SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);
            schedulesManager.finalStage(imp.getScheduleInfo().rd.internalError(e));
        }
        return false;
    }

    private boolean execImmediateImportTask(final ImportThread imp) {
        final Long partitionId = imp.getSchedule().getPartitionId();
        try {
            // In this mode the import runs on its own newly started thread rather than in the
            // immediate pool, so the pool's limit does not apply.
            if (SumProperties.executeImmediatesInCallerThread.get()) {
                SumUtils.debug("Starting separate immediate schedule's %s import", imp.getSchedule().debugName());
                imp.start();
                return true;
            }
            final ThreadPoolExecutor immediateImporterExec = getImmediateImporterExecutor(partitionId, true);
            immediateImporterExec.execute(imp);
            return true;
        } catch (final RejectedExecutionException e) {
            SumUtils.error("Schedule %1$s immediate import execution rejected. Schedule is cancelled (%2$s).", imp.getSchedule().debugName(), e.getMessage());
            final SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);
            schedulesManager.finalStage(imp.getScheduleInfo().rd.internalRejectedExecution(e));
        } catch (final Exception e) {
            SumUtils.error("Unexpected exception", e);
            final SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);
            schedulesManager.finalStage(imp.getScheduleInfo().rd.internalError(e));
        }
        return false;
    }

    /**
     * Import stage thread class
     */
    class ImportThread extends SumScheduleProcessingThread {

        private final long creationTime = System.currentTimeMillis();
        private final int executionCounter;
        private final SumPropertiesClasses.ImportReexecutionReason reexecutionReason;

        public ImportThread(final ScheduleInfo scheduleInfo, final double taskPriority) {
            this(scheduleInfo, taskPriority, null, 1);
        }

        public ImportThread(final ScheduleInfo scheduleInfo, final double taskPriority, final SumPropertiesClasses.ImportReexecutionReason reexecutionReason, final int executionCounter) {
            super(scheduleInfo, taskPriority);
            this.executionCounter = executionCounter;
            this.reexecutionReason = reexecutionReason;
        }

        public int getExecutionCounter() {
            return executionCounter;
        }

        public SumPropertiesClasses.ImportReexecutionReason getReexecutionReason() {
            return reexecutionReason;
        }

        /**
         * The partition check comes first. The list check applies only to CALL_LIST tasks, and
         * only when the partition is not suspended, so one log line names the first suspension
         * found.
         */
        private boolean executionAllowed(final ScheduleInfo info) {
            boolean suspended = interactionRegulator.partitionSuspended(info.partitionId);

            if (suspended) {
                SumUtils.info("partition #%d is suspended", info.partitionId);
            }

            if (!suspended) {
                if (info.task.getType() == SumAppClasses.SumImportType.CALL_LIST) {
                    suspended = interactionRegulator.listSuspended(info.task.getCallListId());
                }

                if (suspended) {
                    SumUtils.info("list #%d is suspended", info.task.getCallListId());
                }
            }

            return !suspended;
        }

        private double calculateNewThreadPriority(final SumPropertiesClasses.ImportReexecutionReason reexecReason) {
            final boolean changePriority = SumProperties.importChangeTaskPriorityReasons.get().contains(reexecReason);
            if (changePriority) {
                // The delta is added only for the reasons listed in
                // importChangeTaskPriorityReasons. For example, priority 5.0 with a delta of -1.0
                // gives 4.0 for the copy, and repeated re-executions keep adding the delta.
                return this.getTaskPriority() + SumProperties.importTaskPriorityDelta.get();
            }
            return this.getTaskPriority();
        }

        /**
         * Creates a copy of this import thread for re-execution, with a recalculated task priority
         * and an incremented execution counter.
         */
        protected ImportThread createACopy(final SumPropertiesClasses.ImportReexecutionReason reexecReason) {
            // The copy shares the same ScheduleInfo instance rather than a clone. The counter
            // starts at 1 for a first run, so the Nth re-execution carries N+1.
            return new ImportThread(this.getScheduleInfo(), this.calculateNewThreadPriority(reexecReason), reexecReason, this.executionCounter + 1);
        }
    }

}
