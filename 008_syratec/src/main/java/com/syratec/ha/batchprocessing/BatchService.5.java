package com.syratec.ha.batchprocessing;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.dccom.DCComProvider;
import com.syratec.ha.OperationType;
import com.syratec.ha.batchprocessing.api.CanNotFindDataCenterException;
import com.syratec.ha.batchprocessing.api.CoordinatorProviderIsNotSetException;
import com.syratec.ha.batchprocessing.api.Failure;
import com.syratec.ha.batchprocessing.api.IncorrectBatchTypeException;
import com.syratec.ha.batchprocessing.api.MigrationBatchNotFoundException;
import com.syratec.ha.batchprocessing.api.MigrationBatchOperationResult;
import com.syratec.ha.batchprocessing.api.ProviderCoordinatorIsNotStartedException;
import com.syratec.ha.migration.MigrationBatchType;
import com.syratec.ha.migration.MigrationBatchUnitState;
import com.syratec.inf.VCCServiceSingletonSupport;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.FarmLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.MigrationBatchDomainLocal;
import com.syratec.inf.interfaces.MigrationBatchLocal;
import com.syratec.inf.interfaces.MigrationBatchLocalHome;
import com.syratec.inf.interfaces.MigrationBatchMaintenanceGroupLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocal;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;
import com.syratec.telecom.interfaces.BoardCfgLocal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.stream.Stream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@VccService(name = "BatchService", dependsOn = {"EJB", "DCComRmq", "HAManager"})
@MBean(objectName = "five9.batch:service=BatchService", description = "Batch controller  service.")
public class BatchService extends VCCServiceSingletonSupport implements BatchServiceMBean {

    private static final Logger LOG = LoggerFactory.getLogger(BatchService.class.getName());
    private final BatchServiceContext context;
    private final DCComProvider dccomProvider;
    private final TransactionUtils transactionUtils;
    private volatile boolean isActive = false;
    private final MigrationBatchLocalHome migrationBatchLocalHome;
    private final Map<Long, HaMigrationMonitor> migrationMonitors = new ConcurrentHashMap<>();
    private final Lock lock;
    private final long thisDataCenterId;
    private final long thisProviderId;
    private final Map<Long, BatchStateHandler> batchHandlers = new ConcurrentHashMap<>();
    private final Map<Long, HaMMGroupMonitor> mmMonitors = new ConcurrentHashMap<>();
    private final DomainStatusPoller poller;

    /** MGR batch db mode options */
    private enum MgrMode {
        GRACEFULL(0),
        FAILOVER(1);

        private final int mode;

        MgrMode(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }

        /**
         * Maps the failover flag to the stored mode code, where failover is 1 and graceful is 0.
         */
        public static int getMode(boolean failover) {
            return failover ? FAILOVER.getMode() : GRACEFULL.getMode();
        }

        public static Optional<MgrMode> getByMode(int mode) {
            return Stream.of(values()).filter(m -> m.getMode() == mode).findAny();
        }

        /**
         * Returns false for any code that matches no mode.
         */
        public static boolean isFailover(int mode) {
            return getByMode(mode).filter(m -> m == FAILOVER).isPresent();
        }
    }

