package com.syratec.ha.batchprocessing;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.db.replication.ReplicationException;
import com.syratec.dccom.DCComProvider;
import com.syratec.freedom.FreedomState;
import com.syratec.ha.OperationType;
import com.syratec.ha.batchprocessing.api.CanNotDeleteBatchWithMigratingDomainsException;
import com.syratec.ha.batchprocessing.api.CanNotRemoveMigrationBatchException;
import com.syratec.ha.batchprocessing.api.Failure;
import com.syratec.ha.batchprocessing.api.FailureBuilder;
import com.syratec.ha.batchprocessing.api.MgrDomainMigration;
import com.syratec.ha.batchprocessing.api.MigrationBatchNotFoundException;
import com.syratec.ha.batchprocessing.api.OperationOrigin;
import com.syratec.ha.batchprocessing.api.SkipReason;
import com.syratec.ha.batchprocessing.jdbc.data.ExistingMigration;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCDomain;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCFarm;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCHost;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCMigration;
import com.syratec.ha.batchprocessing.queue.BatchQueue;
import com.syratec.ha.migration.HaLmUtils;
import com.syratec.ha.migration.MigrationBatchType;
import com.syratec.ha.migration.MigrationBatchUnitState;
import com.syratec.inf.DBUpdateMessage;
import com.syratec.inf.VCCServiceSingletonSupport;
import com.syratec.inf.interfaces.IdHolder;
import com.syratec.inf.interfaces.MigrationBatchDomainLocal;
import com.syratec.inf.interfaces.MigrationBatchLocal;
import com.syratec.inf.interfaces.MigrationBatchLocalHome;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.logging.Application;
import com.syratec.service.annotations.VccSchedule;
import com.syratec.service.annotations.VccService;
import com.syratec.util.Pair;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.function.Consumer;
import java.util.function.LongSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.ejb.FinderException;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@VccService(name = "BatchService", dependsOn = {"EJB", "DCComRmq", "HAManager"})
@MBean(objectName = "five9.batch:service=BatchService", description = "Batch controller  service.")
public class BatchService
        extends VCCServiceSingletonSupport
        implements BatchServiceMBean {

    private static final Logger LOG = LoggerFactory.getLogger(BatchService.class.getName());

    private final BatchServiceContext context;

    private final DCComProvider dccomProvider;
    private final TransactionUtils transactionUtils;
    private final LongSupplier curTimeSupl;



    private volatile boolean isActive = false;

    private final MigrationBatchLocalHome migrationBatchLocalHome;

    private final HaMigrationMonitorFactory haMigrationMonitorFactory;

    private final Map<Long, HaMigrationMonitor> migrationMonitors = new ConcurrentHashMap<>();

    private final BatchQueue<Long> batchQueue;

    private final Lock lock;

    private final long thisDataCenterId;

    private final Map<Long, HaMMGroupMonitor> mmMonitors = new ConcurrentHashMap<>();


    private volatile Properties properties;


    HaLmUtils utils;

    private final DomainStatusPoller poller;


    private static class CanNotFindDomainException extends FailureException {
        private static final long serialVersionUID = 5523202062197403941L;

        private final long domainId;

        public CanNotFindDomainException(long domainId) {
            super();
            this.domainId = domainId;
        }


        @Override
        public Failure build(FailureBuilder builder) {
            return builder.buildCanNotFindDomain(domainId);
        }
    }


    private static class DomainAlreadyMovingInBatchException extends FailureException {

        private static final long serialVersionUID = -3657284968078240997L;

        private final long domainId;
        private final String batchName;
        private final String domainName;

        public DomainAlreadyMovingInBatchException(long domainId, String batchName, String domainName) {
            super();
            this.domainId = domainId;
            this.batchName = batchName;
            this.domainName = domainName;
        }


        @Override
        public Failure build(FailureBuilder builder) {
            return builder.buildDomainAlreadyMovingInBatch(domainId, batchName, domainName);
        }
    }


    // Carries enough data to turn a per-domain rejection into a Failure through the given builder.
    private abstract static class FailureException extends Exception {

        public abstract Failure build(FailureBuilder builder);
    }


    // Read on each call so that property changes take effect without restarting; a non-numeric
    // value throws NumberFormatException.
    private int getJmxResponceTimeoutSec() {
        return Integer.valueOf(this.properties.getProperty("com.syratec.sat.batchproperties.jmxResponceTimeoutSec", "90"));
    }

    private int getMaxSkipReasonMessageLengths() {
        return Integer.valueOf(this.properties.getProperty("com.syratec.sat.batchproperties.maxSkipReasonMessageLengths", "2048"));
    }

    // Runs under the service lock; a batch that fails to delete is logged and skipped so the rest
    // are still processed.
    @MBeanOperation(description = "Clear batches.", impactType = MBeanOperation.ImpactType.ACTION)
    public void clearBatches() {
        LOG.info("clearBatches");
        if (!this.isActive) {
            LOG.info("clearBatches servis do not handle this DC.");
            return;
        }
        Lock lck = lock();
        LOG.info("clearBatches locked");
        try {
            Set<Long> toDelete = getBatchesToDelete();

            toDelete.stream().forEach(batchId -> {
                try {
                    // A null user with the VCC application marks the deletion as system-initiated.
                    deleteBatchLocal(batchId, new OperationOrigin(null, Application.VCC));
                } catch (CanNotDeleteBatchWithMigratingDomainsException | MigrationBatchNotFoundException | CanNotRemoveMigrationBatchException e) {
                    LOG.error("clearBatches batch " + batchId, e);
                }
            });
        } finally {
            LOG.info("clearBatches unlock");
            lck.unlock();
        }
    }

    @MBeanOperation(description = "send DBUpdateMessage", impactType = MBeanOperation.ImpactType.ACTION)
    public void sendDBUpdateMessage() {
        LOG.info("sendDBUpdateMessage");

        HaLmUtils.wrapException(() -> {
            this.dccomProvider.sendMessage(DCComProvider.HOST_ALL, new DBUpdateMessage());
        });
    }

    // Runs once a day: clears old batches, then sends a DB update if no migrations are running.
    @VccSchedule(startDate = "2002-01-01 01:00:00", period = 1, unit = TimeUnit.DAYS)
    public void nightTask() {


        // The same check is made inside clearBatches, but it is also needed here to skip the DB
        // update on an inactive service.
        if (!this.isActive) {
            LOG.info("clearBatches service do not handle this DC.");
            return;
        }
        // clearBatches takes and releases the lock itself, so it is called before this method
        // takes the lock.
        clearBatches();
        Lock lck = lock();
        LOG.info("nightTask locked");

        try {
            // A DB update is sent only while no migration or MM group monitor is registered, so a
            // sync never overlaps a running migration.
            if (this.mmMonitors.isEmpty() && this.migrationMonitors.isEmpty()) {
                sendDBUpdateMessage();
                // The lock stays held during the sleep, so other locked operations wait until the
                // message has had time to spread.
                this.utils.sleep(20_000);
            } else {
                LOG.info("skip night sync: MM:" + this.mmMonitors + " units:" + this.migrationMonitors);
            }
        } finally {
            LOG.info("nightTask unlock");
            lck.unlock();
        }


    }

    private Set<Long> getBatchesToDelete() {
        long retentionSuccessDays = getRetentionBatchRetentionSuccessDays();
        long retentionFailedDays = getRetentionBatchRetentionFailedDays();
        // The lookup uses the shorter of the two retention periods so that it returns every
        // candidate for either rule; the per-batch filter below then applies the period that
        // matches the batch outcome. With success 30 and failed 90 days, batches older than 30
        // days are read, and a failed one is kept until it is 90 days old.
        long retention = Math.min(retentionSuccessDays, retentionFailedDays);
        long curTimeStamp = this.curTimeSupl.getAsLong();
        long failedTs = curTimeStamp - TimeUnit.DAYS.toMillis(retentionFailedDays);
        long successTs = curTimeStamp - TimeUnit.DAYS.toMillis(retentionSuccessDays);
        long timestamp = curTimeStamp - TimeUnit.DAYS.toMillis(retention);
        Set<Long> toDelete = new HashSet<>();
        try (Transaction tx = this.transactionUtils.beginJoinableTransactionThis();) {
            Collection<MigrationBatchLocal> batches = this.migrationBatchLocalHome.findOlder(timestamp);

            // Only batches whose target data center is this one are deleted, so each data center
            // cleans up only its own batches.
            toDelete = batches.stream()
                    .filter(b -> b.getMgrTargetDataCenter().getId() == this.thisDataCenterId)
                    .filter(b -> isFailed(b) ? b.getCreatedAt() < failedTs : b.getCreatedAt() < successTs)
                    .map(b -> b.getId()).collect(Collectors.toSet());
        } catch (FinderException e) {
            LOG.info("Cannot find batches to delete", e);
        }
        return toDelete;
    }


    // A batch counts as failed if any of its domains is in the FAILED state; a batch with no
    // domains counts as successful.
    private static boolean isFailed(MigrationBatchLocal batch) {
        Collection<MigrationBatchDomainLocal> domains = batch.getMigrationBatchDomains();

        return domains.stream().anyMatch(m -> getState(m.getMigrationBatchDomainState()) == MigrationBatchUnitState.FAILED);
    }

    // Registers a monitor per domain, replacing any earlier monitor for the same domain id.
    private void addMigrations(Collection<MigrParams> migrs, int priority, boolean paused) {
        Map<Pair<Long, Integer>, Set<Long>> mons = new HashMap<>();
        Map<Pair<Long, Integer>, Set<Long>> committedMons = new HashMap<>();
        for (final MigrParams migrParams : migrs) {
            HaMigrationMonitor monitor = this.haMigrationMonitorFactory.createMonitor(migrParams, this.poller);

            this.migrationMonitors.put(migrParams.getDomainId(), monitor);
            if (migrParams.getType() != MigrationBatchType.MM) {
                // Recovered migrations that already had a state are always placed in the queue,
                // even for a paused batch; new committed ones are held back while paused. MM
                // migrations bypass the queue and start their monitor at once.
                if (migrParams.isRecovered() && migrParams.getOldMigrStateId() != 0) {
                    // Domains are grouped by target host and priority so that each group goes to
                    // the queue in one place call.
                    mons.computeIfAbsent(Pair.make(getTargetHost(migrParams), priority), hostId -> new HashSet<>()).add(migrParams.getDomainId());
                } else {
                    committedMons.computeIfAbsent(Pair.make(getTargetHost(migrParams), priority), hostId -> new HashSet<>()).add(migrParams.getDomainId());
                }
            } else {
                monitor.start();
            }
        }
        mons.forEach((pair, ids) -> this.batchQueue.place(ids, pair.second, pair.first));

        if (!paused) {
            committedMons.forEach((pair, ids) -> this.batchQueue.place(ids, pair.second, pair.first));
        }
    }

    private static Long getTargetHost(final MigrParams migrParams) {
        return migrParams.getTargetHost().getHostId();
    }


    // A replication failure is logged and null is returned, so callers must allow a null position.
    private String generatePosition() {
        try {
            return this.context.generatePosition();
        } catch (ReplicationException e) {
            LOG.error("", e);
            return null;
        }
    }


    // Returns null after adding a skip reason when no active host is found.
    private static JDBCHost resolveActiveHost(JDBCDomain jdbcDomain, SkipReason skipReason, String oper) {
        final JDBCHost activeHost = getActiveHost(jdbcDomain, oper);

        if (activeHost != null) {
            return activeHost;
        }
        LOG.error("Can not get active host");
        skipReason.handleCanNotFindActiveHostForDomain(jdbcDomain.getDomainName());
        return null;
    }

    // Without an operation, or with a TO_PRIMARY operation, the primary host is the source; any
    // other operation makes the backup host the source, which may be null.
    @Nullable
    private static JDBCHost getActiveHost(JDBCDomain jdbcDomain, String oper) {
        JDBCHost activeHost = jdbcDomain.getBackupHost();

        if (StringUtils.isEmpty(oper) || oper.contains("TO_PRIMARY")) {
            activeHost = jdbcDomain.getPrimaryHost();
        }
        return activeHost;
    }

    // The target is the host whose data center matches targetDcId. A domain without a backup host
    // always gets a skip reason, and if no host matches, the primary host is still returned so
    // that the migration row has a target filled in.
    private static JDBCHost resolveTargetHost(JDBCDomain jdbcDomain, SkipReason skipReason, long targetDcId, String targetDcName) {
        JDBCHost targetHost = jdbcDomain.getPrimaryHost();

        if (jdbcDomain.getBackupHost() != null) {
            if (targetDcId == targetHost.getDcId()) {
                return targetHost;
            }
            if (targetDcId == jdbcDomain.getBackupHost().getDcId()) {
                return jdbcDomain.getBackupHost();
            }
        }
        skipReason.handleNoHostInTargetDc(jdbcDomain.getDomainName(), targetDcName,
                targetHost.getHostName(), targetHost.getDcName(),
                targetHost.getHostName(), targetHost.getDcName());
        return targetHost;
    }


    private void createDomainMigration(MigrationBatchType migrType, long targetDcId, long batchId, String targetDcName,
                                       String batchName, MgrDomainMigration mgrDomainParams, Map<Long, Set<ExistingMigration>> migrationsByDomainId,
                                       Map<Long, JDBCDomain> jdbcDomains, Map<Long, JDBCFarm> jdbcFarms, Map<Long, String> jdbcOperations,
                                       IdHolder idHolder, Consumer<MigrParams> migrParamsCons, Consumer<JDBCMigration> jdbcMigrCons,
                                       Consumer<Long> toDeleteMigrCons, Set<Long> skippedSet) throws FailureException {
        LOG.info("Add Migration " + mgrDomainParams);

        JDBCDomain jdbcDomain = jdbcDomains.get(mgrDomainParams.getDomainId());

        if (jdbcDomain == null) {
            throw new CanNotFindDomainException(mgrDomainParams.getDomainId());
        }

        SkipReason skipReason = this.context.createSkipReason();
        Set<ExistingMigration> existingMigrations = migrationsByDomainId.get(jdbcDomain.getDomainId());

        if (!jdbcDomain.isBDCConfigured()) {
            skipReason.handleNotGrDomain(jdbcDomain.getDomainName());
        }


        // Disabled domains are skipped only for graceful migrations; a failover may still move
        // them.
        if (!jdbcDomain.isEnabled() && !mgrDomainParams.isFailover()) {
            skipReason.handleDisabledDomain(jdbcDomain.getDomainName());
        }

        //----------- Source
        JDBCHost sourceHost = resolveActiveHost(jdbcDomain, skipReason, jdbcOperations.get(mgrDomainParams.getDomainId()));

        // A domain already active in the target data center gets a skip reason, since it has
        // nothing to move.
        if (sourceHost != null && sourceHost.getDcId().equals(targetDcId)) {
            skipReason.handleDomainInTargetDataCenter(jdbcDomain.getDomainName(), sourceHost.getDcName());
        }
        //---------------Destination--------------------------
        final JDBCHost targetHost = resolveTargetHost(jdbcDomain, skipReason, targetDcId, targetDcName);
        Integer oldMigrStateId = null;
        //----------------Check for already moving -----------

        if (existingMigrations != null) {
            for (ExistingMigration existingMigration : existingMigrations) {
                if (existingMigration != null) {
                    if (existingMigration.getBatchId() == batchId) {
                        oldMigrStateId = existingMigration.getMigrationState();
                        // The state is looked up only when a migration of the same batch exists; a
                        // final one is deleted and replaced, and a non-final one rejects the
                        // domain so it is never queued twice in one batch.
                        if (getState(oldMigrStateId.intValue()).isFinal()) {
                            LOG.info("replacing migration" + existingMigration.getMigrationId());
                            toDeleteMigrCons.accept(existingMigration.getMigrationId());
                        } else {
                            LOG.info("ignore migration as already active in this batch " + existingMigration.getMigrationId());
                            throw new DomainAlreadyMovingInBatchException(jdbcDomain.getDomainId(), batchName, jdbcDomain.getDomainName());
                        }
                    } else {
                        // A migration in another batch does not throw; it only adds a skip reason,
                        // so the domain is still recorded but as skipped rather than committed.
                        skipReason.handleDomainAlreadyMoving(existingMigration.getDomainName(),
                                sourceHost == null ? "unknown" : sourceHost.getHostName(),
                                targetHost == null ? "unknown" : targetHost.getHostName(), existingMigration.getBatchName());
                    }
                }
            }
        }


        OperationType failoverOperationType = mgrDomainParams.isFailover()
                ? resoleFailoverOperationType(jdbcDomain, targetDcId)
                : OperationType.UNKNOWN_HA_OPERATION_TYPE;

        final JDBCFarm sourceFdmFarm = jdbcFarms.get(jdbcDomain.getFarmId());
        JDBCFarm targetFdmFarm = getTargetFdmFarm(sourceFdmFarm, targetDcId, targetDcName, skipReason, jdbcFarms);

        // These domains need NVOIP farms defined and enabled on both the PDC and BDC side;
        // otherwise they are skipped as not geo-redundant.
        if (jdbcDomain.isMclTelecom()) {
            checkNVOIPFarm(jdbcFarms, jdbcDomain.getDomainName(), jdbcDomain.getPdcNvoipFarmId(), skipReason, "PDC");
            checkNVOIPFarm(jdbcFarms, jdbcDomain.getDomainName(), jdbcDomain.getBdcNvoipFarmId(), skipReason, "BDC");
        }


        Long announcementTimeSec = getAnnouncementTimeSec(mgrDomainParams);
        long maxSwitchoverTimeSec = getMaxSwitchoverTimeSec(mgrDomainParams);
        int migrationMode = MgrMode.getMode(mgrDomainParams.isFailover());
        long committedAt = this.curTimeSupl.getAsLong();

        int batchMigrationState = getBatchMigrationState(skipReason);

        Integer skipReasonId = skipReason.getSkipReasonId();
        String skipReasonMessage = skipReason.getSkipReasonMessage();
        // The message is cut before it is stored in the migration row; the full text is still
        // logged below.
        String skipReasonMessageCuted = cut(skipReasonMessage);

        final long migrId = idHolder.getNextId();
        jdbcMigrCons.accept(JDBCMigration.builder()
                .migrationId(migrId)
                .migrationMode(migrationMode)
                .batchMigrationState(batchMigrationState)
                .committedAt(committedAt)
                .announcementTimeSec(announcementTimeSec)
                .maxSwitchoverTimeSec(maxSwitchoverTimeSec)
                .migrationDuration(0L)
                .domainId(mgrDomainParams.getDomainId())
                .sourceFarmId(sourceFdmFarm == null ? null : sourceFdmFarm.getFarmId())
                .targetFarmId(targetFdmFarm == null ? null : targetFdmFarm.getFarmId())
                .migrationBatchLocal(batchId)
                .sourceHostId(sourceHost == null ? null : sourceHost.getHostId())
                .sourceProvider(sourceHost == null ? null : sourceHost.getProviderId())
                .targetProvider(targetHost == null ? null : targetHost.getProviderId())
                .targetHostId(targetHost == null ? null : targetHost.getHostId())
                .skipReasonId(skipReasonId)
                .skipReasonMessage(skipReasonMessageCuted).build());

        // Every domain gets a migration row, skipped or not; only committed ones produce
        // MigrParams and so reach a monitor and the batch queue.
        if (batchMigrationState != MigrationBatchUnitState.COMMITTED.getState()) {
            skippedSet.add(mgrDomainParams.getDomainId());
            LOG.info("skip domain id=" + mgrDomainParams.getDomainId() + "batchId=" + batchId + ", skipReasonMessage=" + skipReasonMessage);
            if (skipReason.getSkipReasonId() != null) {
                getBatchStateHandler(batchId).getLogger().error(skipReason.getSkipReasonMessage());
            }
        } else {
            migrParamsCons.accept(MigrParamsBuilder.get()
                    .setBatchId(batchId)
                    .setMigrId(migrId)
                    .setDomainId(mgrDomainParams.getDomainId())
                    .setSourceHost(convert(sourceHost))
                    .setTargetHost(convert(targetHost))
                    .setAnnouncementSec(mgrDomainParams.getAnnouncementTimeSec())
                    .setMaxSwitchoverTimeMins((int) mgrDomainParams.getMaxSwitchoverTimeSec() / 60)
                    .setFailover(mgrDomainParams.isFailover())
                    .setType(migrType)
                    .setFailoverOperationType(failoverOperationType)
                    .setFailoverTimeout(mgrDomainParams.getFailoverTimeoutSec())
                    .setEnabled(jdbcDomain.isEnabled())
                    .setOldMigrState(oldMigrStateId)
                    .setPrimaryHost(jdbcDomain.getPrimaryHost())
                    .setBackupHost(jdbcDomain.getBackupHost())
                    .build());
        }
    }

    private static void checkNVOIPFarm(Map<Long, JDBCFarm> jdbcFarms, String domainName, Long farmId, SkipReason skipReason, String prfix) {
        if (farmId == null) {
            skipReason.handleNotGrDomain(domainName, prfix + " NVOIP Farm is undefined");
        } else {
            final JDBCFarm farm = jdbcFarms.get(farmId);
            if (farm == null || !FreedomState.ENABLED.isOf(farm.getFarmState())) {
                skipReason.handleNotGrDomain(domainName, prfix + "NVOIP Farm has to be in enabled state");
            }
        }
    }


    // The numeric modes 0 and 1 are the values stored as migrationMode in the migration row.
    private enum MgrMode {
        GRACEFULL(0), FAILOVER(1);

        private final int mode;

        MgrMode(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return this.mode;
        }

        public static int getMode(boolean failover) {
            return failover ? FAILOVER.getMode() : GRACEFULL.getMode();
        }

        /**
         * An unknown mode gives an empty Optional, and isFailover then returns false.
         */
        public static Optional<MgrMode> getByMode(int mode) {
            return Stream.of(MgrMode.values()).filter(m -> m.getMode() == mode).findAny();
        }

        public static boolean isFailover(int mode) {
            return getByMode(mode).filter(m -> m == FAILOVER).isPresent();
        }
    }

    // A null host maps to null, which matches the null source and target hosts that are allowed in
    // skipped migrations.
    @Nullable
    private static NamedHost convert(JDBCHost host) {
        if (host == null) {
            return null;
        }
        return new NamedHost(host.getHostId(), host.getHostName());

    }

    // Returns null when targetDcId matches neither the primary nor the backup data center; both
    // comparisons unbox the Long values.
    private static OperationType resoleFailoverOperationType(JDBCDomain jdbcDomain, long targetDcId) {
        JDBCHost primHost = jdbcDomain.getPrimaryHost();
        Long primDcId = primHost.getDcId();
        Long backDcId = (jdbcDomain.getBackupHost() == null) ? null : jdbcDomain.getBackupHost().getDcId();

        // primDcId is unboxed here, so a primary host without a data center id throws a
        // NullPointerException.
        if (targetDcId == primDcId) {
            return OperationType.DOMAIN_FAILOVER_TO_PRIMARY;
        }
        if (backDcId != null && targetDcId == backDcId) {
            return OperationType.DOMAIN_FAILOVER_TO_BACKUP;
        }
        return null;
    }


}
