/*
 * Holds the mutable state of one schedule run: the schedule with its task and partition id,
 * captured when the object is built, plus file, import and multi-batch progress, the load result
 * and a `status` outcome. The inner `SumRD`, reached through the `rd` field, records an outcome by
 * overwriting `status` and hands back an `RDResult` that points at the owning object. Task and
 * object captions are looked up in the shared `TaskObjectNamesCache`, and timing goes to a
 * per-instance `TimeStats`. The copy constructor builds an independent snapshot: `status`,
 * `crmIds`, `importResult`, `loadResult` and `timeStats` are duplicated, while other references
 * are shared.
 */
package com.syratec.scheduler.sum;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.DBInfo;
import com.syratec.inf.dc.SumResourceData;
import com.syratec.util.ExceptionUtils;
import com.syratec.util.FieldAppender;
import com.syratec.util.StrUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

class ScheduleInfo {

    /**
     * Returned by every `SumRD` outcome method. The constructor is private, so only code inside
     * `ScheduleInfo` can create one, and in the shown code that is `rd()`. Holding one therefore
     * means `status` was just written on the wrapped `scheduleInfo`.
     */
    public static class RDResult {

        public final ScheduleInfo scheduleInfo;

        private RDResult(ScheduleInfo scheduleInfo) {
            this.scheduleInfo = scheduleInfo;
        }
    }

    /**
     * A non-static inner class, so each instance is bound to the `ScheduleInfo` that created it
     * through `ScheduleInfo.this`. The `rd` field initializer creates exactly one per
     * `ScheduleInfo`, including copies.
     */
    public class SumRD {

        private SumRD() {
            // no direct instantiation. it has to start working only when parent ScheduleInfo is created
        }

        /**
         * Builds the status text. A blank message becomes null and the reason is dropped, so for
         * example a null message with reason "x" yields null. Otherwise a non-blank reason is
         * appended after a colon: "config error" with "missing column" gives "config error:
         * missing column".
         */
        private SumResourceData resourceData(SumResourceData.Result result, String message, String reason) {
            if (StrUtils.isBlank(message)) {
                message = null;
            } else {
                if (!StrUtils.isBlank(reason)) {
                    message += ": " + reason;
                }
            }
            return new SumResourceData(result, message);
        }

        /**
         * Overwrites `status` on the owning object, so only the last outcome recorded for a run is
         * kept. A fresh `RDResult` is returned on each call.
         */
        private RDResult rd(SumResourceData.Result result, String message, String reason) {
            SumResourceData resData = resourceData(result, message, reason);
            status = resData;

            return new RDResult(ScheduleInfo.this);
        }

        /**
         * The flag inverts into the result: `hasProblems` true gives `SUCCESS` and false gives
         * `EXCELLENT`. The message is kept as given, with no reason appended.
         */
        public RDResult success(String message, boolean hasProblems) {
            return rd(hasProblems ? SumResourceData.Result.SUCCESS : SumResourceData.Result.EXCELLENT, message, null);
        }

        /**
         * With a null message the resulting status text is null, whatever the reason.
         */
        public RDResult cancelled() {
            return rd(SumResourceData.Result.CANCELLED, null, null);
        }

        public RDResult configError(String reason) {
            return rd(SumResourceData.Result.CONFIG_ERROR, "config error", reason);
        }

        /**
         * Uses the exception's already formatted message as the reason. If that message is null or
         * blank, the text stays just "config error".
         */
        public RDResult configError(ScheduleInterruptedException e) {
            return configError(e.getMessage());
        }

        public RDResult fileError(String reason) {
            return rd(SumResourceData.Result.FILE_ERROR, "file error", reason);
        }

        public RDResult fileError(ScheduleInterruptedException e) {
            return fileError(e.getMessage());
        }

        public RDResult importError(String reason) {
            return rd(SumResourceData.Result.IMPORT_ERROR, "import error", reason);
        }

        public RDResult importError(ScheduleInterruptedException e) {
            return importError(e.getMessage());
        }

        /**
         * `Throwable.toString()` yields the class name plus the message. An `IOException` with
         * message "disk full" therefore gives "internal file error: java.io.IOException: disk
         * full". A null `t` throws before any status is set.
         */
        public RDResult internalFileError(Throwable t) {
            return rd(SumResourceData.Result.INTERNAL_FILE_ERROR, "internal file error", t.toString());
        }

        public RDResult internalImportError(Throwable t) {
            return rd(SumResourceData.Result.INTERNAL_IMPORT_ERROR, "internal import error", t.toString());
        }