    /**
     * Activates the service and recreates monitors for the unfinished migrations of the batches
     * targeted at this data center.
     */
    @Override
    protected void activateService() throws Exception {
        LOG.info("activateService");
        // Only the data center's coordinator provider runs the active batch service. Every other
        // provider returns early with isActive still false.
        ProviderLocal pL = getDataCenterLocal(thisDataCenterId).getCoordinatorProvider();
        if (pL == null) {
            LOG.error("Coordinator provider is not set");
            return;
        }
        if (pL.getId() != thisProviderId) {
            LOG.info("activateService not on main provider.");
            return;
        }
        // The lock is taken before isActive is set and before joining the group, so recovery runs
        // with the lock held. It is released only in the finally block of the try below. Any
        // exception from addToGroup or setQueueLimits escapes before that try and leaves the lock
        // held.
        Lock lck = lock();
        isActive = true;
        dccomProvider.addToGroup("activeBatchService");
        setQueueLimits();
        LOG.info("activateService locked");
        // Monitors are rebuilt from persisted state in one joinable transaction. Only units whose
        // state is not final get a monitor.
        try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
            // Get the migration batches targeted at this data center
            Collection<MigrationBatchLocal> batches = migrationBatchLocalHome.findByTargetDcId(thisDataCenterId);
            for (MigrationBatchLocal batch : batches) {
                int numNonfinal = 0;
                long batchId = batch.getId();
                boolean paused = isPaused(batch);
                int priority = batch.getPriority();
                // get() throws if the stored type code matches no MigrationBatchType, which aborts
                // activation for every remaining batch. The finally block still releases the lock.
                MigrationBatchType type = MigrationBatchType.getByType(batch.getMigrationType()).get();
                if (type == MigrationBatchType.MM) {
                    Collection<MigrationBatchMaintenanceGroupLocal> groupsLocal =
                        batch.getMigrationBatchMaintenanceGroups();
                    for (MigrationBatchMaintenanceGroupLocal groupLocal : groupsLocal) {
                        MigrationBatchUnitState groupState =
                            getState(groupLocal.getMigrationBatchMaintenanceGroupState());
                        if (!groupState.isFinal()) {
                            MaintenanceGroupLocal maintGroupLocal = groupLocal.getMaintenanceGroup();
                            long maintGroupId = maintGroupLocal.getId();
                            BoardCfgLocal boardCfg = groupLocal.getBoardCfg();
                            HostLocal sourceHost = groupLocal.getSourceHost();
                            HostLocal targetHost = groupLocal.getTargetHost();
                            FarmLocal targetFarm = groupLocal.getTargetFreedomFarm();
                            Long announcementTimeSec = groupLocal.getAnnouncementTime();
                            long maxSwitchoverTimeSec = groupLocal.getMaxSwitchoverTime();
                            // get the domain migrations of the group
                            Collection<MigrationBatchDomainLocal> domainMigrs = groupLocal.getMigrationBatchDomains();
                            // These are the domain monitors of one maintenance group. They are
                            // handed to the group monitor, which starts them together; they are
                            // not started here.
                            Set<HaMigrationMonitor> dmonitors = new HashSet<>();
                            for (MigrationBatchDomainLocal migr : domainMigrs) {
                                DomainLocal domainLocal = migr.getDomain();
                                Long domainId = domainLocal.getId();
                                boolean isDomainEnabled = domainLocal.isEnabled();
                                MigrParams param = MigrParamsBuilder.get()
                                    .setBatchId(batchId)
                                    .setMigrId(migr.getId())
                                    .setDomainId(domainId)
                                    .setSourceHost(convert(sourceHost))
                                    .setTargetHost(convert(targetHost))
                                    .setAnnouncementSec(announcementTimeSec)
                                    .setMaxSwitchoverTimeMins((int) (maxSwitchoverTimeSec / 60) + 1)
                                    .setType(MigrationBatchType.MM)
                                    .setRecovered(true)
                                    .setEnabled(isDomainEnabled)
                                    .setOldMigrState(migr.getMigrationBatchDomainState())
                                    .setCommittedAt(migr.getCommittedAt())
                                    .setForcedAt(migr.getForcedAt())
                                    .setDuration(Optional.ofNullable(migr.getMigrationDuration()).orElse(0))
                                    .build();
                                HaMigrationMonitor monitor =
                                    context.getHaMigrationMonitorFactory().createMonitor(param, poller);
                                // Monitors are keyed by domain id, so a domain seen again in a
                                // later batch replaces the earlier entry.
                                migrationMonitors.put(domainId, monitor);
                                dmonitors.add(monitor);
                            }
                            MigrParams param = MigrParamsBuilder.get()
                                .setGroupId(maintGroupId)
                                .setBoardName(boardCfg == null ? null : boardCfg.getName())
                                .setTargetFarmId(targetFarm == null ? null : targetFarm.getId())
                                .setBatchId(batchId)
                                .setMigrId(groupLocal.getId())
                                .setSourceHost(convert(sourceHost))
                                .setTargetHost(convert(targetHost))
                                .setAnnouncementSec(announcementTimeSec)
                                .setMaxSwitchoverTimeMins((int) (maxSwitchoverTimeSec / 60) + 1)
                                .setType(MigrationBatchType.MM)
                                .setRecovered(true)
                                .setOldMigrState(groupLocal.getMigrationBatchMaintenanceGroupState())
                                .setCommittedAt(groupLocal.getCommittedAt())
                                .setForcedAt(groupLocal.getForcedAt())
                                .setDuration(Optional.ofNullable(groupLocal.getMigrationDuration()).orElse(0))
                                .build();
                            HaMMGroupMonitor group =
                                context.getHaMMGroupMonitorFactory().createMonitor(param, dmonitors);
                            mmMonitors.put(param.getGroupId(), group);
                            // A paused batch still gets its group monitors registered, so they can
                            // be stopped or forced, but they are not started.
                            if (!paused) {
                                group.start();
                            }
                            // numNonfinal counts non-final groups for MM batches and non-final
                            // domain migrations for MGR and LM batches. The batch state handler is
                            // seeded with this count.
                            numNonfinal++;
                        }
                    }
                }
                if (type == MigrationBatchType.MGR) {
                    Collection<MigrParams> migrParams = new ArrayList<>();
                    Collection<MigrationBatchDomainLocal> domainMigrs = batch.getMigrationBatchDomains();
                    // select un-finished migrations and create monitors for them
                    for (MigrationBatchDomainLocal migr : domainMigrs) {
                        MigrationBatchUnitState state = getState(migr.getMigrationBatchDomainState());
                        if (!state.isFinal()) {
                            // An unknown mode code is treated as graceful, because isFailover is
                            // true only for the FAILOVER value.
                            boolean failover = MgrMode.isFailover(migr.getMigrationMode());
                            DomainLocal domainLocal = migr.getDomain();
                            boolean isDomainEnabled = domainLocal.isEnabled();
                            long domainId = domainLocal.getId();
                            long migrId = migr.getId();
                            HostLocal sourceHost = migr.getSourceHost();
                            HostLocal targetHost = migr.getTargetHost();
                            Long announcementTimeSec = migr.getAnnouncementTime();
                            long maxSwitchoverTimeSec = migr.getMaxSwitchoverTime();
                            OperationType failoverOperationType = getFailoverOperationType(failover, domainLocal);
                            MigrParams params =
                                MigrParamsBuilder.get()
                                    .setBatchId(batchId)
                                    .setMigrId(migrId)
                                    .setDomainId(domainId)
                                    .setSourceHost(convert(sourceHost))
                                    .setTargetHost(convert(targetHost))
                                    .setAnnouncementSec(announcementTimeSec)
                                    .setMaxSwitchoverTimeMins((int) maxSwitchoverTimeSec / 60)
                                    .setFailover(failover)
                                    .setType(MigrationBatchType.MGR)
                                    .setFailoverOperationType(failoverOperationType)
                                    .setFailoverTimeout(maxSwitchoverTimeSec)
                                    .setRecovered(true)
                                    .setEnabled(isDomainEnabled)
                                    .setOldMigrState(migr.getMigrationBatchDomainState())
                                    .setCommittedAt(migr.getCommittedAt())
                                    .setForcedAt(migr.getForcedAt())
                                    .setDuration(Optional.ofNullable(migr.getMigrationDuration()).orElse(0))
                                    .build();
                            migrParams.add(params);
                            numNonfinal++;
                        }
                    }
                    // MGR and LM monitors are created in bulk through addMigrations with the batch
                    // priority and pause flag, unlike MM groups, which are built inline.
                    addMigrations(migrParams, priority, paused);
                }
                if (type == MigrationBatchType.LM) {
                    // select un-finished migrations and create monitors for them
                    Collection<MigrParams> migrParams = new ArrayList<>();
                    Collection<MigrationBatchDomainLocal> domainMigrs = batch.getMigrationBatchDomains();
                    for (MigrationBatchDomainLocal migr : domainMigrs) {
                        MigrationBatchUnitState state = getState(migr.getMigrationBatchDomainState());
                        if (!state.isFinal()) {
                            long migrId = migr.getId();
                            DomainLocal domainLocal = migr.getDomain();
                            boolean isDomainEnabled = domainLocal.isEnabled();
                            long domainId = domainLocal.getId();
                            HostLocal sourceHost = migr.getSourceHost();
                            HostLocal targetHost = migr.getTargetHost();
                            HostLocal pdcTargetHostLocal = migr.getPdcTargetHost();
                            HostLocal bdcTargetHostLocal = migr.getBdcTargetHost();
                            FarmLocal targetFdmFarm = migr.getTargetFreedomFarm();
                            FarmLocal targetPdcNvoipFarm = migr.getPdcTargetNvoipFarm();
                            FarmLocal targetBdcNvoipFarm = migr.getBdcTargetNvoipFarm();
                            Long announcementTimeSec = migr.getAnnouncementTime();
                            long maxSwitchoverTimeSec = migr.getMaxSwitchoverTime();
                            int nasMigrationTimeoutMins = migr.getNasMigrationTimeoutMin();
                            MigrParams migrParam = MigrParamsBuilder.get()
                                .setMigrId(migrId)
                                .setBatchId(batchId)
                                .setDomainId(domainId)
                                .setSourceHost(convert(sourceHost))
                                .setTargetHost(convert(targetHost))
                                .setAnnouncementSec(announcementTimeSec)
                                .setMaxSwitchoverTimeMins((int) maxSwitchoverTimeSec / 60)
                                .setType(MigrationBatchType.LM)
                                .setPrimaryTargetDomainHost(convert(pdcTargetHostLocal.getDomainHost()))
                                .setBackupTargetDomainHost(bdcTargetHostLocal == null ? null :
                                    convert(bdcTargetHostLocal.getDomainHost()))
                                .setPrimaryTargetHost(convert(pdcTargetHostLocal))
                                .setBackupTargetHost(convert(bdcTargetHostLocal))
                                .setTargetFarmId(targetFdmFarm == null ? null : targetFdmFarm.getId())
                                .setTargetPdcNvoipFarmId(targetPdcNvoipFarm == null ? null : targetPdcNvoipFarm.getId())
                                .setTargetBdcNvoipFarmId(targetBdcNvoipFarm == null ? null : targetBdcNvoipFarm.getId())
                                .setNasMigrationTimeoutMins(nasMigrationTimeoutMins)
                                .setRecovered(true)
                                .setEnabled(isDomainEnabled)
                                .setOldMigrState(migr.getMigrationBatchDomainState())
                                .setCommittedAt(migr.getCommittedAt())
                                .setForcedAt(migr.getForcedAt())
                                .build();
                            migrParams.add(migrParam);
                            numNonfinal++;
                        }
                    }
                    addMigrations(migrParams, priority, paused);
                }
                // This is an effectively final copy, needed because the lambda below cannot
                // capture the mutable counter.
                int finalNonfinal = numNonfinal;
                // computeIfAbsent keeps an existing handler for the batch, so reactivation does
                // not reset its count or pause state.
                batchHandlers.computeIfAbsent(batch.getId(),
                    bid -> context.createBatchStateHandler(bid, finalNonfinal, paused, this));
            }
        } finally {
            LOG.info("activateService unlock");
            lck.unlock();
        }
    }

    /**
     * Determine failover operation type. If failover true switch to primary or backup based on domain location (this
     * data center or remote).
     *
     * @param failover     Indicates that failover true now.
     * @param domainLocal  domain local interface
     * @return the failover operation type, or UNKNOWN_HA_OPERATION_TYPE when not a failover
     */
    private OperationType getFailoverOperationType(boolean failover, DomainLocal domainLocal) {
        if (failover) {
            // The domain counts as local when its host's provider belongs to this data center. In
            // that case failover goes back to primary; otherwise it goes to backup.
            if (domainLocal.getDomainHost().getHost().getProvider().getDataCenter().getId() == thisDataCenterId)
                return OperationType.DOMAIN_FAILOVER_TO_PRIMARY;
            else
                return OperationType.DOMAIN_FAILOVER_TO_BACKUP;
        } else
            return OperationType.UNKNOWN_HA_OPERATION_TYPE;
    }

    @Override
    @MBeanOperation(description = "deactivateServiceLocal", impactType = MBeanOperation.ImpactType.ACTION)
    public void deactivateServiceLocal() {
        deactivateService();
    }

    /**
     * Deactivates the service and stops all the Migration monitors and Group monitors
     */
    @Override
    protected void deactivateService() {
        LOG.info("deactivateService");
        // Deactivation does nothing unless activation reached the point of setting isActive. So it
        // is a no-op on providers that are not the coordinator.
        if (!isActive) {
            LOG.info("deactivateService not on main host.");
            return;
        }
        Lock lck = lock();
        isActive = false;
        // Leaving the group comes before the monitors are stopped, under the same lock that
        // activation holds while building them.
        dccomProvider.removeFromGroup("activeBatchService");
        LOG.info("deactivateService locked");
        try {
            // Group monitors are stopped and cleared before the domain monitors. batchHandlers is
            // left as it is.
            mmMonitors.values().stream().forEach(m -> m.stop());
            mmMonitors.clear();
            migrationMonitors.values().stream().forEach(m -> m.stop());
            migrationMonitors.clear();
        } finally {
            LOG.info("deactivateService unlock");
            lck.unlock();
        }
    }

    @Override
    @MBeanOperation(description = "isActive", impactType = MBeanOperation.ImpactType.INFO)
    public boolean isActive() {
        return isActive;
    }

    public MigrationBatchOperationResult forceCompleteMigrations(MigrationBatchType type,
                                                                 long batchId,
                                                                 Set<Long> unitIds) throws MigrationBatchNotFoundException,
                                                                                           IncorrectBatchTypeException, ProviderCoordinatorIsNotStartedException, CanNotFindDataCenterException, CoordinatorProviderIsNotSetException {
        MigrationBatchLocal batchLocal = getMigrationBatchLocal(batchId);
        // The batch type is checked on the calling provider, and the call is then forwarded to the
        // batch service of the batch's target data center. A null type skips the check.
        MigrationBatchType batchType = MigrationBatchType.getByType(batchLocal.getMigrationType()).get();
        if ((type != null) && (batchType != type))
            throw new IncorrectBatchTypeException(batchId, batchType, type);
        long targetDataCenterId = batchLocal.getMgrTargetDataCenter().getId();
        MigrationBatchOperationLocalResult result =
            getBatchServiceForDc(targetDataCenterId).forceCompleteMigrationsLocal(type, batchId, unitIds);
        // The remote result is rewrapped. The success flag is always true, and any per-unit
        // problems are reported through the failures list.
        return new MigrationBatchOperationResult(result.getBatchId(), true, result.getFailures(), result.getSuccessCount(), 0);
    }

    public MigrationBatchOperationResult cancelMigrations(MigrationBatchType type,
                                                          long batchId,
                                                          Set<Long> unitIds) throws MigrationBatchNotFoundException,
                                                                                    IncorrectBatchTypeException, ProviderCoordinatorIsNotStartedException, CanNotFindDataCenterException, CoordinatorProviderIsNotSetException {
        MigrationBatchLocal batchLocal = getMigrationBatchLocal(batchId);
        long targetDataCenterId = batchLocal.getMgrTargetDataCenter().getId();
        MigrationBatchType batchType = MigrationBatchType.getByType(batchLocal.getMigrationType()).get();
        if ((type != null) && (batchType != type))
            throw new IncorrectBatchTypeException(batchId, batchType, type);
        MigrationBatchOperationLocalResult result =
            getBatchServiceForDc(targetDataCenterId).cancelMigrationsLocal(type, batchId, unitIds);
        return new MigrationBatchOperationResult(result.getBatchId(), true, result.getFailures(), result.getSuccessCount(), 0);
    }

    /**
     * Operation to force migrations
     */
    @Override
    @MBeanOperation(description = "forceCompleteMigrationsLocal", impactType = MBeanOperation.ImpactType.ACTION)
    public MigrationBatchOperationLocalResult forceCompleteMigrationsLocal(MigrationBatchType type,
                                                                           long batchId,
                                                                           Set<Long> unitIds) throws MigrationBatchNotFoundException, IncorrectBatchTypeException {
        MigrationBatchOperationLocalResult result = null;
        LOG.info("forceCompleteMigrationsLocal batchId=" + batchId + " unitIds=" + unitIds);
        Lock lck = lock();
        LOG.info("forceCompleteMigrationsLocal locked");
        // The lock is held for the whole forcing pass so that the monitor maps cannot change
        // during activation or deactivation.
        try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
            MigrationBatchLocal migrationBatchLocal = getMigrationBatchLocal(batchId);
            MigrationBatchType batchType =
                (MigrationBatchType) MigrationBatchType.getByType(migrationBatchLocal.getMigrationType()).orElse(null);
            if ((type != null) && (batchType != type))
                throw new IncorrectBatchTypeException(batchId, batchType, type);
            Collection<Failure> fails = new ArrayList<>();
            Set<Long> forcedIds = new HashSet<>();
            // For MM batches the unit ids are maintenance group ids. Any id without a running
            // group monitor is reported as a failure rather than thrown.
            if (batchType == MigrationBatchType.MM) {
                for (Long groupId : unitIds) {
                    HaMMGroupMonitor groupMonitor = mmMonitors.get(groupId);
                    if (groupMonitor != null) {
                        groupMonitor.forceComplete();
                        forcedIds.add(groupId);
                    } else {
                        Failure failure =
                            context.getFailureBuilder().buildGroupNotMigrating(groupId, migrationBatchLocal.getName());
                        fails.add(failure);
                    }
                }
                result = new MigrationBatchOperationLocalResult(batchId, "", fails, forcedIds.size(), 0);
                // This path returns without tx.commit(), unlike the domain path below. Group
                // forcing acts only on in-memory monitors here.
                return result;
            }
            // For MGR and LM batches the unit ids are domain ids. Per-domain failures are
            // collected in fails, and successful ids go into forcedIds.
            for (Long domainId : unitIds) {
                forceMigration(domainId, migrationBatchLocal, fails, forcedIds);
            }
            tx.commit();
            result = new MigrationBatchOperationLocalResult(batchId, "", fails, forcedIds.size(), 0);
        } catch (RuntimeException e) {
            String error = "Unexpected exception in forceCompleteMigrationsLocal";
            LOG.error(error, e);
        } finally {
            LOG.info("forceCompleteMigrationsLocal unlock result=" + result);
            lck.unlock();
        }
        return result;
    }

}
