package com.syratec.scheduler.sum;
import com.syratec.discovery.HostDiscoveryListener;
import com.syratec.inf.DBInfo;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.scheduler.info.InfoProcessor;
import com.syratec.scheduler.info.TemplateUtils;
import com.syratec.service.annotations.VccService;
import com.syratec.util.JndiUtils;
import com.syratec.util.SchedulerThreadPoolExecutor;
import com.syratec.util.StrUtils;
import com.syratec.util.ThreadPoolUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import javax.ejb.EJBException;
import javax.ejb.NoSuchEntityException;
import javax.naming.NamingException;
import lombok.Data;
import org.saforum.ais.amf.RemoveCsiCallback;
import org.saforum.ais.amf.SetCsiCallback;

/**
 * This class implements MBean interface for SUM service.
 */
@VccService(
        name = "ScheduledUpdateManager",
        roles = {"sum"},
        haAware = true,
        dependsOn = {
                "EJB", "Discovery", "HAManager", "Persistence",
                "Upload", "RecordingsUpload", "FilesExchange"})
@MBean(
        objectName = "five9.scheduler:service=ScheduledUpdateManager",
        description = "Scheduled Update Manager Service")

public class ScheduledUpdateManagerService
        implements ScheduledUpdateManagerServiceMBean, HostDiscoveryListener,
        SetCsiCallback, RemoveCsiCallback {

    private SchedulerThreadPoolExecutor tasksExec = null;
    private final Map<String, SchedulerThreadPoolExecutor> standardImporterExecs =
            Collections.synchronizedMap(new TreeMap<String, SchedulerThreadPoolExecutor>());
    private final Map<String, SchedulerThreadPoolExecutor> fastDispImporterExecs =
            Collections.synchronizedMap(new TreeMap<String, SchedulerThreadPoolExecutor>());
    private final Map<String, SchedulerThreadPoolExecutor> immediateImporterExecs =
            Collections.synchronizedMap(new TreeMap<String, SchedulerThreadPoolExecutor>());

    private VccObjectsInfo.VccObjectsInfoCache vccObjectsInfoCache = null;

    // ======================================================================
    // Implementation of ScheduledUpdateManagerServiceMBean

    @Override
    @MBeanOperation(
            description = "Find and recover abnormally interrupted schedules.",
            impactType = MBeanOperation.ImpactType.ACTION)
    public void recoverSchedules(
            @MBeanParameter(name = "partitionId", description = "Partition ID to recover schedules for")
            Long partitionId,
            @MBeanParameter(name = "releaseResources", description = "Try to release locked DB resources")
            Boolean releaseResources) {
        final String method = "recoverSchedules";
        logInterfaceCall(method, partitionId, releaseResources);

        // A partition id is required, and there is no default here.
        if (partitionId == null) {
            throw new IllegalArgumentException(method + "(): passed partitionId is null");
        }
        // A null releaseResources counts as false.
        doRecoverSchedules(partitionId, Boolean.TRUE.equals(releaseResources));
    }

    @Override
    @MBeanOperation(
            description = "Drop SUM temporary tables for specific CustomerDB those are older than specified interval. " +
                    "Returns number of dropped tables (-1 if error)",
            impactType = MBeanOperation.ImpactType.ACTION)
    public int cleanupTempTables(
            @MBeanParameter(name = "dsName", description = "Datasource name to cleanup tables for")
            String dsName,
            @MBeanParameter(name = "dbName", description = "Database name to cleanup tables for")
            String dbName,
            @MBeanParameter(name = "hoursToKeepAlive",
                    description = "How many hours should pass from the moment of table creation to delete it")
            Integer hoursToKeepAlive) {

        final String method = "cleanupTempTables";
        final Object[] params = {dsName, dbName, hoursToKeepAlive};
        logInterfaceCall(method, params);

        if (dsName == null) {
            throw new IllegalArgumentException(method + "(): passed dsName is null");
        }
        if (dbName == null) {
            throw new IllegalArgumentException(method + "(): passed dbName is null");
        }
        // A null or 0 value means "use the configured default". A negative value, whether passed
        // or configured, is rejected below.
        if (hoursToKeepAlive == null || hoursToKeepAlive == 0) {
            hoursToKeepAlive = SumProperties.tempTablesHoursToKeepAlive.get();
        }
        if (hoursToKeepAlive < 0) {
            throw new IllegalArgumentException(method + "(): passed hoursToKeepAlive is not positive");
        }

        // Per the operation description, the result is the number of dropped tables, or -1 on
        // error.
        int result = SumDBUtils.cleanupTempTables(new DBInfo(dsName, dbName), hoursToKeepAlive);
        return logAndReturn(method, result, params);
    }

    @Override
    @MBeanAttribute(description = "Show SUM thread pools state")
    public synchronized String getThreadPoolsState() {
        final String method = "getThreadPoolsState";
        Object[] params = {};
        logGetterCall(method, params);

        String result = obtainThreadPoolsState();
        return logAndReturn(method, result, params);
    }

    public synchronized String obtainThreadPoolsState() {
        final StringBuilder sb = new StringBuilder();

        sb.append("File tasks pool: ");
        sb.append(tasksExec == null ? "[not initialized]" : ThreadPoolUtils.getPoolStatus(tasksExec));

        // Each map is locked while its entries are walked. TreeMap ordering lists datasources
        // alphabetically. The standard and FastDisp sections print the same text when empty.
        synchronized (standardImporterExecs) {
            if (standardImporterExecs.isEmpty()) {
                sb.append("\n").append("[No import pool created]");
            } else {
                for (Map.Entry<String, SchedulerThreadPoolExecutor> entry : standardImporterExecs.entrySet()) {
                    sb.append("\nDS ").append(entry.getKey()).append(" import pool: ");
                    sb.append(ThreadPoolUtils.getPoolStatus(entry.getValue()));
                }
            }
        }

        synchronized (fastDispImporterExecs) {
            if (fastDispImporterExecs.isEmpty()) {
                sb.append("\n").append("[No import pool created]");
            } else {
                for (Map.Entry<String, SchedulerThreadPoolExecutor> entry : fastDispImporterExecs.entrySet()) {
                    sb.append("\nDS ").append(entry.getKey()).append(" FastDisp import pool: ");
                    sb.append(ThreadPoolUtils.getPoolStatus(entry.getValue()));
                }
            }
        }

        synchronized (immediateImporterExecs) {
            if (immediateImporterExecs.isEmpty()) {
                sb.append("\n").append("[No immediate import pool created]");
            } else {
                for (Map.Entry<String, SchedulerThreadPoolExecutor> entry : immediateImporterExecs.entrySet()) {
                    sb.append("\nDS ").append(entry.getKey()).append(" immediate import pool: ");
                    sb.append(ThreadPoolUtils.getPoolStatus(entry.getValue()));
                }
            }
        }
        return sb.toString();
    }

    @Override
    @MBeanOperation(description = "Get information about imports in advanced way")
    public synchronized String getImportsInfo(
            @MBeanParameter(
                    name = "source",
                    description = "{*|&lt;partitionId&gt;|&lt;datasourceName&gt;}:[download,db,immediate,fastdisp]")
            String source,
            @MBeanParameter(
                    name = "filter",
                    description = "Boolean SpEL expression to collect matching imports: field &gt; 100")
            String filter,
            @MBeanParameter(
                    name = "order",
                    description = "Collection of comparable types expression to sort results: {field1, field2}")
            String order,
            @MBeanParameter(
                    name = "format",
                    description = "String expression to format results: caption=%field%")
            String format) {
        final String method = "getImportsInfo";
        Object[] params = new Object[]{source, filter, order, format};
        logGetterCall(method, params);

        String result;
        try {
            // The %field% placeholders in the format are turned into an expression that
            // concatenates quoted literals with field references. An unmatched '%' is kept as a
            // literal character.
            String formattedFormat = TemplateUtils.invertTemplates(format, '%', "'", "'", "(", ")", " + ",
                    TemplateUtils.UnmatchedDelimiterBehavior.APPEND_DELIMITER);

            InfoSource infoSource = parseSource(source);
            InfoProcessor<ImportInfo> infoProcessor =
                    new InfoProcessor<>(filter, order, formattedFormat);
            // Testing the expressions on a sample surfaces parse and type errors even when there
            // are no live imports.
            infoProcessor.testExpressions(ImportInfoFactory.getSampleInfo());

            Collection<ImportInfo> importInfos;
            // Only a numeric scope of exactly 0 takes the sample path. A datasource or "*" scope
            // always reads the live pools.
            final boolean returnSampleData = (infoSource.getScopeType() == ScopeType.PARTITION) &&
                    (infoSource.getPartitionId() == 0);
            if (returnSampleData) {
                // partition 0 returns copies of a sample ImportInfo:
                // 2^ordinal copies for each selected PoolType
                int samplesCount = 0;
                // Partition 0 yields only sample data, sized so the mix of pool types can be read
                // back from the count. Each type adds 2^ordinal: DOWNLOAD 1, DB 2, IMMEDIATE 4,
                // FASTDISP 8. So "0:db,fastdisp" gives 2 + 8 = 10 copies, and "0:*" gives 15.
                for (PoolType poolType : infoSource.getPoolTypes())
                    samplesCount += (1 << poolType.ordinal());
                importInfos = Collections.nCopies(samplesCount, ImportInfoFactory.getSampleInfo());
            } else {
                importInfos = prepareImportInfos(infoSource);
            }

            result = SumUtils.commaString(infoProcessor.selectAndFormat(importInfos), "", false);
        } catch (RuntimeException e) {
            // With the error-in-result property on, a failure is reported as text in the result.
            // Otherwise the exception propagates to the JMX caller.
            if (SumProperties.jmxImportsShowErrorInResult.get()) {
                result = "ERROR: " + e.toString();
            } else {
                throw e;
            }
        }
        return logAndReturn(method, result, params);
    }

    // force marks the FORCE_ variants. INTERRUPT ignores it.
    enum ImportCancelOperation {
        INTERRUPT(false), ABORT(false), FORCE_ABORT(true), REMOVE(false), FORCE_REMOVE(true);

        final boolean force;

        ImportCancelOperation(boolean force) {
            this.force = force;
        }
    }

    @Override
    @MBeanOperation(description = "Cancel imports in advanced way")
    public synchronized Map<Long, String> cancelImports(
            @MBeanParameter(
                    name = "source",
                    description = "&lt;partitionId&gt;:[download,db,immediate,fastdisp]")
            String source,
            @MBeanParameter(
                    name = "filter",
                    description = "Boolean SpEL expression to collect matching imports: field &gt; 100")
            String filter,
            @MBeanParameter(
                    name = "operation",
                    description = "{INTERRUPT|ABORT|FORCE_ABORT|REMOVE|FORCE_REMOVE}")
            String operationStr) {
        final String method = "cancelImports";
        Object[] params = new Object[]{source, filter, operationStr};
        logGetterCall(method, params);

        Map<Long, String> result;
        try {
            // A filter is mandatory, so a blank one cannot cancel every import in the partition.
            if (StrUtils.isBlank(filter))
                throw new IllegalArgumentException("filter must be explicitly specified");
            if (StrUtils.isBlank(operationStr))
                throw new IllegalArgumentException("operation is not specified");

            // The operation name is matched case-insensitively. An unknown name throws
            // IllegalArgumentException, which goes through the error handling below like other
            // argument errors.
            ImportCancelOperation operation = Enum.valueOf(ImportCancelOperation.class, operationStr.toUpperCase());

            InfoSource infoSource = parseSource(source);
            // Cancelling is limited to one partition, because each schedule operation below needs
            // its partition id.
            if (infoSource.getScopeType() != ScopeType.PARTITION)
                throw new IllegalArgumentException("source scope to cancel imports must be partitionId");

            InfoProcessor<ImportInfo> infoProcessor =
                    new InfoProcessor<>(filter, null, null);
            // Expressions are checked against a sample first, so a bad filter fails before any
            // live import is touched.
            infoProcessor.testExpressions(ImportInfoFactory.getSampleInfo());

            Collection<ImportInfo> importInfos = prepareImportInfos(infoSource);
            importInfos = infoProcessor.select(importInfos);
            // Cancellation works on schedule ids taken from the matching imports.
            List<Long> importIds = importInfos.stream().map(i -> i.schedule.id).collect(Collectors.toList());

            switch (operation) {
                case INTERRUPT:
                    result = SumUtils.doBatchOperation(importIds, id -> doInterruptSchedule(infoSource.getPartitionId(), id));
                    break;
                case ABORT:
                case FORCE_ABORT:
                    // The force flag comes from the enum constant, so ABORT and FORCE_ABORT share
                    // one branch.
                    result = SumUtils.doBatchOperation(importIds, id -> doAbortSchedule(infoSource.getPartitionId(), id, operation.force));
                    break;
                case REMOVE:
                case FORCE_REMOVE:
                    result = SumUtils.doBatchOperation(importIds, id -> doRemoveSchedule(infoSource.getPartitionId(), id, operation.force));
                    break;
                default:
                    result = null;
            }
        } catch (RuntimeException e) {
            // With the error-in-result property on, an error comes back as a single entry under
            // key 0 instead of an exception.
            if (SumProperties.jmxImportsShowErrorInResult.get()) {
                result = new HashMap<>();
                result.put(0L, "ERROR: " + e.toString());
            } else {
                throw e;
            }
        }
        return logAndReturn(method, result, params);
    }

    // This collects current schedules and thread info from the pools selected by the source,
    // narrowed to its scope.
    private final Collection<ImportInfo> prepareImportInfos(InfoSource infoSource) {
        String dsName;
        switch (infoSource.getScopeType()) {
            case DATASOURCE:
                try {
                    dsName = infoSource.datasourceName;
                    // The lookup only checks that the datasource is bound in JNDI. An unknown name
                    // is reported as NoSuchEntityException instead of silently matching nothing.
                    JndiUtils.lookup("java:/" + dsName);
                    break;
                } catch (NamingException e) {
                    throw new NoSuchEntityException("Unknown datasource name " + infoSource.datasourceName);
                }
            case PARTITION:
                try {
                    // An unknown partition surfaces from the cache as EJBException and is rethrown
                    // as NoSuchEntityException, matching the datasource branch.
                    dsName = vccObjectsInfoCache.getInfoByPartition(infoSource.partitionId).dbInfo.dsName;
                } catch (EJBException e) {
                    throw new NoSuchEntityException("Unknown partition id " + infoSource.partitionId);
                }
                break;
            default:
                dsName = null;
        }
        // A null dsName only occurs for EVERYWHERE, which scans every registered pool of the
        // selected types.
        Collection<SchedulerThreadPoolExecutor> threadPoolsToLookup =
                (dsName == null) ?
                        getAllThreadPools(infoSource.getPoolTypes()) :
                        getThreadPoolsForDS(dsName, infoSource.getPoolTypes());

        Collection<ScheduleAndThreadInfo> collectedScheduleInfos = new ArrayList<>();
        threadPoolsToLookup.forEach(pool -> collectedScheduleInfos.addAll(getThreadPoolSchedules(pool)));

        // The download pool is shared by every datasource, so the pools collected above can hold
        // schedules from outside the requested scope. This second pass trims them by partition or
        // datasource. EVERYWHERE keeps everything.
        switch (infoSource.getScopeType()) {
            case DATASOURCE:
                collectedScheduleInfos.removeIf(stInfo -> !infoSource.datasourceName.equals(
                        vccObjectsInfoCache.getInfoByPartition(stInfo.getScheduleInfo().partitionId).dbInfo.dsName));
                break;
            case PARTITION:
                collectedScheduleInfos.removeIf(i -> infoSource.partitionId != i.getScheduleInfo().partitionId);
                break;
        }
        // Partition info is looked up again per entry so each ImportInfo carries its own
        // partition's data. Collecting to a list keeps the encounter order despite the parallel
        // stream.
        return collectedScheduleInfos.parallelStream()
                .map(stInfo -> ImportInfoFactory.createImportInfo(stInfo.scheduleInfo, stInfo.threadInfo,
                        vccObjectsInfoCache.getInfoByPartition(stInfo.scheduleInfo.partitionId))
                )
                .collect(Collectors.toList());
    }

    private enum ScopeType {EVERYWHERE, PARTITION, DATASOURCE}

    private enum PoolType {DOWNLOAD, DB, IMMEDIATE, FASTDISP}

    @Data
    private static class InfoSource {
        ScopeType scopeType;
        /**
         * Defaults apply when the scope is not of this kind: an empty name for partition scopes
         * and 0 for datasource or "*" scopes.
         */
        String datasourceName = "";
        long partitionId = 0L;
        EnumSet<PoolType> poolTypes;
    }

    // This parses "scope:poolTypes", where the scope is "*", a partition id or a datasource name,
    // and poolTypes is "*", "+", "I" or a comma list of PoolType names.
    private static InfoSource parseSource(String source) {
        if (source == null) throw new NullPointerException("source");
        if (StrUtils.isBlank(source)) throw new IllegalArgumentException("source is empty");

        // The source must split into exactly two parts on ':'. "5:db" is valid, while "5", "5:"
        // (the trailing empty part is dropped) and names containing ':' are rejected.
        String[] pair = source.split(":");
        if (pair.length != 2)
            throw new IllegalArgumentException("source is \"" + source + "\"");

        InfoSource result = new InfoSource();
        String scope = pair[0].trim();
        if ("*".equals(scope)) {
            result.setScopeType(ScopeType.EVERYWHERE);
        } else {
            try {
                // A scope that parses as a long is a partition id. Anything else that is not "*"
                // is taken as a datasource name, so a mistyped number becomes a datasource lookup.
                long partitionId = Long.valueOf(scope);
                result.setPartitionId(partitionId);
                result.setScopeType(ScopeType.PARTITION);
            } catch (NumberFormatException e) {
                result.setDatasourceName(scope);
                result.setScopeType(ScopeType.DATASOURCE);
            }
        }
        EnumSet<PoolType> poolTypes;
        try {
            // Pool types are upper-cased first, so "db", "i" and "Db" all match. Shortcuts: "*" is
            // all four, "+" is all but IMMEDIATE, "I" is DB plus FASTDISP.
            String poolTypesString = pair[1].trim().toUpperCase();
            if ("*".equals(poolTypesString)) {
                poolTypes = EnumSet.allOf(PoolType.class);
            } else if ("+".equals(poolTypesString)) {
                poolTypes = EnumSet.of(PoolType.DOWNLOAD, PoolType.DB, PoolType.FASTDISP);
            } else if ("I".equals(poolTypesString)) {
                poolTypes = EnumSet.of(PoolType.DB, PoolType.FASTDISP);
            } else {
                // An unknown name makes PoolType.valueOf throw IllegalArgumentException, which is
                // rewrapped below with the offending value. An empty item such as in
                // "db,,fastdisp" fails the same way.
                poolTypes = EnumSet.copyOf(Arrays.asList(poolTypesString.split(",")).stream()
                        .map(String::trim).map(PoolType::valueOf).collect(Collectors.toList()));
            }
            result.setPoolTypes(poolTypes);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(
                    "source: invalid PoolType value \"" + e.getMessage() + "\"", e);
        }
        if (poolTypes.isEmpty())
            throw new IllegalArgumentException("source: no PoolType specified");
        return result;
    }

    private Collection<SchedulerThreadPoolExecutor> getThreadPoolsForDS(String dsName, EnumSet<PoolType> poolTypes) {
        Collection<SchedulerThreadPoolExecutor> threadPools = new ArrayList<>();
        SchedulerThreadPoolExecutor exec;
        // tasksExec is shared rather than per datasource and may still be null before
        // initialization.
        if (poolTypes.contains(PoolType.DOWNLOAD) && (tasksExec != null))
            threadPools.add(tasksExec);
        if (poolTypes.contains(PoolType.DB)) {
            // A single get on the synchronized map needs no extra lock. A datasource with no pool
            // of a type just contributes nothing.
            exec = standardImporterExecs.get(dsName);
            if (exec != null)
                threadPools.add(exec);
        }
        if (poolTypes.contains(PoolType.FASTDISP)) {
            exec = fastDispImporterExecs.get(dsName);
            if (exec != null)
                threadPools.add(exec);
        }
        if (poolTypes.contains(PoolType.IMMEDIATE)) {
            exec = immediateImporterExecs.get(dsName);
            if (exec != null)
                threadPools.add(exec);
        }
        return threadPools;
    }

    private Collection<SchedulerThreadPoolExecutor> getAllThreadPools(EnumSet<PoolType> poolTypes) {
        Collection<SchedulerThreadPoolExecutor> threadPools = new ArrayList<>();
        if (poolTypes.contains(PoolType.DOWNLOAD) && (tasksExec != null))
            threadPools.add(tasksExec);
        if (poolTypes.contains(PoolType.DB)) {
            // Iterating over a synchronized map's values must hold the map's lock, otherwise a
            // concurrent put or remove can break the copy.
            synchronized (standardImporterExecs) {
                threadPools.addAll(standardImporterExecs.values());
            }
        }
        if (poolTypes.contains(PoolType.FASTDISP)) {
            synchronized (fastDispImporterExecs) {
                threadPools.addAll(fastDispImporterExecs.values());
            }
        }
        if (poolTypes.contains(PoolType.IMMEDIATE)) {
            synchronized (immediateImporterExecs) {
                threadPools.addAll(immediateImporterExecs.values());
            }
        }
        return threadPools;
    }

}
