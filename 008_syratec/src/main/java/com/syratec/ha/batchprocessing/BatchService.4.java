package com.syratec.ha.batchprocessing;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.ha.batchprocessing.api.Failure;
import com.syratec.ha.batchprocessing.api.FailureBuilder;
import com.syratec.ha.batchprocessing.api.IncorrectBatchTypeException;
import com.syratec.ha.batchprocessing.api.MigrationBatchNotFoundException;
import com.syratec.ha.batchprocessing.jdbc.driver.BatchJDBCDriver;
import com.syratec.ha.batchprocessing.queue.BatchQueue;
import com.syratec.ha.migration.DomainMigrationMsg;
import com.syratec.ha.migration.HaLmUtils;
import com.syratec.ha.migration.MigrationBatchDomainFailedReason;
import com.syratec.ha.migration.MigrationBatchType;
import com.syratec.ha.migration.MigrationBatchUnitState;
import com.syratec.inf.VCCServiceSingletonSupport;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.MigrationBatchDomainLocal;
import com.syratec.inf.interfaces.MigrationBatchDomainLocalHome;
import com.syratec.inf.interfaces.MigrationBatchLocal;
import com.syratec.inf.interfaces.MigrationBatchMaintenanceGroupLocal;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.stream.Collectors;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@VccService(name = "BatchService", dependsOn = {"EJB", "DCComRmq", "HAManager"})
@MBean(objectName = "five9.batch:service=BatchService", description = "Batch controller  service.")
public class BatchService extends VCCServiceSingletonSupport implements BatchServiceMBean {

    private static final Logger LOG = LoggerFactory.getLogger(BatchService.class.getName());

    private final BatchServiceContext context;

    private final TransactionUtils transactionUtils;

    private final LocalHomes localHomes;
    private final MigrationBatchDomainLocalHome migrationBatchDomainLocalHome;
    private final Map<Long /* domain id */, HaMigrationMonitor> migrationMonitors = new ConcurrentHashMap<>();

    private final BatchQueue<Long> batchQueue;
    private final Lock lock;
    private final BatchJDBCDriver driver;
    private final Map<Long, HaMMGroupMonitor> mmMonitors = new ConcurrentHashMap<>();

    private static abstract class FailureException extends Exception {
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

