package com.syratec.ha.batchprocessing;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.ha.batchprocessing.api.BatchExpiredToAddException;
import com.syratec.ha.batchprocessing.api.BatchNameAlreadyUsedException;
import com.syratec.ha.batchprocessing.api.CanNotCreateMigrationBatchException;
import com.syratec.ha.batchprocessing.api.CanNotDeleteBatchWithMigratingDomainsException;
import com.syratec.ha.batchprocessing.api.CanNotFindDataCenterException;
import com.syratec.ha.batchprocessing.api.CanNotRemoveMigrationBatchException;
import com.syratec.ha.batchprocessing.api.CoordinatorProviderIsNotSetException;
import com.syratec.ha.batchprocessing.api.Failure;
import com.syratec.ha.batchprocessing.api.FailureBuilder;
import com.syratec.ha.batchprocessing.api.IncorrectBatchTypeException;
import com.syratec.ha.batchprocessing.api.LmBatch;
import com.syratec.ha.batchprocessing.api.LmDomainMigration;
import com.syratec.ha.batchprocessing.api.MigrationBatchNotFoundException;
import com.syratec.ha.batchprocessing.api.MigrationBatchOperationResult;
import com.syratec.ha.batchprocessing.api.OperationOrigin;
import com.syratec.ha.batchprocessing.api.ProviderCoordinatorIsNotStartedException;
import com.syratec.ha.batchprocessing.api.SkipReason;
import com.syratec.ha.batchprocessing.jdbc.driver.BatchJDBCDriver;
import com.syratec.ha.migration.MigrationBatchType;
import com.syratec.ha.migration.MigrationBatchUnitState;
import com.syratec.inf.VCCServiceSingletonSupport;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.FarmLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.MigrationBatchDomainLocal;
import com.syratec.inf.interfaces.MigrationBatchLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.function.Consumer;
import java.util.function.LongSupplier;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@VccService(name = "BatchService", dependsOn = { "EJB", "DCComRmq", "HAManager" })
@MBean(objectName = "five9.batch:service=BatchService", description = "Batch controller  service.")
public class BatchService extends VCCServiceSingletonSupport implements BatchServiceMBean {

    private static final Logger LOG = LoggerFactory.getLogger(BatchService.class.getName());

    private final BatchServiceContext context;
    private final TransactionUtils transactionUtils;
    private final LongSupplier curTimeSupl;
    private final Lock lock;
    private final long thisDataCenterId;
    private final BatchJDBCDriver driver;

    // Raised when the domain already has a non-final migration in this same batch.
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

    private static class NotDomainHostException extends FailureException {
        private static final long serialVersionUID = 1529591937585362650L;
        private final Long hostId;
        private final long unitId;

        public NotDomainHostException(long unitId, Long hostId) {
            super();
            this.unitId = unitId;
            this.hostId = hostId;
        }

        @Override
        public Failure build(FailureBuilder builder) {
            return builder.buildNotDomainHost(unitId, hostId);
        }
    }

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

    private static class CanNotRemoveMigrationException extends FailureException {
        private static final long serialVersionUID = 6716251527874381773L;
        private final long domainId;
        private final String domainName;
        private final String batchName;

        public CanNotRemoveMigrationException(long domainId, String domainName, String batchName) {
            super();
            this.domainId = domainId;
            this.domainName = domainName;
            this.batchName = batchName;
        }

        @Override
        public Failure build(FailureBuilder builder) {
            return builder.buildCanNotRemoveMigration(domainId, domainName, batchName);
        }
    }

    private static class CanNotCreateMigrationException extends FailureException {
        private static final long serialVersionUID = -10463387141315421L;
        private final long domainId;
        private final String domainName;
        private final String batchName;

        public CanNotCreateMigrationException(long domainId, String domainName, String batchName) {
            super();
            this.domainId = domainId;
            this.domainName = domainName;
            this.batchName = batchName;
        }

        @Override
        public Failure build(FailureBuilder builder) {
            return builder.buildCanNotCreateMigrationForDomain(domainId, domainName, batchName);
        }
    }

    // Each subclass carries just enough data to build its own Failure, so per-domain errors can be
    // gathered as results instead of ending the whole batch.
    private static abstract class FailureException extends Exception {

        public abstract Failure build(FailureBuilder builder);

    }