        /**
         * A private funnel that the `Throwable`, rejected-execution, interrupted-execution and
         * abandoned cases all use. Each of them ends as `INTERNAL_ERROR` with "internal error" as
         * the message prefix.
         */
        private RDResult internalError(String reason) {
            return rd(SumResourceData.Result.INTERNAL_ERROR, "internal error", reason);
        }

        public RDResult internalError(Throwable t) {
            return internalError(t.toString());
        }

        /**
         * A null exception message is concatenated as the text "null", giving "internal error:
         * execution rejected: null".
         */
        public RDResult internalRejectedExecution(RejectedExecutionException e) {
            return internalError("execution rejected: " + e.getMessage());
        }

        public RDResult internalInterruptedExecution(InterruptedException e) {
            return internalError("execution interrupted: " + e.getMessage());
        }

        public RDResult recovered() {
            return rd(SumResourceData.Result.SYSTEM_RECOVERY, null, null);
        }

        /**
         * Abandonment has no result value of its own. It is recorded as `INTERNAL_ERROR` with the
         * reason "task abandoned".
         */
        public RDResult abandoned() {
            return internalError("task abandoned");
        }

        @Override
        public String toString() {
            return "SumRD";
        }
    }

    public final SumAppClasses.SumSchedule schedule;
    public final SumRD rd = new SumRD();
    public final TimeStats timeStats;
    private final TaskObjectNamesCache taskObjectNamesCache;

    /**
     * Stays null until some `SumRD` outcome method assigns it. The copy constructor duplicates it
     * rather than sharing it.
     */
    public SumResourceData status;
    public final SumAppClasses.SumTask task;
    public final Long partitionId;
    public String localFileName = null;
    public boolean importById = false;
    /**
     * Null unless ids are supplied. The copy constructor copies it into a new `ArrayList`, so a
     * copy never shares the original collection.
     */
    public Collection<Long> crmIds = null;
    public boolean fileSuccess = false;
    public String fileFailMsg = "";
    public ImportHandling importHandling = null;
    public ScheduleState scheduleState = ScheduleState.NOT_STARTED;
    public boolean hasImportWarnings = false;
    public ImportResult importResult;
    /**
     * Set to the generated storage key when `ScheduleInfoStorage.add` stores this object.
     */
    public String importId;
    /**
     * Starts non-null so that `isBatchImportCompleted` can read `linesCount` in multi-batch mode
     * without a null check.
     */
    public DataImporterResult loadResult = new DataImporterResult(false);
    public boolean isMultiBatch = false;
    /**
     * Counts lines already committed by earlier batches. `isFirstTimeBatch` tests it against zero
     * and `isBatchImportCompleted` tests it against `loadResult.linesCount`.
     */
    public int batchImportedLinesCount = 0;
    public int batchCallListSizeDelta = 0;
    public String fastImportData;
    public Long fileSize = null;
    public Integer approxRecordsCount = null;/*estimated count of lines in file */
    public DBInfo dbInfo = null;

    /**
     * `schedule` must be non-null because its task and partition id are read here once and then
     * kept final. Time statistics start empty.
     */
    public ScheduleInfo(SumAppClasses.SumSchedule schedule, TaskObjectNamesCache taskObjectNamesCache) {
        this.schedule = schedule;
        this.task = schedule.getTask();
        this.partitionId = schedule.getPartitionId();
        this.taskObjectNamesCache = taskObjectNamesCache;
        timeStats = new TimeStats();
    }

    /**
     * `task` and `partitionId` are re-read from the shared `schedule`, not copied from `instance`.
     * The new object gets its own `SumRD` from the field initializer, so outcomes recorded on the
     * copy leave the original's `status` alone. `importHandling`, `dbInfo`, `fastImportData` and
     * the names cache stay shared references.
     */
    public ScheduleInfo(ScheduleInfo instance) {
        this.schedule = instance.schedule;
        this.task = schedule.getTask();
        this.partitionId = schedule.getPartitionId();
        this.timeStats = new TimeStats(instance.timeStats);

        this.taskObjectNamesCache = instance.taskObjectNamesCache;
        this.status = instance.status == null ? null : new SumResourceData(instance.status);
        this.localFileName = instance.localFileName;
        this.importById = instance.importById;
        this.crmIds = instance.crmIds == null ? null : new ArrayList<>(instance.crmIds);
        this.fileSuccess = instance.fileSuccess;
        this.fileFailMsg = instance.fileFailMsg;
        this.importHandling = instance.importHandling;
        this.scheduleState = instance.scheduleState;
        this.hasImportWarnings = instance.hasImportWarnings;
        this.importResult = instance.importResult == null ? null : new ImportResult(instance.importResult);
        this.importId = instance.importId;
        this.loadResult = instance.loadResult == null ? null : new DataImporterResult(instance.loadResult);
        this.isMultiBatch = instance.isMultiBatch;
        this.batchImportedLinesCount = instance.batchImportedLinesCount;
        this.batchCallListSizeDelta = instance.batchCallListSizeDelta;
        this.fastImportData = instance.fastImportData;
        this.fileSize = instance.fileSize;
        this.approxRecordsCount = instance.approxRecordsCount;
        this.dbInfo = instance.dbInfo;
    }