    @MBeanOperation(description = "removeMigrationsLocal", impactType = MBeanOperation.ImpactType.ACTION)
    @Override
    public MigrationBatchOperationLocalResult removeMigrationsLocal(MigrationBatchType type, long batchId, Set<Long> unitIds) throws MigrationBatchNotFoundException, IncorrectBatchTypeException {

        LOG.info("removeMigrationsLocal batchId=" + batchId + " unitIds=" + unitIds);
        getBatchStateHandler(batchId).getLogger().info("try to remove migration units" + unitIds);
        MigrationBatchOperationLocalResult result = null;
        Lock lck = lock();
        LOG.info("removeMigrationsLocal locked");
        // The batch lock is taken before the transaction opens and released in finally after it
        // closes, so no other state change in this service can interleave with the removal and its
        // commit.
        try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
            MigrationBatchLocal migrationBatchLocal = getMigrationBatchLocal(batchId);
            MigrationBatchType batchType = MigrationBatchType.getByType(migrationBatchLocal.getMigrationType()).orElse(null);
            if (type != null && batchType != type) {
                throw new IncorrectBatchTypeException(batchId, batchType, type);
            }
            Collection<Failure> failures = new ArrayList<>();
            Set<Long> removedIds = new HashSet<>();

            if (batchType == MigrationBatchType.MM) {
                // Trying to remove MM groups
                Collection<MigrationBatchMaintenanceGroupLocal> groups = migrationBatchLocal.getMigrationBatchMaintenanceGroups();
                // Collectors.toMap throws IllegalStateException on a duplicate maintenance group
                // id; that RuntimeException is logged and rethrown, and the transaction is closed
                // without commit.
                Map<Long, MigrationBatchMaintenanceGroupLocal> groupsById = groups.stream().collect(Collectors.toMap(g -> g.getMaintenanceGroup().getId(), g -> g));
                // Unit ids for an MM batch are maintenance group ids; each found group has all its
                // domain migrations removed first, then the group itself, and an id not in the
                // batch only adds a failure.
                for (Long groupId : unitIds) {
                    MigrationBatchMaintenanceGroupLocal group = groupsById.get(groupId);
                    if (group != null) {
                        Collection<MigrationBatchDomainLocal> migrations = group.getMigrationBatchDomains();
                        Map<Long, MigrationBatchDomainLocal> migrationsByDomainId = migrations.stream().collect(Collectors.toMap(m -> m.getDomain().getId(), m -> m));
                        for (Long domainId : migrationsByDomainId.keySet()) {
                            removeMigration(domainId, migrationBatchLocal, migrationsByDomainId, failures, removedIds);
                        }
                        removeGroup(group, failures);
                    } else {
                        Failure failure = context.getFailureBuilder().buildCanNotFindMaintenanceGroup(groupId);
                        failures.add(failure);
                    }
                }
                // The MM branch commits and returns here, so the regular-migration code below runs
                // only for batches of other types.
                String position = generatePosition();
                // The removed count is the number of distinct domain ids actually removed, not the
                // number of ids requested.
                result = new MigrationBatchOperationLocalResult(migrationBatchLocal.getId(), position, failures, removedIds.size(), 0L);
                tx.commit();
                return result;
            }
            // Regular migrations removed
            Collection<MigrationBatchDomainLocal> migrations = migrationBatchLocal.getMigrationBatchDomains();
            Map<Long, MigrationBatchDomainLocal> migrationsByDomainId = migrations.stream().collect(Collectors.toMap(m -> m.getDomain().getId(), m -> m));
            // For non-MM batches the unit ids are domain ids; one that is not in the batch yields
            // a "migration not found" failure rather than an exception.
            for (Long domainId : unitIds) {
                removeMigration(domainId, migrationBatchLocal, migrationsByDomainId, failures, removedIds);
            }
            String position = generatePosition();
            result = new MigrationBatchOperationLocalResult(migrationBatchLocal.getId(), position, failures, removedIds.size(), 0L);
            tx.commit();
        } catch (RuntimeException e) {
            String error = "Unexpected exception in addDomainsToBatchLocal";
            LOG.error(error, e);
            throw e;
        } finally {
            LOG.info("removeMigrationsLocal unlock result=" + result);
            lck.unlock();
        }
        // Reached only on the non-MM path, because the MM branch returns from inside the try.
        getBatchStateHandler(batchId).getLogger().info("remove result " + result);
        return result;
    }

    private void removeGroup(MigrationBatchMaintenanceGroupLocal group, Collection<Failure> failures) {
        try {
            removeGroup(group);
        } catch (CannotRemoveGroupException e) {
            Failure failure = e.build(context.getFailureBuilder());
            failures.add(failure);
        }
    }

    private void removeMigration(Long domainId, MigrationBatchLocal migrationBatchLocal, Map<Long, MigrationBatchDomainLocal> migrationsByDomainId, Collection<Failure> failures, Set<Long> removedIds) {
        try {
            DomainLocal domainLocal = getDomainLocal(domainId);
            // A domain whose monitor reports started is left in place and reported as a failure; a
            // domain with no monitor counts as not migrating.
            if (isMigrating(domainId)) {
                Failure failure = context.getFailureBuilder().buildCanNotRemoveMigratingDomain(domainId, domainLocal.getName(), migrationBatchLocal.getName());
                failures.add(failure);
            } else {
                MigrationBatchDomainLocal migration = migrationsByDomainId.get(domainId);
                if (migration == null) {
                    Failure failure = context.getFailureBuilder().buildMigrationNotFound(domainId, domainLocal.getName(), migrationBatchLocal.getName());
                    failures.add(failure);
                } else {
                    removeMigration(migrationBatchLocal, domainLocal, migration, removedIds, failures);
                }
            }
        } catch (FailureException e) {
            Failure failure = e.build(context.getFailureBuilder());
            failures.add(failure);
        }
    }

