package com.syratec.ha.batchprocessing;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.ha.batchprocessing.api.BatchExpiredToAddException;
import com.syratec.ha.batchprocessing.api.BatchNameAlreadyUsedException;
import com.syratec.ha.batchprocessing.api.CanNotCreateMigrationBatchException;
import com.syratec.ha.batchprocessing.api.CanNotFindDataCenterException;
import com.syratec.ha.batchprocessing.api.CoordinatorProviderIsNotSetException;
import com.syratec.ha.batchprocessing.api.Failure;
import com.syratec.ha.batchprocessing.api.FailureBuilder;
import com.syratec.ha.batchprocessing.api.IncorrectBatchTypeException;
import com.syratec.ha.batchprocessing.api.MigrationBatchNotFoundException;
import com.syratec.ha.batchprocessing.api.MigrationBatchOperationResult;
import com.syratec.ha.batchprocessing.api.MmBatch;
import com.syratec.ha.batchprocessing.api.MmGroupMigration;
import com.syratec.ha.batchprocessing.api.OperationOrigin;
import com.syratec.ha.batchprocessing.api.ProviderCoordinatorIsNotStartedException;
import com.syratec.ha.batchprocessing.api.SkipReason;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCDomain;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCFarm;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCHost;
import com.syratec.ha.batchprocessing.jdbc.driver.BatchJDBCDriver;
import com.syratec.ha.migration.MigrationBatchType;
import com.syratec.ha.migration.MigrationBatchUnitState;
import com.syratec.inf.VCCServiceSingletonSupport;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.MigrationBatchDomainLocal;
import com.syratec.inf.interfaces.MigrationBatchLocal;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocal;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service to manage batch processing queue for a datacenter.
 */
@VccService(name = "BatchService", dependsOn = {"EJB", "DCComRmq", "HAManager"})
@MBean(objectName = "five9.batch:service=BatchService" , description = "Batch controller  service.")
public class BatchService extends VCCServiceSingletonSupport implements BatchServiceMBean {
    private static final Logger LOG = LoggerFactory.getLogger(BatchService.class.getName());
    private final BatchServiceContext context;
    private final TransactionUtils transactionUtils;
    private final Lock lock;
    private final long thisDataCenterId;
    private final BatchJDBCDriver driver;


    // Per-group failures are modelled as checked exceptions. Each subclass keeps the ids it needs
    // and converts itself to a Failure through the context's FailureBuilder, so the batch loop can
    // collect them without stopping.
    private abstract static class FailureException extends Exception {
        public abstract Failure build(FailureBuilder builder);
    }

    private static class CannotRemoveGroupException extends FailureException {
        private static final long serialVersionUID = 3889101410222590274L;
        private final long groupId;

        public CannotRemoveGroupException(long groupId) {
            this.groupId = groupId;
        }

        @Override
        public Failure build(FailureBuilder builder) {
            return builder.buildCannotRemoveGroup(groupId);
        }
    }

    private static class CannotFindBoardException extends FailureException {
        private static final long serialVersionUID = -4260733686715664641L;
        private final Long groupId;
        private final Long boardId;

        public CannotFindBoardException(Long groupId, Long boardId) {
            this.groupId = groupId;
            this.boardId = boardId;
        }

        @Override
        public Failure build(FailureBuilder builder) {
            return builder.buildCannotFindBoard(groupId, boardId);
        }
    }

    private static class UnexpectedFailureException extends FailureException {
        private static final long serialVersionUID = -8523903853209411946L;
        private final Long groupId;

        public UnexpectedFailureException(Long groupId) {
            this.groupId = groupId;
        }

        @Override
        public Failure build(FailureBuilder builder) {
            return builder.buildUnexpectedFailure(groupId);
        }
    }

    private static class GroupAlreadyAddedException extends FailureException {
        private static final long serialVersionUID = -3959118333604040438L;
        private final Long groupId;