    public MigrationBatchOperationResult deleteBatch(long batchId, OperationOrigin origin)
        throws MigrationBatchNotFoundException,
        CanNotDeleteBatchWithMigratingDomainsException,
        CanNotRemoveMigrationBatchException,
        ProviderCoordinatorIsNotStartedException,
        CanNotFindDataCenterException,
        CoordinatorProviderIsNotSetException {
        LOG.info("deleteBatch({})", batchId);

        // The operation runs on the service of the batch's target data center, and the call then
        // waits up to 30 s for that change to replicate here; on timeout, replicated is false
        // instead of an exception.
        MigrationBatchLocal batchLocal = getMigrationBatchLocal(batchId);
        long targetDataCenterId = batchLocal.getMgrTargetDataCenter().getId();

        MigrationBatchOperationLocalResult result =
            getBatchServiceForDc(targetDataCenterId)
                .deleteBatchLocal(batchId, origin);

        boolean replicated = waitReplicationPosition(result.getReplicationPosition(), 30000L);

        // Delete results always report zero skipped units.
        return new MigrationBatchOperationResult(result.getBatchId(),
            replicated, result.getFailures(), result.getSuccessCount(), 0L);
    }

    // Unlike deleteBatch, this does not declare CanNotDeleteBatchWithMigratingDomainsException, so
    // batches with migrating domains are not rejected here. The log tag is the same as for
    // deleteBatch.
    public MigrationBatchOperationResult deleteBatchForcibly(long batchId, OperationOrigin origin)
        throws MigrationBatchNotFoundException,
        CanNotRemoveMigrationBatchException,
        ProviderCoordinatorIsNotStartedException,
        CanNotFindDataCenterException,
        CoordinatorProviderIsNotSetException {
        LOG.info("deleteBatch({})", batchId);

        MigrationBatchLocal batchLocal = getMigrationBatchLocal(batchId);
        long targetDataCenterId = batchLocal.getMgrTargetDataCenter().getId();

        MigrationBatchOperationLocalResult result =
            getBatchServiceForDc(targetDataCenterId)
                .deleteBatchForciblyLocal(batchId, origin);

        boolean replicated = waitReplicationPosition(result.getReplicationPosition(), 30000L);

        return new MigrationBatchOperationResult(result.getBatchId(),
            replicated, result.getFailures(), result.getSuccessCount(), 0L);
    }

    public MigrationBatchOperationResult createLmBatch(LmBatch lmBatch, OperationOrigin origin)
        throws CanNotFindDataCenterException,
        BatchNameAlreadyUsedException,
        CanNotCreateMigrationBatchException,
        ProviderCoordinatorIsNotStartedException,
        CoordinatorProviderIsNotSetException {
        LOG.info("createLmBatch({})", lmBatch);

        // New batches always target this data center, so the local service does the work, but the
        // call still goes through the same replication wait.
        MigrationBatchOperationLocalResult result =
            getBatchServiceForDc(thisDataCenterId).createLmBatchLocal(lmBatch, origin);

        boolean replicated = waitReplicationPosition(result.getReplicationPosition(), 30000L);

        return new MigrationBatchOperationResult(result.getBatchId(),
            replicated, result.getFailures(), result.getSuccessCount(), result.getSkippedCount());
    }

    public MigrationBatchOperationResult addDomainsToLmBatch(long batchId, Collection<LmDomainMigration> domainMigrations)
        throws MigrationBatchNotFoundException,
        BatchExpiredToAddException,
        ProviderCoordinatorIsNotStartedException,
        CanNotFindDataCenterException,
        CoordinatorProviderIsNotSetException,
        IncorrectBatchTypeException {
        LOG.info("addDomainsToLmBatch({}, {})", batchId, domainMigrations);

        MigrationBatchLocal batchLocal = getMigrationBatchLocal(batchId);
        // An unknown type code becomes null and is rejected as a wrong type, not as a missing
        // batch.
        MigrationBatchType actualMigrationType = MigrationBatchType.getByType(batchLocal.getMigrationType()).orElse(null);
        if (!MigrationBatchType.LM.equals(actualMigrationType)) {
            throw new IncorrectBatchTypeException(batchId, actualMigrationType, MigrationBatchType.LM);
        }
        long targetDataCenterId = batchLocal.getMgrTargetDataCenter().getId();

        MigrationBatchOperationLocalResult result =
            getBatchServiceForDc(targetDataCenterId)
                .addDomainsToLmBatchLocal(batchId, domainMigrations);

        boolean replicated = waitReplicationPosition(result.getReplicationPosition(), 30000L);

        return new MigrationBatchOperationResult(result.getBatchId(),
            replicated, result.getFailures(), result.getSuccessCount(), result.getSkippedCount());
    }

