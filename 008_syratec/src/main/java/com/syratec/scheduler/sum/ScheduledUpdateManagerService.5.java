package com.syratec.scheduler.sum;
import com.syratec.discovery.HostDiscoveryListener;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.syratec.util.AutoUnlock;
import com.syratec.util.CloseableReentrantReadWriteLock;
import com.syratec.util.FieldAppender;
import com.syratec.util.ObtainDataException;
import com.syratec.util.PriorityThread;
import com.syratec.util.SchedulerThread;
import com.syratec.util.SchedulerThreadPoolExecutor;
import com.syratec.util.StrUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import lombok.Value;
import org.saforum.ais.amf.RemoveCsiCallback;
import org.saforum.ais.amf.SetCsiCallback;

@VccService(
        name = "ScheduledUpdateManager",
        roles = "sum",
        haAware = true,
        dependsOn = {"EJB", "Discovery", "HAManager", "Persistence", "Upload", "RecordingsUpload", "FilesExchange"}
)
@MBean(objectName = "five9.scheduler:service=ScheduledUpdateManager",
        description = "Scheduled Update Manager Service")
public class ScheduledUpdateManagerService implements ScheduledUpdateManagerServiceMBean, HostDiscoveryListener, SetCsiCallback, RemoveCsiCallback {
    private SchedulerThreadPoolExecutor tasksExec = null;
    // The TreeMap keeps each pool kind's executors sorted by key, so state dumps list them in a
    // stable order.
    private final Map<String, SchedulerThreadPoolExecutor> standardImporterExecs = Collections.synchronizedMap(new TreeMap<String, SchedulerThreadPoolExecutor>());
    private final Map<String, SchedulerThreadPoolExecutor> fastDispImporterExecs = Collections.synchronizedMap(new TreeMap<String, SchedulerThreadPoolExecutor>());
    private final Map<String, SchedulerThreadPoolExecutor> immediateImporterExecs = Collections.synchronizedMap(new TreeMap<String, SchedulerThreadPoolExecutor>());

    private boolean isActive = false;
    private Long myHostId = null;
    private String myHostName = "";
    private long myLaunchTime = 0L;
    private long myActivationTime = 0L;

    private final HashMap<String, ScheduledUpdateManagerServiceMBean> sumMbeans = new HashMap<String, ScheduledUpdateManagerServiceMBean>();
    private final HashMap<Long, String> hostNames = new HashMap<Long, String>();
    private final HashMap<Long, String> domainHostNames = new HashMap<Long, String>();
    private final HashMap<Long, Set<Long>> dhSums = new HashMap<Long, Set<Long>>();

    private VccObjectsInfo.VccObjectsInfoCache vccObjectsInfoCache = null;
    private SumObjectsCache sumObjectsCache;

    // This lock guards the DomainHost and SUM host maps, which are read together under a single
    // lock.
    private final CloseableReentrantReadWriteLock dhManagementLock = new CloseableReentrantReadWriteLock();