    private void removeMigration(MigrationBatchLocal migrationBatchLocal, DomainLocal domainLocal, MigrationBatchDomainLocal migration, Set<Long> removedIds, Collection<Failure> failures) {
        try {
            Long id = migration.getId();
            migration.remove();
            // The domain id is recorded as removed as soon as the entity is deleted, even when no
            // monitor was found for it.
            removedIds.add(domainLocal.getId());
            // Only a monitor tracking this exact migration id is cleared, so a monitor that
            // belongs to a newer migration of the same domain is kept. Clearing it also revokes
            // the domain from the queue and lowers the batch unit count by one.
            Optional.ofNullable(migrationMonitors.get(domainLocal.getId()))
                    .filter(mon -> Objects.equals(id, mon.getMigrId()))
                    .ifPresent(mon -> {
                        mon.removed();
                        migrationMonitors.remove(mon.getDomainId());
                        batchQueue.revoke(mon.getDomainId());
                        getBatchStateHandler(migrationBatchLocal.getId()).unitRemoved(1);
                    });
        } catch (EJBException | RemoveException e) {
            LOG.error("Can not remove migration for domain with id " + domainLocal.getId(), e);
            Failure failure = context.getFailureBuilder().buildCanNotRemoveMigration(domainLocal.getId(), domainLocal.getName(), migrationBatchLocal.getName());
            failures.add(failure);
        }
    }

    private boolean isMigrating(Long domainId) {
        return migrationMonitors.containsKey(domainId) ? migrationMonitors.get(domainId).isStarted() : false;
    }