        public GroupAlreadyAddedException(Long groupId) {
            this.groupId = groupId;
        }

        @Override
        public Failure build(FailureBuilder builder) {
            return builder.buildGroupAlreadyAdded(groupId);
        }
    }

    private static class CanNotFindMaintenanceGroupException extends FailureException {
        private static final long serialVersionUID = -3500627725572891286L;
        private final Long maintenanceGroupId;

        public CanNotFindMaintenanceGroupException(Long maintenanceGroupId) {
            this.maintenanceGroupId = maintenanceGroupId;
        }

        @Override
        public Failure build(FailureBuilder builder) {
            return builder.buildCanNotFindMaintenanceGroup(maintenanceGroupId);
        }
    }

    public MigrationBatchOperationResult createMmBatch(MmBatch mmBatch, OperationOrigin origin)
            throws BatchNameAlreadyUsedException, CanNotFindDataCenterException,
            CanNotCreateMigrationBatchException, ProviderCoordinatorIsNotStartedException,
            CoordinatorProviderIsNotSetException {
        LOG.info("createLmBatch({})", mmBatch);
        MigrationBatchOperationLocalResult result = getBatchServiceForDc(thisDataCenterId)
                .createMmBatchLocal(mmBatch, origin);
        // The call waits up to 30000 for replication to reach the position returned by the local
        // call. A timeout does not fail the operation. It is reported through the replicated flag,
        // so callers must check that flag before assuming other data centers see the batch.
        boolean replicated = waitReplicationPosition(result.getReplicationPosition(), 30000);
        return new MigrationBatchOperationResult(
                    result.getBatchId(),
                    replicated,
                    result.getFailures(),
                    result.getSuccessCount(),
                    result.getSkippedCount());

    }


    public MigrationBatchOperationResult addGroupsToMmBatch(
            long batchId,
            Collection<MmGroupMigration> mmGroupMigrations)
            throws MigrationBatchNotFoundException, BatchExpiredToAddException, ProviderCoordinatorIsNotStartedException,
            CanNotFindDataCenterException, CoordinatorProviderIsNotSetException, IncorrectBatchTypeException {
        LOG.info("addGroupsToMmBatch({}, {})", batchId, mmGroupMigrations);
        MigrationBatchLocal batchLocal = getMigrationBatchLocal(batchId);
        // An unrecognised stored type maps to null. It then fails the MM check below, so the
        // exception carries a null actual type.
        MigrationBatchType actualMigrationType =
                MigrationBatchType.getByType(batchLocal.getMigrationType()).orElse(null);
        if (!MigrationBatchType.MM.equals(actualMigrationType)) {
            throw new IncorrectBatchTypeException(batchId, actualMigrationType, MigrationBatchType.MM);
        }
        long targetDataCenterId = batchLocal.getMgrTargetDataCenter().getId();
        // The work runs on the service of the batch's target data center, not this one. Group
        // migrations are therefore always created where the batch lives, even when this method is
        // invoked elsewhere.
        MigrationBatchOperationLocalResult result = getBatchServiceForDc(targetDataCenterId)
                .addGroupsToMmBatchLocal(batchId, mmGroupMigrations);
        boolean replicated = waitReplicationPosition(result.getReplicationPosition(), 30000);
        return new MigrationBatchOperationResult(
                result.getBatchId(),
                replicated,
                result.getFailures(),
                result.getSuccessCount(),
                result.getSkippedCount());
    }