    @Override
    @MBeanOperation(description = "createLmBatchLocal", impactType = MBeanOperation.ImpactType.ACTION)
    public MigrationBatchOperationLocalResult createLmBatchLocal(LmBatch batch, OperationOrigin origin)
        throws CanNotFindDataCenterException,
        BatchNameAlreadyUsedException,
        CanNotCreateMigrationBatchException {
        LOG.info("createLmBatchLocal batch " + batch);
        // Taken before the transaction opens and released in the finally block, so the name check
        // and the insert run under the lock as one step.
        Lock lck = lock();
        LOG.info("createLmBatchLocal locked");

        final Collection<MigrParams> migrs = new ArrayList<>();
        try {
            MigrationBatchOperationLocalResult result;
            // The batch, its domain rows and the active-batch update share one transaction; any
            // RuntimeException is logged and rethrown, so nothing is committed and addMigrations
            // is never reached.
            try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
                checkName(batch.getName());

                DataCenterLocal targetDcLocal = getDataCenterLocal(thisDataCenterId);
                MigrationBatchLocal migrationBatchLocal = createEmptyBatch(targetDcLocal,
                    batch.getName(), MigrationBatchType.LM, batch.getPriority(), origin.getOriginatorId(), origin.getApplication(), batch);

                result = addDomainsToLmBatch(migrationBatchLocal, batch.getDomains(), migrs);
                tx.commit();
            } catch (RuntimeException e) {
                String error = "Unexpected exception in createBatchLocal";
                LOG.error(error, e);
                throw e;
            }

            // Runs after the transaction has committed and while the lock is still held, so
            // migrations start only for rows already durable and no other batch operation can
            // interleave.
            addMigrations(migrs, batch.getPriority(), false);
            return result;
        } finally {
            LOG.info("createLmBatchLocal unlock");
            lck.unlock();
        }
    }

    private MigrationBatchOperationLocalResult addDomainsToLmBatch(
        MigrationBatchLocal migrationBatchLocal,
        Collection<LmDomainMigration> domains,
        Collection<MigrParams> migrs) {

        setQueueLimits();

        Collection<Failure> failures = new ArrayList<>();
        long createdCount = 0;
        LOG.info("add domains to batch " + migrationBatchLocal.getId());

        final Collection<MigrationBatchDomainLocal> migrations = migrationBatchLocal.getMigrationBatchDomains();
        // Collectors.toMap throws on a duplicate key, so this assumes the batch holds at most one
        // row per domain.
        final Map<Long, MigrationBatchDomainLocal> migrationsByDomainId =
            migrations.stream().collect(Collectors.toMap(m -> m.getDomain().getId(), m -> m));

        final Set<Long> skippedDomains = new HashSet<>();
        // A FailureException for one domain is collected as a Failure and the loop goes on; the
        // other domains are still processed and the transaction still commits.
        for (LmDomainMigration domain : domains) {
            try {
                createDomainMigration(migrationBatchLocal, domain, migrationsByDomainId, migrs::add, skippedDomains);

                createdCount++;
            } catch (FailureException e) {
                LOG.info("Domain migration creation fail", e);

                Failure failure = e.build(context.getFailureBuilder());
                failures.add(failure);
            }
        }

        // Covers every requested domain id, including ones that failed or were skipped, not only
        // those that got a COMMITTED row.
        driver.updateDomainsActiveBatch(
            domains.stream().map(LmDomainMigration::getDomainId).collect(Collectors.toSet()),
            migrationBatchLocal.getId());

        // Reports migrs.size() units, which counts only COMMITTED migrations from this call, not
        // createdCount.
        getBatchStateHandler(migrationBatchLocal.getId()).unitStateChanged(migrs.size(), MigrationBatchUnitState.COMMITTED);

        // The returned position lets the remote caller wait in waitReplicationPosition until this
        // data center's changes have replicated.
        String position = generatePosition();

        return new MigrationBatchOperationLocalResult(migrationBatchLocal.getId(),
            position, failures, createdCount, skippedDomains.size());
    }

    private void createDomainMigration(
        MigrationBatchLocal migrationBatchLocal,
        LmDomainMigration domain,
        Map<Long, MigrationBatchDomainLocal> migrationsByDomainId,
        Consumer<MigrParams> migrParamsCons,
        Set<Long> skippedDomains)
        throws CanNotFindDomainException,
        DomainAlreadyMovingInBatchException,
        CanNotRemoveMigrationException,
        CanNotCreateMigrationException,
        NotDomainHostException {

        LOG.info("Add Lm Migration " + domain);

        // A new SkipReason for each domain; the lookups below record conditions on it, and
        // getBatchMigrationState turns it into the unit state.
        final SkipReason skipReason = context.createSkipReason();

        DomainLocal domainLocal = getDomainLocal(domain.getDomainId(), skipReason);
        final boolean isDomainEnabled = domainLocal.isEnabled();

        final long batchId = migrationBatchLocal.getId();

        final Collection<MigrationBatchDomainLocal> domainMigrations = domainLocal.getMigrationBatchDomains();
        final Collection<MigrationBatchDomainLocal> activeDomainMigrations =
            domainMigrations.stream()
                .filter(m -> !getState(m.getMigrationBatchDomainState()).isFinal())
                .collect(Collectors.toList());

        final Collection<MigrationBatchDomainLocal> activeDomainMigrationsInBatch =
            activeDomainMigrations.stream()
                .filter(m -> m.getMigrationBatch().getId() == batchId)
                .collect(Collectors.toList());
        // A live migration of this domain in the same batch is a hard failure for the domain,
        // whereas a live migration in another batch only records a skip reason and the row is
        // still written.
        if (!activeDomainMigrationsInBatch.isEmpty()) {
            String batchName = migrationBatchLocal.getName();
            throw new DomainAlreadyMovingInBatchException(domain.getDomainId(), batchName, domainLocal.getName());
        }

        if (!activeDomainMigrations.isEmpty()) {
            // With several live migrations elsewhere, only the first one the collection yields is
            // named in the skip reason.
            MigrationBatchDomainLocal activeDomainMigration = activeDomainMigrations.iterator().next();
            skipReason.handleDomainAlreadyMoving(
                activeDomainMigration.getDomain().getName(),
                activeDomainMigration.getSourceHost().getName(),
                activeDomainMigration.getTargetHost().getName(),
                activeDomainMigration.getMigrationBatch().getName());
        }

        HostLocal primTargetHostLocal = getLmTargetHost(domain.getDomainId(), domain.getPrimaryTargetHostId());
        HostLocal backTargetHostLocal = getLmTargetHost(domain.getDomainId(), domain.getBackupTargetHostId());

        HostLocal sourceHost = getActiveLmHost(domainLocal, skipReason);
        // A source or target host may be null; the provider is then null as well, and the row is
        // still written.
        ProviderLocal sourceProvider = sourceHost == null ? null : sourceHost.getProvider();
        HostLocal targetHost = getTargetLmHost(domainLocal, sourceHost, primTargetHostLocal, backTargetHostLocal, skipReason);
        ProviderLocal targetProvider = targetHost == null ? null : targetHost.getProvider();
        // Worked out from the source host and both candidate targets, and stored in addition to
        // the chosen target host.
        HostLocal targetHostInInactiveDC = getTargetHostInInactiveDC(sourceHost, primTargetHostLocal, backTargetHostLocal);

        FarmLocal sourceFdmFarm = domainLocal.getFarm();
        FarmLocal targetFdmFarm = getTargetFdmFarm(domainLocal, domain, sourceHost, sourceFdmFarm);
        FarmLocal pdcTargetFdmFarm = getFarm(domain.getPdcTargetFarmId());
        FarmLocal bdcTargetFdmFarm = getFarm(domain.getBdcTargetFarmId());
        FarmLocal pdcTargetNvoipFarm = getFarm(domain.getTargetPdcNvoipFarmId());
        FarmLocal bdcTargetNvoipFarm = getFarm(domain.getTargetBdcNvoipFarmId());

        final Long announcementTimeSec = domain.getAnnouncementTimeSec();
        final long maxSwitchoverTimeSec = domain.getMaxSwitchoverTimeSec();
        final int migrationMode = 0;
        // Every unit in the batch gets its own commit time, read from the injected clock as each
        // domain is processed.
        final long committedAt = curTimeSupl.getAsLong();
        final int batchMigrationState = getBatchMigrationState(skipReason);

        final Integer skipReasonId = skipReason.getSkipReasonId();
        final String skipReasonMessage = skipReason.getSkipReasonMessage();
        // The shortened text is what gets stored; the full message is still used in the log lines
        // below.
        final String skipReasonMessageCuted = cut(skipReasonMessage);

        // Read the prior state before removeDomainMigrationFromDb below deletes that row;
        // reordering these two calls would lose the old state passed to setOldMigrState.
        final Integer oldMigrStateId = getState(migrationsByDomainId.get(domainLocal.getId()));

        // Replaces an existing row for this domain in the batch rather than adding a second one;
        // this keeps migrationsByDomainId valid as a one-row-per-domain map for later calls.
        removeDomainMigrationFromDb(migrationBatchLocal, domainLocal.getId(), domainLocal.getName(),
            migrationsByDomainId.get(domainLocal.getId()));

        MigrationBatchDomainLocal mgrMigrationBatchDomainLocal = createMigrationBatchDomainLocal(domainLocal,
            migrationBatchLocal, sourceHost, targetHost, targetHostInInactiveDC, announcementTimeSec,
            maxSwitchoverTimeSec,
            batchMigrationState,
            migrationMode, committedAt);
        mgrMigrationBatchDomainLocal.setPdcTargetHost(primTargetHostLocal);
        mgrMigrationBatchDomainLocal.setBdcTargetHost(backTargetHostLocal);
        mgrMigrationBatchDomainLocal.setPdcTargetFreedomFarm(pdcTargetFdmFarm);
        mgrMigrationBatchDomainLocal.setBdcTargetFreedomFarm(bdcTargetFdmFarm);
        mgrMigrationBatchDomainLocal.setPdcTargetNvoipFarm(pdcTargetNvoipFarm);
        mgrMigrationBatchDomainLocal.setBdcTargetNvoipFarm(bdcTargetNvoipFarm);
        mgrMigrationBatchDomainLocal.setSourceFreedomFarm(sourceFdmFarm);
        mgrMigrationBatchDomainLocal.setTargetFreedomFarm(targetFdmFarm);
        mgrMigrationBatchDomainLocal.setSourceProvider(sourceProvider);
        mgrMigrationBatchDomainLocal.setTargetProvider(targetProvider);
        mgrMigrationBatchDomainLocal.setTargetHostInInactiveDC(targetHostInInactiveDC);
        mgrMigrationBatchDomainLocal.setSkippedReason(skipReasonId);
        mgrMigrationBatchDomainLocal.setSkippedReasonMessage(skipReasonMessageCuted);
        mgrMigrationBatchDomainLocal.setMigrationBatchDomainState(batchMigrationState);

        // Only a COMMITTED unit yields MigrParams for the caller to start after commit; any other
        // state counts the domain as skipped, so createdCount (bumped for every domain that did
        // not throw) includes skipped domains as well.
        if (batchMigrationState == MigrationBatchUnitState.COMMITTED.getState()) {
            MigrParams migrParams = MigrParamsBuilder.get()
                .setMigrId(mgrMigrationBatchDomainLocal.getId())
                .setBatchId(migrationBatchLocal.getId())
                .setDomainId(domain.getDomainId())
                .setSourceHost(convert(sourceHost))
                .setTargetHost(convert(targetHost))
                .setAnnouncementSec(domain.getAnnouncementTimeSec())
                .setMaxSwitchoverTimeMins((int) domain.getMaxSwitchoverTimeSec() / 60)
                .setType(MigrationBatchType.getByType(migrationBatchLocal.getMigrationType()).get())
                .setPrimaryTargetDomainHost(primTargetHostLocal == null
                    ? null
                    : convert(primTargetHostLocal.getDomainHost()))
                .setBackupTargetDomainHost(backTargetHostLocal == null
                    ? null
                    : convert(backTargetHostLocal.getDomainHost()))
                .setPrimaryTargetHost(convert(primTargetHostLocal))
                .setBackupTargetHost(convert(backTargetHostLocal))
                .setTargetFarmId(targetFdmFarm == null ? null : targetFdmFarm.getId())
                .setTargetPdcNvoipFarmId(domain.getTargetPdcNvoipFarmId())
                .setTargetBdcNvoipFarmId(domain.getTargetBdcNvoipFarmId())
                .setNasMigrationTimeoutMins(domain.getNasMigrationTimeoutMins())
                .setEnabled(isDomainEnabled)
                .setOldMigrState(oldMigrStateId)
                .build();

            migrParamsCons.accept(migrParams);

            LOG.info("Added migration " +
                "migrParams=" + migrParams);
        } else {
            skippedDomains.add(domain.getDomainId());
            LOG.info("Skipped migration " +
                "skipReasonMessage=" + skipReasonMessage +
                " domain=" + domain);

            if (skipReason.getSkipReasonId() != null) {
                getBatchStateHandler(batchId).getLogger().error(skipReason.getSkipReasonMessage());
            }
        }
    }
}