    public void setForcedAt(long migrId, long timestamp) {
        LOG.info("setForcedAt migrId=" + migrId + " timestamp=" + timestamp);
        Lock lck = lock();
        LOG.info("setForcedAt locked");
        try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
            MigrationBatchDomainLocal migration = migrationBatchDomainLocalHome.findByPrimaryKey(migrId);
            migration.setForcedAt(timestamp);
            tx.commit();
        } catch (RuntimeException e) {
            String error = "Unexpected exception in addDomainsToBatchLocal";
            LOG.error(error, e);
        } catch (FinderException e) {
            LOG.info("Can not find Migration with Id " + migrId, e);
        } finally {
            LOG.info("setForcedAt unlock");
            lck.unlock();
        }
    }

    public void setDomainMigrationsBatchStateForMM(Collection<Long> migrations, Collection<Long> domains, MigrationBatchUnitState state, MigrationBatchDomainFailedReason failReason, String failMsg, int duration) {
        LOG.info("setDomainMigrationBatchStateLocal migrId=" + migrations + " state=" + state);
        Lock lck = lock();
        LOG.info("setDomainMigrationBatchStateLocal locked");
        try {
            Integer reason = null;
            String message = null;
            if (failReason != null) {
                reason = failReason.getReason();
                message = failMsg;
            }
            // The failure reason and message are written only when failReason is given; otherwise
            // both are passed as null, whatever failMsg holds.
            driver.updateMigrationsBatchStateDurationFailedResolution(migrations, state.getState(), duration, reason, message);
            if (state.isFinal()) {
                // Once a final state is reached the domain monitors are dropped, so those domains
                // no longer count as migrating. The batch queue is not completed on this path.
                migrationMonitors.keySet().removeAll(domains);
            }
        } catch (RuntimeException e) {
            String error = "Unexpected exception in setDomainMigrationBatchStateLocal";
            LOG.error(error, e);
        } finally {
            LOG.info("setDomainMigrationBatchStateLocal unlock");
            lck.unlock();
        }
    }

    public void setDomainMigrationBatchStateLocal(long batchId, long migrId, DomainMigrationMsg.MigrationType type, MigrationBatchUnitState state, MigrationBatchDomainFailedReason failReason, String failMsg, int duration) {
        LOG.info("setDomainMigrationBatchStateLocal migrId=" + migrId + " state=" + state);
        Lock lck = lock();
        LOG.info("setDomainMigrationBatchStateLocal locked");
        try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
            MigrationBatchDomainLocal migration = getMigrationById(migrId);
            if (migration == null) {
                // An unknown migration id is ignored; the finally block still releases the lock.
                return;
            }
            migration.setMigrationBatchDomainState(state.getState());
            // A zero duration means "no duration reported" and leaves the stored value as it is.
            if (duration != 0) {
                migration.setMigrationDuration(duration);
            }
            if (state == MigrationBatchUnitState.FAILED) {
                // A FAILED state needs a non-null failReason; a null one throws, which is logged,
                // and nothing is committed.
                migration.setFailedReason(failReason.getReason());
                migration.setFailedReasonMessage(failMsg);
            }
            Long domainId = migration.getDomain().getId();
            // MM domain migrations are not counted in the batch state; their group is counted
            // instead by setGroupMigrationBatchStateLocal.
            if (type != DomainMigrationMsg.MigrationType.MM_MIGRATION) {
                getBatchStateHandler(batchId).unitStateChanged(1, state);
            }
            if (state.isFinal()) {
                // A missing monitor makes remove return null; the wrapper is relied on to turn the
                // resulting failure into a null result, so the queue is only completed when a
                // monitor existed.
                MigrParams migrParams = HaLmUtils.wrapException(() -> {
                    return migrationMonitors.remove(domainId).getMigrParams();
                });
                if (migrParams != null) {
                    batchQueue.complete(migrParams.getDomainId());
                }
            }
            tx.commit();
        } catch (RuntimeException e) {
            String error = "Unexpected exception in setDomainMigrationBatchStateLocal";
            LOG.error(error, e);
        } finally {
            LOG.info("setDomainMigrationBatchStateLocal unlock");
            lck.unlock();
        }
    }

    public void setGroupMigrationBatchStateLocal(long batchId, long migrId, MigrationBatchUnitState state, MigrationBatchDomainFailedReason failReason, String failMsg, int duration) {
        LOG.info("setGroupMigrationBatchStateLocal migrId=" + migrId + " state=" + state);
        Lock lck = lock();
        LOG.info("setGroupMigrationBatchStateLocal locked");
        try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
            MigrationBatchMaintenanceGroupLocal migration = getGroupMigrationById(migrId);
            if (migration == null) {
                return;
            }
            migration.setMigrationBatchMaintenanceGroupState(state.getState());
            if (duration != 0) {
                migration.setMigrationDuration(duration);
            }
            if (state == MigrationBatchUnitState.FAILED) {
                migration.setFailedReason(failReason.getReason());
                migration.setFailedReasonMessage(failMsg);
            }
            Long groupId = migration.getMaintenanceGroup().getId();
            // Every group state change is counted against the batch, unlike domain changes, where
            // MM migrations are skipped.
            getBatchStateHandler(batchId).unitStateChanged(1, state);
            if (state.isFinal()) {
                // Only the removal of the group monitor matters here; the returned parameters are
                // discarded.
                HaLmUtils.wrapException(() -> {
                    return mmMonitors.remove(groupId).getMigrParams();
                });
            }
            tx.commit();
        } catch (RuntimeException e) {
            String error = "Unexpected exception in setGroupMigrationBatchStateLocal";
            LOG.error(error, e);
        } finally {
            LOG.info("setGroupMigrationBatchStateLocal unlock");
            lck.unlock();
        }
    }

    public void setMmForcedAt(long migrId, long timestamp) {
        LOG.info("setMmForcedAt migrId=" + migrId + " timestamp=" + timestamp);
        Lock lck = lock();
        LOG.info("setMmForcedAt locked");
        try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
            MigrationBatchMaintenanceGroupLocal migration = getGroupMigrationById(migrId);
            // A migration id that is not found gives null here, and the NullPointerException is
            // caught below as a runtime error and logged.
            migration.setForcedAt(timestamp);
            tx.commit();
        } catch (RuntimeException e) {
            String error = "Unexpected exception in setMmForcedAt";
            LOG.error(error, e);
        } finally {
            LOG.info("setMmForcedAt unlock");
            lck.unlock();
        }
    }

    private MigrationBatchMaintenanceGroupLocal getGroupMigrationById(long migrId) {
        try {
            // The boolean argument is passed through to LocalHomes as it is; a missing row is
            // reported to callers as null.
            return localHomes.getMigrationBatchMaintenanceGroupLocalHome(true).findByPrimaryKey(migrId);
        } catch (FinderException e) {
            LOG.info("Can not find group Migration with id " + migrId, e);
            return null;
        }
    }

    private MigrationBatchDomainLocal getMigrationById(long migrId) {
        try {
            return migrationBatchDomainLocalHome.findByPrimaryKey(migrId);
        } catch (FinderException e) {
            LOG.info("Can not find Migration with id " + migrId, e);
            return null;
        }
    }

    @MBeanOperation(description = "activateServiceLocal", impactType = MBeanOperation.ImpactType.ACTION)
    @Override
    public void activateServiceLocal() throws Exception {
        activateService();
    }

}