    // The schedule state string is formatted as [partition name]debug name: task captions: status,
    // followed by time statistics when they are requested.
    abstract private class SumScheduleProcessingThread extends ScheduleProcessingThread {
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
                    showTimeStats ? info.timeStats : ""
            );
        }
    }

    @Value
    private static class ScheduleAndThreadInfo {
        private final ScheduleInfo scheduleInfo;
        private final ThreadInfo threadInfo;
    }

    // The method is static synchronized, so it locks on the class object rather than on the
    // service instance; concurrent callers for different executors are serialized as well.
    private static synchronized Collection<ScheduleAndThreadInfo> getThreadPoolSchedules(SchedulerThreadPoolExecutor exec) {
        PriorityThread[] queuedThreads = exec.getQueuedThreads();
        Map<PriorityThread, SchedulerThread> runningThreads = exec.getRunningThreads();
        Collection<ScheduleAndThreadInfo> runningInfos = new ArrayList<ScheduleAndThreadInfo>();
        for (Map.Entry<PriorityThread, SchedulerThread> entry : runningThreads.entrySet()) {
            // Every running and queued task in these pools is assumed to be a
            // ScheduleProcessingThread; any other PriorityThread submitted would make this cast
            // throw ClassCastException.
            ScheduleProcessingThread spt = (ScheduleProcessingThread) entry.getKey();
            runningInfos.add(new ScheduleAndThreadInfo(spt.getScheduleInfo(), ImportInfoFactory.createThreadInfo(spt, entry.getValue())));
        }
        // Running entries are added before queued ones, and queued entries carry a null
        // SchedulerThread because no worker has been assigned to them yet.
        for (PriorityThread thread : queuedThreads) {
            ScheduleProcessingThread spt = (ScheduleProcessingThread) thread;
            runningInfos.add(new ScheduleAndThreadInfo(spt.getScheduleInfo(), ImportInfoFactory.createThreadInfo(spt, null)));
        }
        return runningInfos;
    }

    @MBeanOperation(description = "Show running schedules and schedules to interrupt")
    public String getSchedulesState(@MBeanParameter(
            name = "partitionId",
            description = "Partition ID schedule belongs to") Long partitionId) {
        final String method = "getSchedulesState";
        final Object[] params = new Object[]{partitionId};
        logGetterCall(method, params);
        final SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);
        final String result = String.format("Running: %1$s%nInterrupting: %2$s",
                schedulesManager.getRunningStatus(),
                schedulesManager.getInterruptedStatus());
        return logAndReturn(method, result, params);
    }

    @MBeanOperation(description = "Show extended info about running schedules", impactType = MBeanOperation.ImpactType.INFO)
    public synchronized String getExtendedSchedulesState() {
        final String method = "getExtendedSchedulesState";
        final Object[] params = new Object[]{};
        logGetterCall(method, params);
        final String result = getThreadPoolsStateInfo(false);
        return logAndReturn(method, result, params);
    }

    @MBeanOperation(description = "Show time statistics for running schedules", impactType = MBeanOperation.ImpactType.INFO)
    public synchronized String getSchedulesTimeStats() {
        final String method = "getSchedulesTimeStats";
        final Object[] params = new Object[]{};
        logGetterCall(method, params);
        final String result = getThreadPoolsStateInfo(true);
        return logAndReturn(method, result, params);
    }

    // Each synchronized map is locked explicitly while its values() view is iterated, because
    // Collections.synchronizedMap does not guard iteration by itself.
    private synchronized String getThreadPoolsStateInfo(boolean showTimeStats) {
        StringBuilder sb = new StringBuilder();
        if (tasksExec != null) {
            sb.append(getThreadPoolStateInfo(tasksExec, showTimeStats));
            sb.append("\n");
        }
        synchronized (standardImporterExecs) {
            for (SchedulerThreadPoolExecutor exec : standardImporterExecs.values()) {
                sb.append(getThreadPoolStateInfo(exec, showTimeStats));
                sb.append("\n");
            }
        }
        synchronized (fastDispImporterExecs) {
            for (SchedulerThreadPoolExecutor exec : fastDispImporterExecs.values()) {
                sb.append(getThreadPoolStateInfo(exec, showTimeStats));
                sb.append("\n");
            }
        }
        synchronized (immediateImporterExecs) {
            for (SchedulerThreadPoolExecutor exec : immediateImporterExecs.values()) {
                sb.append(getThreadPoolStateInfo(exec, showTimeStats));
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    private static synchronized String getThreadPoolStateInfo(SchedulerThreadPoolExecutor exec, boolean showTimeStats) {
        PriorityThread[] queuedThreads = exec.getQueuedThreads();
        Map<PriorityThread, SchedulerThread> runningThreads = exec.getRunningThreads();
        SortedSet<String> sortedRunningThreads = new TreeSet<String>();
        for (Map.Entry<PriorityThread, SchedulerThread> entry : runningThreads.entrySet()) {
            // The running set is sorted by the formatted text, so running entries appear ordered
            // by the worker base name prefix rather than by start order; identical strings
            // collapse into a single entry.
            sortedRunningThreads.add(String.format("[%1$s-%2$s]",
                    entry.getValue().getBaseName(),
                    ((SumScheduleProcessingThread) entry.getKey()).getStateString(showTimeStats)
            ));
        }
        FieldAppender runningText = new FieldAppender(" ", "", "", "");
        for (String string : sortedRunningThreads) {
            runningText.appendValue(string);
        }
        FieldAppender queuedText = new FieldAppender(" -> ", "", "", "");
        // Queued threads are left in the order the executor returns them and joined with " -> ",
        // showing the queue order.
        for (PriorityThread thread : queuedThreads) {
            queuedText.appendValue(String.format("[%1$s]",
                    ((SumScheduleProcessingThread) thread).getStateString(showTimeStats)
            ));
        }
        // The result reads as prefix (running+queued) {running ##### queued}; for example, two
        // running tasks and one queued task gives "(2+1)".
        return String.format("%1$s (%2$s+%3$s) {%4$s}",
                exec.getThreadNamePrefix(),
                runningThreads.size(),
                queuedThreads.length,
                SumUtils.commaString(Arrays.asList(runningText.toString(), queuedText.toString()), " ##### ", null));
    }

    @MBeanOperation(description = "Show schedule info", impactType = MBeanOperation.ImpactType.INFO)
    public String showScheduleInfo(@MBeanParameter(
            name = "partitionId",
            description = "Partition ID schedule belongs to") Long partitionId,
                                   @MBeanParameter(
                                           name = "id",
                                           description = "Schedule ID to get info for") Long id) {
        final String method = "showScheduleInfo";
        final Object[] params = new Object[]{partitionId, id};
        logGetterCall(method, params);
        // Null ids are rejected up front; an id that is well-formed but unknown instead produces a
        // "No schedule" message instead of an exception.
        if (partitionId == null) {
            throw new IllegalArgumentException("showScheduleInfo(): passed partitionId is null");
        }
        if (id == null) {
            throw new IllegalArgumentException("showScheduleInfo(): passed id is null");
        }
        String result;
        try {
            SumAppClasses.SumSchedule schedule = SumDBUtils.instance().getSchedule(partitionId, id);
            // A null schedule is turned into ObtainDataException so that it reaches the same "not
            // found" reply as a lookup failure.
            if (schedule == null) {
                throw new ObtainDataException("schedule is null");
            }
            result = getScheduleState(schedule);
        } catch (ObtainDataException e) {
            result = String.format("No schedule for id %1$d found.", id);
        }
        return logAndReturn(method, result, params);
    }

    private String getScheduleState(SumAppClasses.SumSchedule schedule) {
        Long partitionId = schedule.getPartitionId();
        VccObjectsInfo vccInfo = vccObjectsInfoCache.getInfoByPartition(partitionId);
        return String.format("%1$s: %2$s (%3$s)%nSchedule info: %4$s%nVccObjectsInfo: %5$s%nSUM processors: %6$s%nDB recipient: %7$s",
                schedule.debugName(),
                SumStatus.getByCode(schedule.getStatus()),
                schedule.getProcessorId() <= 0
                        ? "isn't processed"
                        : "being processed on " + hostCaption(schedule.getProcessorId()),
                schedule,
                vccInfo,
                hostCaptions(dhSumsById(vccInfo.domainHostId)),
                sumObjectsCache.getTaskObjectNamesCache(partitionId).getTasksObjectsCaptions(schedule, true, false)
        );
    }

    // Executors are searched in a fixed order: the shared tasks pool first, then the standard,
    // fast-dispatch and immediate importers for the partition. The first match wins.
    private ScheduleProcessingThread findProcessingThread(long partitionId, long scheduleId) {
        ScheduleProcessingThread result = findProcessingThread(tasksExec, scheduleId);
        if (result != null) {
            return result;
        }
        // With false as the second argument, the importer executors are looked up without being
        // created; a missing executor comes back as null and the search skips it.
        result = findProcessingThread(getStandardImporterExecutor(partitionId, false), scheduleId);
        if (result != null) {
            return result;
        }
        result = findProcessingThread(getFastDispImporterExecutor(partitionId, false), scheduleId);
        if (result != null) {
            return result;
        }
        result = findProcessingThread(getImmediateImporterExecutor(partitionId, false), scheduleId);
        if (result != null) {
            return result;
        }
        return null;
    }

    // A null executor yields null, so callers can pass a pool that does not exist without
    // checking. Queued threads are searched before running ones.
    private static ScheduleProcessingThread findProcessingThread(SchedulerThreadPoolExecutor exec, long scheduleId) {
        if (exec == null) {
            return null;
        }
        PriorityThread[] queuedThreads = exec.getQueuedThreads();
        for (PriorityThread t : queuedThreads) {
            if (((ScheduleProcessingThread) t).getSchedule().getId() == scheduleId) {
                return (ScheduleProcessingThread) t;
            }
        }
        Set<PriorityThread> runningThreads = exec.getRunningThreads().keySet();
        for (PriorityThread t : runningThreads) {
            if (((ScheduleProcessingThread) t).getSchedule().getId() == scheduleId) {
                return (ScheduleProcessingThread) t;
            }
        }
        return null;
    }

    @MBeanAttribute(description = "Show currently used DomainHost config")
    public String getDhConfig() {
        final String method = "getDhConfig";
        final Object[] params = new Object[]{};
        logGetterCall(method, params);
        final String result;
        // The read lock keeps the four DomainHost maps consistent with each other while they are
        // formatted together.
        try (AutoUnlock unused = dhManagementLock.autoReadLock()) {
            result = String.format("DH names: %1$s%nHosts names: %2$s%nSUMs: %3$s%nDH SUMs: %4$s",
                    domainHostNames,
                    hostNames,
                    sumMbeans.keySet(),
                    dhSums);
        }
        return logAndReturn(method, result, params);
    }

    // if checkActivity is false then get only connection status
    private String getSumConnectionInfo(boolean checkActivity) {
        Long connectionTimeout = (Long) SumProperties.sumToSumConnectionTimeout.get();
        FieldAppender f = new FieldAppender(" ", ":", "", "");

        // The loop iterates over a snapshot, so it never holds a lock on sumMbeans during remote
        // calls.
        for (Map.Entry<String, ScheduledUpdateManagerServiceMBean> entry : sumMbeansSnapshot().entrySet()) {
            final String hostName = entry.getKey();
            String hostStatus;

            // The local host is matched case-insensitively by name. Its status is uppercase, which
            // sets it apart from the lowercase statuses reported for remote hosts.
            if (myHostName.equalsIgnoreCase(hostName)) {
                // status for the local host comes from its own state, whether or not its MBean is present
                hostStatus = !checkActivity ? "UP" : (isActive ? "ACTIVE" : "INACTIVE");
            } else if (entry.getValue() == null) {
                // if MBean is null then statuses for both connection and activity should be equal to "down"
                hostStatus = "down";
            } else if (!checkActivity) {
                // checking connection status by presence of MBean
                hostStatus = "up";
            } else {
                // checking activity status
                try {
                    // The activity check calls the remote SUM and is bounded by the configured
                    // sum-to-sum connection timeout. Any exception, including a timeout, is
                    // reported as "error" instead of being passed on.
                    boolean hostIsActive = CommunicationUtils.sumIsActive(entry.getValue(), entry.getKey(), connectionTimeout);
                    hostStatus = hostIsActive ? "active" : "inactive";
                } catch (Exception e) {
                    hostStatus = "error";
                }
            }

            f.append(hostName, hostStatus);
        }

        return f.toString();
    }

    @MBeanAttribute(description = "Show currently known connection status of all known SUM services")
    public String getSumConnectionStatus() {
        final String method = "getSumConnectionStatus";
        final Object[] params = new Object[]{};
        logGetterCall(method, params);
        final String result = getSumConnectionInfo(false);
        return logAndReturn(method, result, params);
    }

    @MBeanOperation(description = "Show currently known activity status of all known SUM services")
    public String getSumActivityStatus() {
        final String method = "getSumActivityStatus";
        final Object[] params = new Object[]{};
        logGetterCall(method, params);
        final String result = getSumConnectionInfo(true);
        return logAndReturn(method, result, params);
    }

    @MBeanAttribute(description = "Get this host name")
    public String getHostName() {
        final String method = "getHostName";
        final Object[] params = new Object[]{};
        logGetterCall(method, params);
        final String result = myHostName;
        return logAndReturn(method, result, params);
    }

    @MBeanAttribute(description = "Get this host ID")
    public Long getHostID() {
        final String method = "getHostID";
        final Object[] params = new Object[]{};
        logGetterCall(method, params);
        final Long result = myHostId;
        return logAndReturn(method, result, params);
    }

    @MBeanAttribute(description = "Get SUM service uptime (in msec)")
    public Long getServiceUptime() {
        final String method = "getServiceUptime";
        final Object[] params = new Object[]{};
        logGetterCall(method, params);
        // When myLaunchTime is still 0, the result equals the current epoch time in milliseconds
        // rather than an uptime.
        final Long result = System.currentTimeMillis() - myLaunchTime;
        return logAndReturn(method, result, params);
    }

    @MBeanAttribute(description = "Get SUM activity uptime (in msec)")
    public Long getActivityUptime() {
        final String method = "getActivityUptime";
        final Object[] params = new Object[]{};
        logGetterCall(method, params);
        // When the service has never been activated, myActivationTime is 0 and the value equals
        // the current epoch time.
        final Long result = System.currentTimeMillis() - myActivationTime;
        return logAndReturn(method, result, params);
    }

    enum InfoCacheType {
        INFO_BY_PARTITION,
        INFO_BY_DOMAIN,
        DOMAIN_TO_PARTITION,
        ALL
    }

    @MBeanOperation(description = "Show running schedules and schedules to interrupt",
            impactType = MBeanOperation.ImpactType.INFO)
    public String dumpInfoCache(@MBeanParameter(
            name = "infoCacheType",
            description = "Cache type to dump: INFO_BY_PARTITION, INFO_BY_DOMAIN, DOMAIN_TO_PARTITION, ALL") String infoCacheTypeStr) {
        final String method = "dumpInfoCache";
        final Object[] params = new Object[]{infoCacheTypeStr};
        logGetterCall(method, params);
        // A blank argument selects ALL. Any other text must match an enum constant name exactly,
        // case included, or valueOf throws IllegalArgumentException.
        final InfoCacheType infoCacheType = StrUtils.isBlank(infoCacheTypeStr) ? InfoCacheType.ALL : InfoCacheType.valueOf(infoCacheTypeStr);
        final StringBuilder sb = new StringBuilder();
        // Section headers are written only for ALL, so that the three dumps can be told apart; a
        // single section is returned without a header.
        if (infoCacheType == InfoCacheType.ALL) {
            sb.append(InfoCacheType.INFO_BY_PARTITION).append(": ");
        }
        if (infoCacheType == InfoCacheType.INFO_BY_PARTITION || infoCacheType == InfoCacheType.ALL) {
            sb.append(vccObjectsInfoCache.dumpCacheByPartition());
        }
        if (infoCacheType == InfoCacheType.ALL) {
            sb.append("\n").append(InfoCacheType.INFO_BY_DOMAIN).append(": ");
        }
        if (infoCacheType == InfoCacheType.INFO_BY_DOMAIN || infoCacheType == InfoCacheType.ALL) {
            sb.append(vccObjectsInfoCache.dumpCacheByDomain());
        }
        if (infoCacheType == InfoCacheType.ALL) {
            sb.append("\n").append(InfoCacheType.DOMAIN_TO_PARTITION).append(": ");
        }
        if (infoCacheType == InfoCacheType.DOMAIN_TO_PARTITION || infoCacheType == InfoCacheType.ALL) {
            sb.append(vccObjectsInfoCache.dumpDomainPartitionMap());
        }
        return sb.toString();
    }
}
