package com.syratec.scheduler.sum;
import com.syratec.discovery.HostDiscoveryListener;
import com.syratec.inf.dc.SumResourceData;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.service.annotations.VccService;
import com.syratec.util.ExceptionUtils;
import com.syratec.util.StrUtils;
import com.syratec.util.ThreadPoolUtils;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.saforum.ais.amf.RemoveCsiCallback;
import org.saforum.ais.amf.SetCsiCallback;

@VccService(name = "ScheduledUpdateManager", roles = "sum", haAware = true,
        dependsOn = {"EJB", "Discovery", "HAManager", "Persistence", "Upload", "RecordingsUpload", "FilesExchange"})
@MBean(objectName = "five9.scheduler:service=ScheduledUpdateManager", description = "Scheduled Update Manager Service")
public class ScheduledUpdateManagerService implements ScheduledUpdateManagerServiceMBean, HostDiscoveryListener,
        SetCsiCallback, RemoveCsiCallback {
    private VccObjectsInfo.VccObjectsInfoCache vccObjectsInfoCache = null;

    /**
     * SUM objects core cache
     */
    private SumObjectsCache sumObjectsCache;

    /**
     * When set, new import tasks are abandoned instead of being executed
     */
    private boolean blockNewImports = false;

    private abstract class SumScheduleProcessingThread extends ScheduleProcessingThread {
        public SumScheduleProcessingThread(ScheduleInfo scheduleInfo, double taskPriority) {
            super(scheduleInfo, taskPriority);
        }

        public SumScheduleProcessingThread(ScheduleInfo scheduleInfo) {
            super(scheduleInfo);
        }

        public String getStateString(boolean showTimeStats) {
            ScheduleInfo info = getScheduleInfo();
            SumAppClasses.SumSchedule schedule = getSchedule();
            return String.format("[%2$s]%1$s: %3$s: %4$s%5$s",
                    schedule.debugName(),
                    vccObjectsInfoCache.getInfoByPartition(schedule.getPartitionId()).partitionName,
                    info.getTasksCaptions(true, true),
                    SumStatus.getByCode(schedule.getStatus()),
                    showTimeStats ? info.timeStats : "");
        }
    }

    class ImportThread extends SumScheduleProcessingThread {
        /**
         * Time of thread creation
         */
        private final long creationTime = System.currentTimeMillis();

        /**
         * Number of this import attempt, starting from 1
         */
        private final int executionCounter;

        /**
         * Reason to run this thread
         */
        private final SumPropertiesClasses.ImportReexecutionReason reexecutionReason;

        ImportThread(ScheduleInfo scheduleInfo, double taskPriority, int executionCounter,
                SumPropertiesClasses.ImportReexecutionReason reexecutionReason) {
            super(scheduleInfo, taskPriority);
            this.executionCounter = executionCounter;
            this.reexecutionReason = reexecutionReason;
        }

        @Override
        public void process() {
            ScheduleInfo info = getScheduleInfo();
            SumAppClasses.SumSchedule schedule = getSchedule();
            if (schedule.getPartitionId() == null) {
                throw new IllegalArgumentException("Schedule partitionId is null");
            }
            long partitionId = schedule.getPartitionId();
            SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);

            if (SumPropertiesClasses.ImportReexecutionReason.staticIn(reexecutionReason,
                    SumPropertiesClasses.ImportReexecutionReason.SUSPENDED,
                    SumPropertiesClasses.ImportReexecutionReason.PARALLEL_LIMIT)) {
                // Lets go to sleep for sometime if schedule was suspended (because of suspended objects)
                // or hasn't started due to parallel imports limit.
                long timeToSleepFor = (Long) SumProperties.importReexecSleepTime.get() - (System.currentTimeMillis() - creationTime);
                if (timeToSleepFor > 0) {
                    SumUtils.debug("Sleep schedule %s import thread for %d milliseconds (recent reexecution)",
                            schedule.debugName(), timeToSleepFor);
                    try {
                        // An interrupted sleep does not abort the import. The interrupt flag is
                        // restored and processing continues straight away.
                        sleep(timeToSleepFor);
                    } catch (InterruptedException e) {
                        // keep the interrupt status
                        Thread.currentThread().interrupt();
                    }
                }
            }

            // Every path that queues a new attempt through reexec sets this flag. The outer
            // finally uses it to choose between the "finished" and the "another attempt expected"
            // log message.
            boolean restart = false;
            // This is empty on the first batch. Later batches report the 1-based line they resume
            // from, so with 500 lines already imported the message reads " from line 501".
            String logBatchLines = info.isFirstTimeBatch() ? "" : " from line " + (info.batchImportedLinesCount + 1);
            try {
                try {
                    // The block flag is checked before the suspension and partition checks. While
                    // imports are blocked, every pending task is abandoned rather than requeued.
                    if (blockNewImports) {
                        SumUtils.warn("Import tasks are blocked: schedule %s will be abandoned", schedule.debugName());
                        schedulesManager.finalStage(info.rd.abandoned());
                        return;
                    }

                    if (!executionAllowed(info)) {
                        // When requeueing is enabled, the task is re-executed with reason
                        // SUSPENDED, and the new thread sleeps before it checks again. Otherwise
                        // the task is finished as abandoned.
                        if ((Boolean) SumProperties.requeueTaskIfSuspended.get()) {
                            SumUtils.info(
                                    "Schedule %s import processing is not allowed (suspended objects): "
                                            + "schedule will be restarted with thread priority %f",
                                    schedule.debugName(),
                                    calculateNewThreadPriority(SumPropertiesClasses.ImportReexecutionReason.SUSPENDED)
                            );
                            reexec(schedulesManager, SumPropertiesClasses.ImportReexecutionReason.SUSPENDED);
                            restart = true;
                        } else {
                            SumUtils.warn("Schedule %s import processing is not allowed (suspended objects): task will be abandoned", schedule.debugName());
                            schedulesManager.finalStage(info.rd.abandoned());
                        }
                        return;
                    }

                    // The partition-ownership check applies only when processing of pending tasks
                    // for unattended partitions is disabled.
                    if (!(Boolean) SumProperties.processPendingTaskForUnattendedPartition.get() && !canServePartition(partitionId)) {
                        SumUtils.warn("This SUM host no more serve for partition %d: schedule %s tasks will be abandoned", partitionId, schedule.debugName());
                        schedulesManager.finalStage(info.rd.abandoned());
                        return;
                    }

                    if (executionCounter == 1) {
                        SumUtils.info("Starting import for schedule %s%s with priority %f and number %d: %s",
                                schedule.debugName(), logBatchLines, getTaskPriority(), getTaskNumber(), ThreadPoolUtils.getPoolStatus(getExecutor()));
                    } else {
                        SumUtils.info("Starting %d import attempt for schedule %s%s with priority %f and number %d: %s",
                                executionCounter, schedule.debugName(), logBatchLines, getTaskPriority(),
                                getTaskNumber(), ThreadPoolUtils.getPoolStatus(getExecutor()));
                    }

                    VccObjectsInfo vccObjectInfo = vccObjectsInfoCache.getInfoByPartition(partitionId);
                    // The first stage records the partition's DB info on the schedule. Later
                    // stages compare against it, so that all batches of one schedule target the
                    // same database unless the configured mode says otherwise.
                    if (info.dbInfo == null) {
                        info.dbInfo = vccObjectInfo.dbInfo;
                    } else if (!info.dbInfo.equals(vccObjectInfo.dbInfo)) {
                        // Database info for partition has been changed (possible reasons: GR, MM, etc.)
                        String fmtStr = "Schedule %s DBInfo has been changed: previous %s: new: %s. (Possible reasons: GR, MM, etc.)";
                        SumPropertiesClasses.ChangedDatabaseHandlingMode cdhMode = (SumPropertiesClasses.ChangedDatabaseHandlingMode) SumProperties.importBatchChangedDatabaseHandling.get();
                        switch (cdhMode) {
                            case USE_OLD:
                                SumUtils.warn(fmtStr + " Will use the previous one to prevent data inconsistency and replication crashes.", schedule.debugName(), info.dbInfo, vccObjectInfo.dbInfo);
                                // The copy keeps every partition and domain field of the current
                                // info and replaces only the DB info with the schedule's stored
                                // one. The shared cache entry is left untouched.
                                vccObjectInfo = new VccObjectsInfo(info.dbInfo, vccObjectInfo.partitionId, vccObjectInfo.partitionName, vccObjectInfo.domainId, vccObjectInfo.domainName, vccObjectInfo.domainHostId, vccObjectInfo.domainHostName, vccObjectInfo.partitionFlags);
                                break;
                            case USE_NEW:
                                SumUtils.warn(fmtStr + " Will use the new one.", schedule.debugName(), info.dbInfo, vccObjectInfo.dbInfo);
                                info.dbInfo = vccObjectInfo.dbInfo;
                                break;
                            case ABORT:
                                SumUtils.warn(fmtStr + " Task will be abandoned.", schedule.debugName(), info.dbInfo, vccObjectInfo.dbInfo);
                                schedulesManager.finalStage(info.rd.abandoned());
                                return;
                            default:
                                throw ExceptionUtils.unknownEnumValue(cdhMode);
                        }
                    }
                    SumUtils.info("VccObjectsInfo for schedule %1$s: %2$s; DB recipient: %3$s", schedule.debugName(), vccObjectInfo, info.getTasksCaptions(true, false));

                    schedulesManager.newStage(info, SumStatus.IMPORT_PREPARE);

                    // Active imports are counted in the schedule's own database. When the
                    // per-partition limit is already reached, including this schedule's own count,
                    // the task is re-executed with reason PARALLEL_LIMIT instead of running.
                    Map<Long, SumStatus> prioritizedActiveImports = SumDBUtils.getPrioritizedActiveImports(schedule, info.dbInfo);
                    int simultaneousImportsAllowed = (Integer) SumProperties.simultaneousImportThreadsPerPartition.get();
                    if (simultaneousImportsAllowed <= prioritizedActiveImports.size()) {
                        SumUtils.info(
                                "Delaying schedule %s import: %d simultaneous imports per partition are allowed,"
                                        + " now there are %d active imports: %s",
                                schedule.debugName(),
                                simultaneousImportsAllowed,
                                prioritizedActiveImports.size(),
                                prioritizedActiveImports
                        );
                        reexec(schedulesManager, SumPropertiesClasses.ImportReexecutionReason.PARALLEL_LIMIT);
                        restart = true;
                        return;
                    }

                    CustomerDbChecker dbChecker = new CustomerDbChecker(info.dbInfo);
                    try {
                        dbChecker.checkDbState(info.task.getType(), info.getImportObjectIds());
                    } catch (CustomerDbChecker.DbCheckException e) {
                        // The state is set to FAILURE before the exception is thrown. The outer
                        // handler then records an import error for the schedule.
                        info.scheduleState = ScheduleInfo.ScheduleState.FAILURE;
                        SumUtils.error("Error preparing import for %1$s: DB state check failure", e, schedule.debugName());
                        throw new ScheduleInterruptedException(info, "error preparing import");
                    }

                    updateStoredProcedures(info.dbInfo);

                    // The handling is chosen once and reused by later batches, so a multi-batch
                    // import does not switch strategy midway.
                    if (info.importHandling == null) {
                        // set only on first stage of import
                        info.importHandling = chooseImportHandling(info.schedule.getType(), info.task, info.approxRecordsCount);
                    }

                    SumImportProcessor importProcessor = new SumImportProcessor(info, schedule.getUserId(), schedule.getType().isScheduled());

                    // The IMPORT stage is entered only after all preconditions pass. Any early
                    // return or requeue above leaves the schedule at IMPORT_PREPARE or earlier.
                    schedulesManager.newStage(info, SumStatus.IMPORT);

                    // execute processing
                    SumUtils.debug("Starting %1$s import processing", info.schedule.debugName());

                    CoreHostNotificator notificator = new CoreHostNotificator(
                            info.dbInfo, partitionId, info.task, importProcessor.getUsedCrmTypes(), info.importHandling == ScheduleInfo.ImportHandling.JAVA
                    );

                    // allEnded runs in finally, so it is always paired with allStarted, including
                    // when the import fails or is interrupted.
                    try {
                        notificator.allStarted();

                        // The temp table is created and filled only on the first batch. Later
                        // batches continue from data loaded earlier.
                        if (info.isFirstTimeBatch()) {
                            info.timeStats.taskStart("IMPORT@load");

                            importProcessor.createTempTable();

                            if (info.importById) {
                                importProcessor.loadIdData();
                            } else {
                                Set<String> dispNames;
                                // Disposition names are needed only for DISPOSITIONS imports.
                                // Every other type passes an empty set.
                                if (info.task.getType() == SumAppClasses.SumImportType.DISPOSITIONS) {
                                    dispNames = sumObjectsCache.getDispositionNames(partitionId);
                                } else {
                                    dispNames = new HashSet<>();
                                }
                                importProcessor.loadData(dispNames, sumObjectsCache.getCrmFieldInfos(partitionId));
                            }

                            info.timeStats.taskEnd("IMPORT@load");
                        }

                        SumUtils.ImportResults results = importProcessor.execute(info.timeStats);

                        // An empty result set means no target object was found. This is treated as
                        // an interrupted schedule, not as a success.
                        if (results.isEmpty()) {
                            throw new ScheduleInterruptedException(info, "task for file '%1$s' has no associated objects to import data to", info.task.getFileName());
                        }

                        boolean hasErrors = false;
                        StringBuilder executionResults = new StringBuilder();
                        ImportResult lastImportResult = null;
                        // Only the first result, or one whose state is worse than the current
                        // pick, becomes lastImportResult. The order is ALL_OK, then HAS_PROBLEMS,
                        // then ERROR or SKIPPED, so the stored importResult reflects the worst
                        // outcome seen, and the first result wins ties.
                        for (ImportResult result : results.values()) {
                            if (lastImportResult == null) {
                                lastImportResult = result;
                            }
                            String objectName = info.getObjectCaption(false, false);
                            String msg = "";
                            switch (result.state) {
                                case ALL_OK:
                                    msg = "import completed without DB import warnings";
                                    break;
                                case HAS_PROBLEMS:
                                    info.hasImportWarnings = true;
                                    msg = "import completed with DB import warnings";
                                    if (ImportResult.ImportState.ALL_OK == lastImportResult.state) {
                                        lastImportResult = result;
                                    }
                                    break;
                                case ERROR:
                                case SKIPPED:
                                    hasErrors = true;
                                    msg = result.message;
                                    String errorMsgFormat = ImportResult.ImportState.ERROR == result.state
                                            ? "Error importing %1$s to %2$s: %3$s"
                                            : "%1$s hasn't been imported to %2$s: %3$s";
                                    SumUtils.error(errorMsgFormat, info.schedule.debugName(), objectName, msg);
                                    if (ImportResult.ImportState.ALL_OK == lastImportResult.state || ImportResult.ImportState.HAS_PROBLEMS == lastImportResult.state) {
                                        lastImportResult = result;
                                    }
                                    break;
                                default:
                                    throw ExceptionUtils.unknownEnumValue(result.state);
                            }
                            executionResults.append(String.format("%1$s %2$s", objectName, msg));
                        }
                        // store results
                        if (hasErrors) {
                            info.scheduleState = ScheduleInfo.ScheduleState.FAILURE;
                        } else {
                            info.scheduleState = info.isBatchImportCompleted() ? ScheduleInfo.ScheduleState.COMPLETED : ScheduleInfo.ScheduleState.PARTIALLY_COMPLETED;
                        }
                        SumResourceData.Result rdResult;
                        // ERROR or SKIPPED results give IMPORT_ERROR. Warnings alone still count
                        // as SUCCESS, and only a fully clean run is EXCELLENT.
                        if (hasErrors) {
                            rdResult = SumResourceData.Result.IMPORT_ERROR;
                        } else if (info.hasImportWarnings) {
                            rdResult = SumResourceData.Result.SUCCESS;
                        } else {
                            rdResult = SumResourceData.Result.EXCELLENT;
                        }
                        info.status = new SumResourceData(rdResult, executionResults.toString());
                        // Stats collected by an earlier batch are carried into this batch's chosen
                        // result, so a later batch that skipped stats collection does not drop
                        // them. The earlier result is taken only when it has the stats and the new
                        // one lacks them.
                        if (info.importResult != null && info.importResult.areNecessaryStatsCollected && !lastImportResult.areNecessaryStatsCollected) {
                            lastImportResult.copyStatsFrom(info.importResult);
                        }
                        info.importResult = lastImportResult;

                    } catch (ScheduleInterruptedException e) {
                        info.scheduleState = ScheduleInfo.ScheduleState.FAILURE;
                        throw e;
                    } catch (SumImportUtils.SumImportException e) {
                        SumUtils.error("error loading data", e, new Object[0]);
                        info.scheduleState = ScheduleInfo.ScheduleState.FAILURE;
                        String msg = e.getMessage();
                        throw new ScheduleInterruptedException(info, StrUtils.isEmpty(msg) ? "error loading data" : msg);
                    } catch (Exception e) {
                        SumUtils.error("Error executing import %1$s", e, info.schedule.debugName());
                        info.scheduleState = ScheduleInfo.ScheduleState.FAILURE;
                        throw new ScheduleInterruptedException(info, "error importing data from file '%1$s'. Process stopped", info.task.getFileName());
                    } finally {
                        notificator.allEnded();
                    }

                    // FAILURE counts as "all imported" so that a failed batch is finalized instead
                    // of re-queued. Only PARTIALLY_COMPLETED leads to a BATCH re-execution.
                    boolean allImported = (ScheduleInfo.ScheduleState.COMPLETED == info.scheduleState) || (ScheduleInfo.ScheduleState.FAILURE == info.scheduleState);
                    boolean isFailure = ScheduleInfo.ScheduleState.FAILURE == info.scheduleState;
                    SumImportProcessor.ResultIds resultIds = importProcessor.getResultIds();
                    // The CRM change notification is sent only for non-failed runs that produced
                    // result ids. The list id is 0 for any type other than CALL_LIST.
                    if (!isFailure && resultIds != null) {
                        long listId = info.task.getType() == SumAppClasses.SumImportType.CALL_LIST ? info.task.getCallListId() : 0L;
                        info.timeStats.taskStart("FINAL@notifyCs");
                        notificator.extraCrmRecordsNotification(listId, resultIds.added, resultIds.updated, resultIds.deleted);
                        info.timeStats.taskEnd("FINAL@notifyCs");
                    }

                    String errorsMsg = !isFailure ? "successfully" : "internal import failure";
                    if (!isFailure) {
                        errorsMsg += !info.hasImportWarnings ? " without DB import issues" : " with DB import issues";
                    }
                    if (allImported) {
                        SumUtils.info(
                                "Import for schedule %1$s is completed %2$s (is batch: %3$b, lines: %4$d).",
                                schedule.debugName(),
                                errorsMsg,
                                info.isMultiBatch,
                                info.loadResult.linesCount
                        );

                        schedulesManager.finalStage(
                                !isFailure
                                        ? info.rd.success(errorsMsg, info.hasImportWarnings)
                                        : info.rd.importError(errorsMsg)
                        );
                    } else {
                        SumUtils.info(
                                "Import for schedule %1$s is completed PARTIALLY %2$s (is batch: %3$b, batch progress: %4$d/%5$d). Going to re-queue not completed tasks",
                                schedule.debugName(),
                                errorsMsg,
                                info.isMultiBatch,
                                info.batchImportedLinesCount,
                                info.loadResult.linesCount
                        );
                        reexec(schedulesManager, SumPropertiesClasses.ImportReexecutionReason.BATCH);
                        restart = true;
                    }
                } catch (ScheduleCancelledException e) {
                    SumUtils.info("Schedule %1$s is cancelled by user", getSchedule().debugName());
                    // do not process further
                    schedulesManager.finalStage(info.rd.cancelled());
                } catch (ScheduleInterruptedException e) {
                    SumUtils.error("Schedule %1$s is interrupted on import stage", e, getSchedule().debugName());
                    schedulesManager.finalStage(info.rd.importError(e));
                } catch (Exception e) {
                    SumUtils.error("Unexpected exception on schedule %1$s import", e, getSchedule().debugName());
                    schedulesManager.finalStage(info.rd.internalImportError(e));
                }
            } finally {
                if (!restart) {
                    SumUtils.info("Finished import for schedule %1$s%2$s", getSchedule().debugName(), logBatchLines);
                } else {
                    SumUtils.info(
                            "Finished %3$d import attempt for schedule %1$s%2$s. Another one is expected.",
                            getSchedule().debugName(), logBatchLines, executionCounter);
                }
            }
        }

    }
}
