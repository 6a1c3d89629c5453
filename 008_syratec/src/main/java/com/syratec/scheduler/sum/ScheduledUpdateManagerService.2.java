package com.syratec.scheduler.sum;
import com.syratec.cc.interfaces.CantCancelScheduledUpdateException;
import com.syratec.cc.interfaces.ScheduleNotQueuedException;
import com.syratec.discovery.HostDiscoveryListener;
import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.syratec.util.SchedulerThreadPoolExecutor;
import com.syratec.util.StrUtils;
import com.syratec.util.ThreadPoolUtils;
import com.google.common.cache.LoadingCache;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import org.saforum.ais.amf.RemoveCsiCallback;
import org.saforum.ais.amf.SetCsiCallback;

@VccService(name = "ScheduledUpdateManager",
        roles = "sum",
        haAware = true,
        dependsOn = {
                "EJB",
                "Discovery",
                "HAManager",
                "Persistence",
                "Upload",
                "RecordingsUpload",
                "FilesExchange"
        }
)
@MBean(
        objectName = "five9.scheduler:service=ScheduledUpdateManager",
        description = "Scheduled Update Manager Service"
)
public class ScheduledUpdateManagerService
        implements ScheduledUpdateManagerServiceMBean,
        HostDiscoveryListener,
        SetCsiCallback, RemoveCsiCallback {

    public enum DeactivationMode {
        IMMEDIATE,
        WAIT_CURRENT_IMPORT,
        WAIT_IMPORT_QUEUE,
        WAIT_CURRENT_FILES,
        WAIT_FILES_QUEUE
    }

    private PoolerExecutor<PoolerThread> poolerExec = null;
    private SchedulerThreadPoolExecutor tasksExec = null;

    private final Map<String, SchedulerThreadPoolExecutor> standardImporterExecs =
            Collections.synchronizedMap(new TreeMap<String, SchedulerThreadPoolExecutor>());
    private final Map<String, SchedulerThreadPoolExecutor> fastDispImporterExecs =
            Collections.synchronizedMap(new TreeMap<String, SchedulerThreadPoolExecutor>());
    private final Map<String, SchedulerThreadPoolExecutor> immediateImporterExecs =
            Collections.synchronizedMap(new TreeMap<String, SchedulerThreadPoolExecutor>());

    private boolean isActive = false;
    private long myActivationTime = 0;
    private final LoadingCache<String, Set<Long>> sumServedPartitions;

    private VccObjectsInfo.VccObjectsInfoCache vccObjectsInfoCache = null;
    private CoreHostInteraction coreHostInteraction = null;
    private SumObjectsCache sumObjectsCache;
    private final ScheduleInfoStorage scheduleInfoStorage = new ScheduleInfoStorage();
    /* true during deactivation unless WAIT_FILES_QUEUE mode is used, false during activation */
    private boolean blockNewFiles = false;
    /* true during IMMEDIATE and WAIT_CURRENT_IMPORT deactivation, false during activation and other
     * deactivation modes */
    private boolean blockNewImports = false;
    /* databases updated by SUM, cleared on deactivation */
    private final Set<DBInfo> updatedDbList = Collections.synchronizedSet(new HashSet<DBInfo>());
    /* files waiting to be uploaded, cleared on deactivation */
    private final Set<UploadFile> uploadFileReferences = new HashSet<>();

    @Override
    @MBeanOperation(
            description = "Reset SUM domain cache for particular domain.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public void resetDomainCache(
            @MBeanParameter(name = "domainId", description = "id of the domain") long domainId
    ) {
        final String method = "resetDomainCache";
        Object[] params = {domainId};
        logInterfaceCall(method, params);

        try {
            // The domain is mapped to its partition, and the whole partition's cached objects info
            // is dropped. Other domains in the same partition are therefore reset too.
            long partitionId = vccObjectsInfoCache.partitionIdByDomainId(domainId);
            removeFromObjectsInfoCache(partitionId);
            SumUtils.info("SUM service domain cache has been reset for domainId=%1d.", domainId);
        } catch (RuntimeException e) {
            SumUtils.error("Error updating SUM service domain cache", e);
            // The exception is logged and then rethrown, so the JMX caller still sees the failure.
            throw e;
        }
    }

    @Override
    @MBeanOperation(
            description = "Show whether SUM service is active.",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public Boolean isActive() {
        final String method = "isActive";
        Object[] params = {};
        logGetterCall(method, params);

        boolean result = isActive;
        return logAndReturn(method, result, params);
    }

    @MBeanAttribute(description = "Whether SUM service is active.")
    public boolean isSumActive() {
        return this.isActive;
    }

    @Override
    @MBeanOperation(
            description = "Get all partitions served by this SUM service",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public Set<Long> getServedPartitions() {
        final String method = "getServedPartitions";
        Object[] params = {};
        logGetterCall(method, params);

        // A null return, not an empty set, means the service is inactive. Callers must tell this
        // apart from an active service that serves no partitions.
        if(!isActive) {
            return null;
        } else {
            Set<Long> result = poolerExec.getServedPartitions();
            return logAndReturn(method, result, params);
        }
    }

    @MBeanAttribute(description = "All partitions served by this SUM service")
    public String getServedPartitionsString() {
        if(!isActive) {
            return null;
        } else {
            return poolerExec.getServedPartitions().toString();
        }
    }


    @MBeanOperation(
            description = "Activate SUM service. Has no effect if SUM is already activated." +
                    "IMPORTANT: currently deactivate()/activate() doesn't completely restore SUM state",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public void activate() {
        final String method = "activate";
        Object[] params = {};
        logInterfaceCall(method, params);

        doActivate();
    }

    // Activation only proceeds from the exact state that doDeactivate's finally block leaves
    // behind. Any leftover executor, importer map entry or cached SUM object throws
    // IllegalStateException rather than being reused. Calling this while already active is logged
    // and ignored.
    private synchronized void doActivate() {
        SumUtils.info("=== Activating SUM service");

        if(isActive) {
            SumUtils.error("=== Attempt to wakeup SUM service that is already woked up. Ignoring.");
            return;
        }


        if(poolerExec != null) {
            String msg = "Pooler executor is already assigned before its initialization";
            SumUtils.error(msg);
            throw new IllegalStateException(msg);
        }

        if(tasksExec != null) {
            String msg = "File tasks executor is already assigned before its initialization";
            SumUtils.error(msg);
            throw new IllegalStateException(msg);
        }

        if (!standardImporterExecs.isEmpty()) {
            String msg = "Import tasks executors collection is not empty before its initialization";
            SumUtils.error(msg);
            throw new IllegalStateException(msg);
        }

        if (!fastDispImporterExecs.isEmpty()) {
            String msg = "Fast dispositions import tasks executors collection is not empty before its initialization";
            SumUtils.error(msg);
            throw new IllegalStateException(msg);
        }

        if (!immediateImporterExecs.isEmpty()) {
            String msg = "Immediate import tasks executors collection is not empty before its initialization";
            SumUtils.error(msg);
            throw new IllegalStateException(msg);
        }

        // sumObjectsCache is not reset by the finally block of doDeactivate. If the clear in that
        // method was skipped by an exception, activation fails here.
        if(!sumObjectsCache.isEmpty()) {
            String msg = "SUM objects cache is not empty before its initialization";
            SumUtils.error(msg);
            throw new IllegalStateException(msg);
        }

        sumServedPartitions.invalidateAll();

        // create all needed executors
        final long poolerDelay = (Long) SumProperties.poolerStartDelay.get();
        final long poolerTiming = (Long) SumProperties.poolerTiming.get();
        final double poolerRandomShiftFactor = (Double) SumProperties.poolerStartRandomShiftFactor.get();

        ThreadFactory threadFactory = new SchedulerThreadPoolExecutor.SchedulerThreadFactory("sum-pooler", "-");
        final PoolerExecutor.PoolerFactory<PoolerThread> poolerFactory = ScheduledUpdateManagerService.PoolerThread::new;
        // The pooler is created first but has no guard against partial failure. If creating
        // tasksExec throws, poolerExec stays set and every later activate() fails the check above
        // until deactivate() runs.
        poolerExec = new PoolerExecutor<>(
                threadFactory,
                poolerFactory,
                vccObjectsInfoCache,
                poolerDelay,
                poolerTiming,
                poolerRandomShiftFactor
        );

        final int simultaneousFileThreads = (Integer) SumProperties.simultaneousFileThreads.get();
        // Core and maximum sizes are equal, so the file pool runs a fixed number of threads.
        tasksExec = new SchedulerThreadPoolExecutor(
                simultaneousFileThreads,
                simultaneousFileThreads,
                "sum-file",
                "-"
        );

        // isActive is set only after every executor exists, so getServedPartitions never sees a
        // true flag with a null poolerExec when called under this lock.
        isActive = true;
        myActivationTime = System.currentTimeMillis();

        SumUtils.info("=== Activation completed.");
    }


    @MBeanOperation(
            description = "Deactivate SUM service.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public void deactivate(
            @MBeanParameter(
                    name = "mode",
                    description = "Deactivation mode"
            ) DeactivationMode mode,
            @MBeanParameter(
                    name = "timeout",
                    description = "Timeout (msec) for each thread pool group; &lt;br/&gt;" +
                            "null: use five9.sum.approxImportExecutionTime value"
            ) Long timeout
    ) {
        final String method = "deactivate";
        Object[] params = {mode, timeout};
        logInterfaceCall(method, params);

        // A null mode or timeout gets a default here, so doDeactivate always receives a non-null
        // mode and a primitive timeout.
        if(mode == null) {
            mode = DeactivationMode.WAIT_CURRENT_IMPORT;
        }

        if(timeout == null) {
            timeout = (Long) SumProperties.approxImportExecutionTime.get();
        }

        doDeactivate(mode, timeout);
    }

    @MBeanOperation(
            description = "Deactivate SUM service.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public void deactivate(
            @MBeanParameter(
                    name = "mode",
                    description = "Deactivation mode (one of 'IMMEDIATE', 'WAIT_CURRENT_IMPORT', &lt;br/&gt;" +
                            "'WAIT_IMPORT_QUEUE', 'WAIT_CURRENT_FILES', 'WAIT_FILES_QUEUE'); &lt;br/&gt;" +
                            "null: use WAIT_CURRENT_IMPORT value"
            ) String mode,
            @MBeanParameter(
                    name = "timeout",
                    description = "Timeout (msec) wait for thread pools shutdown; &lt;br/&gt;" +
                            "null: use five9.sum.approxImportExecutionTime value"
            ) Long timeout
    ) {
        final String method = "deactivate";
        Object[] params = {mode, timeout};
        logInterfaceCall(method, params);

        // An empty or null mode string falls back to WAIT_CURRENT_IMPORT. Any other string must
        // match a constant name exactly, or Enum.valueOf throws IllegalArgumentException.
        DeactivationMode dMode = StrUtils.isEmpty(mode) ?
                DeactivationMode.WAIT_CURRENT_IMPORT : Enum.valueOf(DeactivationMode.class, mode);
        if(timeout == null) {
            timeout = (Long) SumProperties.approxImportExecutionTime.get();
        }

        doDeactivate(dMode, timeout);
    }


    // Both deactivate entry points land here. The service is always left inactive, with no
    // executors, empty executor maps, cleared file and DB sets, and both block flags reset, even
    // when a shutdown step throws, because all of that is done in the finally block. doActivate
    // refuses to run unless exactly that state holds, so anything added to activation must also be
    // reset here.
    private synchronized void doDeactivate(DeactivationMode mode, long timeout) {

        SumUtils.info("=== Deactivating SUM service using %s mode and %d timeout.", mode, timeout);

        // Deactivating an already inactive service is only logged. The whole teardown still runs
        // so that a half-finished earlier deactivation can be completed.
        if(!isActive) {
            SumUtils.warn("=== Attempt to shutdown SUM service that is already shut down. Will try to deactivate again.");
        }

        // we're deactivating, set according flag
        isActive = false;
        // This records the moment of deactivation in the same field that activate() sets, so the
        // field holds the time of the last state change, not only the last activation.
        myActivationTime = System.currentTimeMillis();

        try {
            // Mode to behaviour: only WAIT_FILES_QUEUE keeps accepting new files, and only
            // IMMEDIATE and WAIT_CURRENT_IMPORT block new imports. Both flags are set before any
            // executor is shut down and go back to false in the finally block.
            blockNewFiles = mode != DeactivationMode.WAIT_FILES_QUEUE;
            blockNewImports = mode == DeactivationMode.IMMEDIATE ||
                    mode == DeactivationMode.WAIT_CURRENT_IMPORT;
            // Only the two file-waiting modes let the file executor finish gracefully. Every other
            // mode stops it immediately.
            final boolean waitForTasksExec = mode == DeactivationMode.WAIT_FILES_QUEUE ||
                    mode == DeactivationMode.WAIT_CURRENT_FILES;
            // Every mode except IMMEDIATE waits for the importer pools. WAIT_CURRENT_FILES and
            // WAIT_FILES_QUEUE therefore wait for imports as well as files.
            final boolean waitForImportExecs = mode != DeactivationMode.IMMEDIATE;


            // Pools collected here are shut down together under one timeout after the loop.
            final Collection<ThreadPoolExecutor> execsToWait = new ArrayList<>();

            if (poolerExec == null) {
                SumUtils.warn("doDeactivate(): poolerExec is already null");
            } else {
                // The pooler is always stopped immediately, whatever the mode, so no new work is
                // polled while the other pools drain.
                ThreadPoolUtils.immediateShutdown(poolerExec, "Pooler", SumUtils.getLogger());
            }

            if (tasksExec == null) {
                SumUtils.warn("doDeactivate(): tasksExec is already null");
            } else {
                if (waitForTasksExec) {
                    execsToWait.add(tasksExec);
                } else {
                    ThreadPoolUtils.immediateShutdown(tasksExec, "Tasks", SumUtils.getLogger());
                }
            }

            // Iterating over the values of a synchronizedMap requires holding the map's own
            // monitor; otherwise a concurrent put could break the iteration.
            synchronized (standardImporterExecs) {
                if (waitForImportExecs) {
                    execsToWait.addAll(standardImporterExecs.values());
                } else {
                    ThreadPoolUtils.immediateShutdown(standardImporterExecs.values(), "Importer", SumUtils.getLogger());
                }
            }

            synchronized (fastDispImporterExecs) {
                if (waitForImportExecs) {
                    execsToWait.addAll(fastDispImporterExecs.values());
                } else {
                    ThreadPoolUtils.immediateShutdown(fastDispImporterExecs.values(), "FastDisp importer", SumUtils.getLogger());
                }
            }

            synchronized (immediateImporterExecs) {
                if (waitForImportExecs) {
                    execsToWait.addAll(immediateImporterExecs.values());
                } else {
                    ThreadPoolUtils.immediateShutdown(immediateImporterExecs.values(), "Immediate importer", SumUtils.getLogger());
                }
            }

            // The timeout is passed once for the whole collection. For example, 3 importer pools
            // plus the file pool with a timeout of 60000 ms are all waited on in this single call.
            if (!execsToWait.isEmpty()) {
                ThreadPoolUtils.shutdownAndWait(execsToWait, "Executors", timeout, SumUtils.getLogger());
            }

            // clear all cached objects in all partitions
            sumObjectsCache.clearCache();

            scheduleInfoStorage.clear();

        } finally {
            poolerExec = null;
            tasksExec = null;
            standardImporterExecs.clear();
            fastDispImporterExecs.clear();
            immediateImporterExecs.clear();
            uploadFileReferences.clear();
            updatedDbList.clear();

            // This invalidates the served-partition cache again, matching doActivate, so a later
            // activation starts without stale entries.
            sumServedPartitions.invalidateAll();

            blockNewFiles = false;
            blockNewImports = false;

            SumUtils.info("=== Deactivation completed.");
        }
    }

    @MBeanOperation(
            description = "Show whether SUM plans to interrupt a schedule.",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public boolean willInterruptSchedule(
            @MBeanParameter(
                    name = "partitionId",
                    description = "Partition ID schedule belongs to"
            ) Long partitionId,
            @MBeanParameter(
                    name = "id",
                    description = "Schedule ID to check"
            ) Long id
    ) {
        final String method = "willInterruptSchedule";
        Object[] params = {partitionId, id};
        logInterfaceCall(method, params);

        if (partitionId == null) {
            throw new IllegalArgumentException("willInterruptSchedule(): passed partitionId is null");
        }
        if (id == null) {
            throw new IllegalArgumentException("willInterruptSchedule(): passed id is null");
        }

        // A read lock is enough here because this is a query. Each partition has its own lock, so
        // queries on different partitions never block one another.
        Lock lock = sumObjectsCache.readLock(partitionId);
        lock.lock();
        try {
            return sumObjectsCache.getSchedulesManager(partitionId).isScheduleMarkedToInterrupt(id);
        } finally {
            lock.unlock();
        }
    }


    @Override
    @MBeanOperation(
            description = "Show whether SUM executes a schedule.",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public boolean isScheduleRunning(
            @MBeanParameter(
                    name = "partitionId",
                    description = "Partition ID schedule belongs to"
            ) Long partitionId,
            @MBeanParameter(
                    name = "id",
                    description = "Schedule ID to check"
            ) Long id
    ) {
        final String method = "isScheduleRunning";
        Object[] params = {partitionId, id};
        logInterfaceCall(method, params);

        if (partitionId == null) {
            throw new IllegalArgumentException("isScheduleRunning(): passed partitionId is null");
        }
        if (id == null) {
            throw new IllegalArgumentException("isScheduleRunning(): passed id is null");
        }

        Lock lock = sumObjectsCache.readLock(partitionId);
        lock.lock();
        try {
            return sumObjectsCache.getSchedulesManager(partitionId).isScheduleMarkedRunning(id);
        } finally {
            lock.unlock();
        }
    }


    // The check order decides which exception comes first. A schedule with no processing thread
    // gives ScheduleNotQueuedException. A thread found in a non-cancelable status gives
    // CantCancelScheduledUpdateException, unless ignoreStatus is set.
    private synchronized boolean doAbortSchedule(
            Long partitionId,
            Long id,
            boolean ignoreStatus
    ) throws ScheduleNotQueuedException, CantCancelScheduledUpdateException {
        if (partitionId == null) {
            throw new IllegalArgumentException("abortSchedule(): passed partitionId is null");
        }
        if (id == null) {
            throw new IllegalArgumentException("abortSchedule(): passed id is null");
        }

        ScheduleProcessingThread processingThread = findProcessingThread(partitionId, id);
        if (processingThread == null) {
            throw new ScheduleNotQueuedException(id);
        }
        if (!ignoreStatus && !SumStatus.scheduleCanBeCanceled(processingThread.getSchedule().getStatus())) {
            throw new CantCancelScheduledUpdateException(id);
        }
        // The executor that owns the thread does the abort, and its result is returned as is. A
        // false result means the executor did not abort the thread.
        return (
                (SchedulerThreadPoolExecutor) processingThread.getExecutor()
        ).abort(processingThread);
    }

    @MBeanOperation(
            description = "Abort the schedule if running. Returns true if schedule is actually aborted",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public synchronized boolean abortSchedule(
            @MBeanParameter(
                    name = "partitionId",
                    description = "Partition ID schedule belongs to"
            ) Long partitionId,
            @MBeanParameter(
                    name = "id",
                    description = "Schedule id to abort"
            ) Long id,
            @MBeanParameter(
                    name = "ignoreStatus",
                    description = "Force abort for import stage"
            ) Boolean ignoreStatus
    ) throws ScheduleNotQueuedException, CantCancelScheduledUpdateException {
        final String method = "abortSchedule";
        Object[] params = {partitionId, id, ignoreStatus};
        logInterfaceCall(method, params);

        return logAndReturn(
                method,
                doAbortSchedule(partitionId, id, Boolean.TRUE.equals(ignoreStatus)),
                params
        );
    }


    @MBeanOperation(
            description = "Abort schedules if running",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public synchronized Map<Long, String> abortSchedules(
            @MBeanParameter(
                    name = "partitionId",
                    description = "Partition ID schedules belong to"
            ) Long partitionId,
            @MBeanParameter(
                    name = "ids",
                    description = "List of schedule IDs to abort"
            ) String ids,
            @MBeanParameter(
                    name = "ignoreStatus",
                    description = "Force abort for import stage"
            ) Boolean ignoreStatus
    ) {
        final String method = "abortSchedules";
        Object[] params = {partitionId, ids, ignoreStatus};
        logInterfaceCall(method, params);

        // Each id in the list is processed separately, and the outcome is reported per id in the
        // returned map.
        Map<Long, String> results = SumUtils.doBatchOperation(
                SumUtils.getListOfNumbers(ids),
                id -> doAbortSchedule(partitionId, id, Boolean.TRUE.equals(ignoreStatus))
        );

        return logAndReturn(method, results, params);
    }


    private synchronized boolean doRemoveSchedule(
            Long partitionId,
            Long id,
            Boolean ignoreStatus
    ) {
        if (partitionId == null) {
            throw new IllegalArgumentException("removeSchedule(): passed partitionId is null");
        }
        if (id == null) {
            throw new IllegalArgumentException("removeSchedule(): passed id is null");
        }
        // Negative ids are virtual schedules that have no row in the DB, so they are rejected
        // before the core host is called.
        if (id < 0) {
            throw new IllegalArgumentException("removeSchedule(): unable to remove virtual schedule from DB (id "
                    + id + " is less than zero)");
        }
        return coreHostInteraction.removeSchedule(id, partitionId, Boolean.TRUE.equals(ignoreStatus), null);
    }

    @MBeanOperation(
            description = "Remove the schedule from DB. Returns true if schedule is successfully removed",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public synchronized boolean removeSchedule(
            @MBeanParameter(
                    name = "partitionId",
                    description = "Partition ID schedule belongs to"
            ) Long partitionId,
            @MBeanParameter(
                    name = "id",
                    description = "Schedule ID to interrupt"
            ) Long id,
            @MBeanParameter(
                    name = "ignoreStatus",
                    description = "Force running schedule removal"
            ) Boolean ignoreStatus
    ) {
        final String method = "removeSchedule";
        Object[] params = {partitionId, id, ignoreStatus};
        logInterfaceCall(method, params);

        return logAndReturn(
                method,
                doRemoveSchedule(partitionId, id, ignoreStatus),
                params
        );
    }

    @MBeanOperation(
            description = "Remove schedules from DB.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public synchronized Map<Long, String> removeSchedules(
            @MBeanParameter(
                    name = "partitionId",
                    description = "Partition ID schedules belong to"
            ) Long partitionId,
            @MBeanParameter(
                    name = "ids",
                    description = "List of schedule IDs to interrupt"
            ) String ids,
            @MBeanParameter(
                    name = "ignoreStatus",
                    description = "Force running schedule removal"
            ) Boolean ignoreStatus
    ) {
        final String method = "removeSchedules";
        Object[] params = {partitionId, ids, ignoreStatus};
        logInterfaceCall(method, params);

        Map<Long, String> results = SumUtils.doBatchOperation(
                SumUtils.getListOfNumbers(ids),
                id -> doRemoveSchedule(partitionId, id, ignoreStatus)
        );

        return logAndReturn(method, results, params);
    }


    // A write lock is taken because this changes the schedule's marks. The running check, the
    // interruptible check and the marking all happen under that one lock, so the schedule's status
    // cannot change between them.
    private synchronized boolean doInterruptSchedule(
            Long partitionId,
            Long id
    ) throws ScheduleNotQueuedException, CantCancelScheduledUpdateException {
        if (partitionId == null) {
            throw new IllegalArgumentException("interruptSchedule(): passed partitionId is null");
        }
        if (id == null) {
            throw new IllegalArgumentException("interruptSchedule(): passed id is null");
        }

        Lock lock = sumObjectsCache.writeLock(partitionId);
        lock.lock();
        try {
            SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);

            if (!schedulesManager.isScheduleMarkedRunning(id)) {
                throw new ScheduleNotQueuedException(id);
            }

            if (!schedulesManager.getScheduleStatus(id).interruptible()) {
                throw new CantCancelScheduledUpdateException(id);
            }

            schedulesManager.markScheduleToInterrupt(id);
        } finally {
            lock.unlock();
        }
        // The method returns true only on success. Every failure path throws instead of returning
        // false.
        return true;
    }

    @Override
    @MBeanOperation(
            description = "Interrupt (if possible) a running schedule execution when its state is changed.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public synchronized void interruptSchedule(
            @MBeanParameter(
                    name = "partitionId",
                    description = "Partition ID schedule belongs to"
            ) Long partitionId,
            @MBeanParameter(
                    name = "id",
                    description = "Schedule ID to interrupt"
            ) Long id
    ) throws ScheduleNotQueuedException, CantCancelScheduledUpdateException {
        final String method = "interruptSchedule";
        Object[] params = {partitionId, id};
        logInterfaceCall(method, params);

        doInterruptSchedule(partitionId, id);
    }

}