    @MBeanOperation(description = "createMmBatchLocal", impactType = MBeanOperation.ImpactType.ACTION)
    @Override
    public MigrationBatchOperationLocalResult createMmBatchLocal(MmBatch mmBatch, OperationOrigin origin)
            throws BatchNameAlreadyUsedException, CanNotFindDataCenterException,
            CanNotCreateMigrationBatchException {
        LOG.info("createMmBatchLocal batch " + mmBatch);
        // The lock is held across both the batch-creation transaction and the group additions. Two
        // concurrent creations cannot interleave their name check and insert. The finally block
        // always releases the lock, including when an exception escapes.
        Lock batchLock = lock();
        LOG.info("createMmBatchLocal locked");
        try {
            setQueueLimits();
            MigrationBatchOperationLocalResult result = null;
            MigrationBatchLocal migrationBatchLocal;

            // The empty batch is committed in its own transaction before any group is added. A
            // failure while adding groups leaves the batch in place rather than rolling it back.
            try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
                checkName(mmBatch.getName());
                DataCenterLocal targetDataCenterLocal = getDataCenterLocal(thisDataCenterId);
                migrationBatchLocal = createEmptyBatch(
                        targetDataCenterLocal,
                        mmBatch.getName(),
                        MigrationBatchType.MM,
                        mmBatch.getPriority(),
                        origin.getOriginatorId(),
                        origin.getApplication(),
                        mmBatch);
                tx.commit();
            } catch (RuntimeException e) {
                String error = "Unexpected exception in createBatchLocal";
                LOG.error( error ,e );
                throw e;
            }

            // Groups added at creation are never paused.
            result = addGroupsToMmBatch(migrationBatchLocal, mmBatch.getMaintenanceGroups(), false);
            return result;
        } finally {
            LOG.info("createMmBatchLocal unlock");
            batchLock.unlock();
        }
    }

    private MigrationBatchOperationLocalResult addGroupsToMmBatch(
            MigrationBatchLocal migrationBatchLocal,
            Collection<MmGroupMigration> maintenanceGroups,
            boolean paused){

        Collection<Failure> failures = new ArrayList<>();
        long createdCount = 0;
        LOG.info("Add domains to MM batch " + migrationBatchLocal.getId());
        Map<Long, MigrationBatchDomainLocal> migrationsByDomainId = getMigrationsByDomainId(migrationBatchLocal);
        Set<Long> skippedGroups = new HashSet<>();
        // Each group is processed on its own. A FailureException for one group is turned into a
        // Failure and collected, and the loop continues with the next group. One bad group does
        // not stop the rest.
        for (MmGroupMigration maintenanceGroup : maintenanceGroups) {
            try {
                createGroupMigration(migrationBatchLocal, maintenanceGroup, migrationsByDomainId, paused, skippedGroups);
                // The count rises whenever createGroupMigration returns, and that includes groups
                // it skipped. Skipped groups are counted here and also reported separately through
                // skippedGroups. For example, 3 groups with 1 skipped give a successCount of 3 and
                // a skippedCount of 1.
                ++createdCount;
            } catch (FailureException e) {
                LOG.info("Group migration creation fail", e);
                Failure failure =
                        e.build(context.getFailureBuilder());
                failures.add(failure);
            }
        }
        // The state handler is notified once with the total count, cast to int, and not once per
        // group.
        getBatchStateHandler(migrationBatchLocal.getId()).unitStateChanged((int)createdCount, MigrationBatchUnitState.COMMITTED);
        // The position is taken after all groups are processed. The caller's replication wait
        // therefore covers every group written here.
        String position = generatePosition();
        return new MigrationBatchOperationLocalResult(
                migrationBatchLocal.getId(),
                position,
                failures,
                createdCount,
                skippedGroups.size());

    }

    private Map<Long, MigrationBatchDomainLocal> getMigrationsByDomainId(MigrationBatchLocal migrationBatchLocal) {
        try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
            Collection<MigrationBatchDomainLocal> migrations = migrationBatchLocal.getMigrationBatchDomains();
            // Collectors.toMap throws IllegalStateException if two migrations share a domain id.
            // That exception is caught below and turned into a null result.
            return migrations.stream()
                    .collect(Collectors.toMap(m -> m.getDomain().getId(), m->m));
        } catch (RuntimeException e) {
            String error = "Unexpected exception in getMigrationsByDomainId";
            LOG.error( error ,e );
            // A null result is not handled by the caller. Instead, createGroupMigration fails
            // every group with UnexpectedFailureException when it receives null.
            return null;
        }
    }

    private void createGroupMigration(MigrationBatchLocal migrationBatchLocal,
                                      MmGroupMigration maintenanceGroup,
                                      Map<Long, MigrationBatchDomainLocal> migrationsByDomainId
            , boolean paused, Set<Long> skippedGroups)
            throws CanNotFindMaintenanceGroupException, GroupAlreadyAddedException,
            UnexpectedFailureException, CannotFindBoardException, CannotRemoveGroupException {
        LOG.info("Add Mm Migration " + maintenanceGroup);
        // This null comes from getMigrationsByDomainId after a lookup error, and every group in
        // the call fails the same way.
        if (migrationsByDomainId == null) {
            throw new UnexpectedFailureException(maintenanceGroup.getMaintenanceGroupId());
        }
        try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
            MaintenanceGroupLocal maintenanceGroupLocal = getMaintenanceGroupLocal(maintenanceGroup.getMaintenanceGroupId());
            HostLocal primaryHost = maintenanceGroupLocal.getPrimaryCoreHost().getHost();
            long primaryHostId = primaryHost.getId();
            Long maintenanceGroupPrimaryHostId = maintenanceGroupLocal.getPrimaryCoreHost().getId();
            // The group's primary core host id is passed for both arguments.
            List<JDBCDomain> domains = driver.selectDomains(maintenanceGroupPrimaryHostId, maintenanceGroupPrimaryHostId)
                    .values()
                    .stream()
                    .filter(d->!d.isPCODomain())
                    .collect(Collectors.toList());
            Map<Long, String> haOperations = driver.selectLastHaOperation(domains.stream().map(JDBCDomain::getDomainId).collect(Collectors.toList()));

            // keep only the domains whose active host is the group's primary host
            Map<Long, JDBCDomain> activeDomains = domains.stream()
                    .filter(d ->{
                        // A domain is kept only when its active host is resolved and matches the
                        // group's primary host. A domain with no resolvable active host is
                        // dropped.
                        JDBCHost activeHost = getActiveHost(d, haOperations.get(d.getDomainId()));
                        return activeHost != null && activeHost.getHostId() == primaryHostId;
                    })
                    .collect(Collectors.toMap(JDBCDomain::getDomainId, Function.identity()));
            // The farm ids come from all non-PCO domains, not only the active ones.
            Map<Long, JDBCFarm> farms = driver.selectFarms(domains.stream().map(JDBCDomain::getFarmId).collect(Collectors.toList()));
            // The farms named by each farm's BDC id are merged into the same map. Afterwards the
            // map holds both the domain farms and their BDC farms.
            farms.putAll(driver.selectFarms(farms.values().stream().map(JDBCFarm::getBdcId).collect(Collectors.toList())));
            SkipReason skipReason = context.createSkipReason();
            MMMigration migration = new MMMigration(migrationBatchLocal,
                    maintenanceGroup, maintenanceGroupLocal,
                    migrationsByDomainId, farms, activeDomains,
                    skipReason,
                    paused);
            // The check runs before the save. The shared SkipReason is filled in during check or
            // save, and it decides below whether the migration starts.
            migration.check();
            migration.save();
            // The migration is committed before it is started. start() therefore works on saved
            // rows.
            tx.commit();
            // A null skip reason id means the group was accepted. Any other value records the
            // group as skipped, and the group is not started.
            if (skipReason.getSkipReasonId() == null) {
                migration.start();
            } else {
                skippedGroups.add(maintenanceGroup.getMaintenanceGroupId());
            }
        } catch (RuntimeException e) {
            String error = "Unexpected exception in getMigrationsByDomainId";
            LOG.error( error ,e );
            throw new UnexpectedFailureException(maintenanceGroup.getMaintenanceGroupId());
        }
    }
}