    /**
     * A single-batch run always counts as a first batch. A multi-batch run counts as one only
     * while no lines have been committed.
     */
    boolean isFirstTimeBatch() {
        return !isMultiBatch || batchImportedLinesCount == 0/*only for first batch there are no commited data*/;
    }

    /**
     * Single-batch runs return true without reading `loadResult`. In multi-batch mode with
     * `linesCount` 1000, 600 imported lines give false and 1000 give true.
     */
    boolean isBatchImportCompleted() {
        return !isMultiBatch || batchImportedLinesCount >= loadResult.linesCount;
    }

    /**
     * The status enum's `toString()` text becomes the task name recorded in `timeStats`.
     */
    public void updateTimeStats(SumStatus status) {
        updateTimeStats(status.toString());
    }

    public void updateTimeStats(String taskName) {
        timeStats.update(taskName);
    }

    public void timeStatsSubStart(String taskName) {
        timeStats.taskStart(taskName);
    }

    public void timeStatsSubEnd(String taskName) {
        timeStats.taskEnd(taskName);
    }

    /**
     * Passes the whole object, not just the partition and task, so the cache can build captions
     * from any of its state.
     */
    public String getTasksCaptions(boolean showIds, boolean shortTypeText) {
        return taskObjectNamesCache.getTasksObjectsCaptions(this, showIds, shortTypeText);
    }

    public String getObjectName(boolean showId) {
        return taskObjectNamesCache.getTaskObjectName(partitionId, task, showId);
    }

    public String getObjectCaption(boolean showId, boolean shortTypeText) {
        return taskObjectNamesCache.getTaskObjectCaption(partitionId, task, showId, shortTypeText);
    }

    /**
     * The answer depends on the task type. `CALL_LIST` and `CRM` delete unless their delete mode
     * is `SKIP`, `DNC` deletes only in `REMOVE` mode, and `DISPOSITIONS` and any other type never
     * delete.
     */
    public boolean taskDeletesRecords() {
        switch (task.getType()) {
            case CALL_LIST:
                return task.getListDelMode() != SumAppClasses.ListDelMode.SKIP;
            case CRM:
                return task.getCrmDelMode() != SumAppClasses.CrmDelMode.SKIP;
            case DISPOSITIONS:
                return false;
            case DNC:
                return task.getDncImportMode() == SumAppClasses.DncImportMode.REMOVE;
            default:
                return false;
        }
    }

    /**
     * The `LinkedHashSet` drops duplicates while keeping first-seen order, so campaigns [5, 7, 5]
     * give [5, 7]. `CRM` and `DNC` both use the partition id as their only object. An unknown type
     * throws instead of returning an empty list.
     */
    public List<Long> getImportObjectIds() {
        LinkedHashSet<Long> objectIds = new LinkedHashSet<Long>();

        switch (task.getType()) {
            case CALL_LIST:
                objectIds.add(task.getCallListId());
                break;
            case CRM:
                objectIds.add(schedule.getPartitionId());
                break;
            case DISPOSITIONS:
                for (Long campaignId : task.getCampaignsIds()) {
                    objectIds.add(campaignId);
                }
                break;
            case DNC:
                objectIds.add(schedule.getPartitionId());
                break;
            default:
                throw ExceptionUtils.unknownEnumValue(task.getType());
        }

        return new ArrayList<>(objectIds);
    }

    /**
     * The format is chosen from the partition together with the task's country code.
     */
    public PhoneUtils.NumberFormat getNumberFormat() {
        return SumObjects.getNumberFormat(partitionId, task.getCountryCode());
    }

    @Override
    public String toString() {
        return FieldAppender.objectToString(this);
    }

    enum ImportHandling {
        STANDARD_DB,
        JAVA,
    }

    enum ScheduleState {
        NOT_STARTED,
        PARTIALLY_COMPLETED,
        COMPLETED,
        FAILURE,
    }
}
