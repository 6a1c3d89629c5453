package com.syratec.ha.batchprocessing;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.dccom.DCComException;
import com.syratec.dccom.DCComProvider;
import com.syratec.ha.MigrationBatch;
import com.syratec.ha.batchprocessing.api.BatchExpiredToAddException;
import com.syratec.ha.batchprocessing.api.BatchNameAlreadyUsedException;
import com.syratec.ha.batchprocessing.api.CanNotFindDataCenterException;
import com.syratec.ha.batchprocessing.api.CoordinatorProviderIsNotSetException;
import com.syratec.ha.batchprocessing.api.Failure;
import com.syratec.ha.batchprocessing.api.MigrationBatchNotFoundException;
import com.syratec.ha.batchprocessing.api.MigrationBatchOperationResult;
import com.syratec.ha.batchprocessing.api.MmGroupMigration;
import com.syratec.ha.batchprocessing.api.NotifyCoordinatorProviderChangedResult;
import com.syratec.ha.batchprocessing.api.OperationOrigin;
import com.syratec.ha.batchprocessing.api.ProviderCoordinatorIsNotStartedException;
import com.syratec.ha.batchprocessing.api.ProviderNotFoundException;
import com.syratec.ha.batchprocessing.audit.BatchAuditContext;
import com.syratec.ha.batchprocessing.audit.BatchAuditLog;
import com.syratec.ha.batchprocessing.queue.BatchQueue;
import com.syratec.ha.migration.MigrationBatchType;
import com.syratec.inf.HostRole;
import com.syratec.inf.VCCServiceSingletonSupport;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.MigrationBatchLocal;
import com.syratec.inf.interfaces.NamedIdValue;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.jmx.MBeanUtils;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.stream.Collectors;
import javax.ejb.FinderException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@VccService(name = "BatchService", dependsOn = { "EJB","DCComRmq","HAManager" })
@MBean(objectName = "five9.batch:service=BatchService", description = "Batch controller  service.")
public class BatchService extends VCCServiceSingletonSupport 
    implements BatchServiceMBean {
    
    private static final Logger LOG = LoggerFactory.getLogger(BatchService.class.getName());
    private final BatchServiceContext context;
    private final DCComProvider dccomProvider;
    private final TransactionUtils transactionUtils;
    private final MBeanUtils mbeanUtils;
    private final BatchAuditLog batchAudit;
    private final LocalHomes localHomes;
    private final Map<Long, HaMigrationMonitor> migrationMonitors = new ConcurrentHashMap<>();
    private final BatchQueue<Long> batchQueue;
    private final Lock lock;
    private volatile Properties properties;
    

    @Override
    @MBeanOperation(description = "addGroupsToMmBatchLocal", impactType = com.syratec.jmx.dynamic.annotations.MBeanOperation.ImpactType.ACTION)
    public MigrationBatchOperationLocalResult addGroupsToMmBatchLocal(long batchId, Collection<MmGroupMigration> mmGroupMigrations) 
            throws MigrationBatchNotFoundException, BatchExpiredToAddException {
        LOG.info("addDomainsToMmBatchLocal batchId=" + batchId + " mmGroupMigrations=" + mmGroupMigrations);
        
        // The batch state handler is fetched before locking; if it cannot be obtained the method
        // fails without ever taking the lock.
        getBatchStateHandler(batchId).getLogger().info("add groups "+mmGroupMigrations.stream().map(MmGroupMigration::getMaintenanceGroupId).collect(Collectors.toList()));
        
        MigrationBatchOperationLocalResult result = null;

        // The service lock is held across the read and the add so that concurrent adds and updates
        // on batches are serialized; it is always released in the finally block even when the
        // batch is missing or expired.
        Lock lck = lock();
        LOG.info("addDomainsToMmBatchLocal locked");
        
        try {
            MigrationBatchLocal migrationBatchLocal;
            boolean paused;

            // Batch lookup, expiry check and pause state are read in one joinable transaction, but
            // the transaction is closed before the groups are added, so the add itself runs
            // outside it while still holding the service lock.
            try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
                migrationBatchLocal = getMigrationBatchLocal(batchId);
                checkBatchExpiredToAdd(migrationBatchLocal.getCreatedAt());
                paused = isPaused(migrationBatchLocal);
            } catch(RuntimeException e) {
                String error = "Unexpected exception in addDomainsToMmBatchLocal";
                LOG.error(error, e);
                throw e;
            }
            result = addGroupsToMmBatch(migrationBatchLocal, mmGroupMigrations, paused);
        }
        finally {
            LOG.info("addDomainsToMmBatchLocal unlock result=" + result);
            lck.unlock();
            // The per-batch log is written after unlocking, so a slow logger never extends the
            // time the lock is held.
            getBatchStateHandler(batchId).getLogger().info("add groups result"+result);
        }
        
        return result;
    }

    public DCComProvider getDccomProvider() {
        return dccomProvider;
    }

    public MigrationBatchOperationResult updateMigrationBatch(MigrationBatch item, final OperationOrigin origin)  
            throws MigrationBatchNotFoundException, BatchNameAlreadyUsedException, ProviderCoordinatorIsNotStartedException, CanNotFindDataCenterException, CoordinatorProviderIsNotSetException {
        LOG.info("updateMigrationBatch({})", item);
        
        // The update is routed to the batch service of the batch's manager target data center,
        // which owns the batch and performs the change under its own lock.
        MigrationBatchLocal batchLocal = getMigrationBatchLocal(item.getId());                            
        long targetDataCenterId = batchLocal.getMgrTargetDataCenter().getId();
        MigrationBatchOperationLocalResult result = getBatchServiceForDc(targetDataCenterId).updateMigrationBatchLocal(item, origin);
        
        // The caller waits up to 30000 ms for the replication position produced by the target data
        // center; a timeout is reported as replicated=false in the result rather than as an
        // exception.
        boolean replicated = waitReplicationPosition(result.getReplicationPosition(), 30000);
        
        return new MigrationBatchOperationResult(result.getBatchId(), replicated, result.getFailures(), result.getSuccessCount(), result.getSkippedCount());
    }

    @MBeanOperation(description = "updateMigrationBatchLocal", impactType = com.syratec.jmx.dynamic.annotations.MBeanOperation.ImpactType.ACTION)
    @Override
    public MigrationBatchOperationLocalResult updateMigrationBatchLocal(MigrationBatch item, final OperationOrigin origin)  
        throws MigrationBatchNotFoundException, BatchNameAlreadyUsedException {
        LOG.info("updateMigrationBatchLocal item=" + item);
        MigrationBatchOperationLocalResult result = null;
        String position = null;
        Lock lck = lock();
        LOG.info("updateMigrationBatchLocal locked");
        try {
            long batchId;
            boolean paused;
            MigrationBatchType type;
            boolean priorityCanged = false;
            
            try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
                final MigrationBatchLocal migrationBatchLocal = getMigrationBatchLocal(item.getId());
                final BatchAuditContext auditContext = batchAudit.logUpdate(origin.getOriginatorId(), origin.getApplication(), 
                    migrationBatchLocal);

                batchId = migrationBatchLocal.getId();
                // A new name is validated with checkName only when it differs from the stored one,
                // so resubmitting the same name never raises BatchNameAlreadyUsedException.
                if (!migrationBatchLocal.getName().equals(item.getName())) {
                    checkName(item.getName());
                    migrationBatchLocal.setName(item.getName());
                }

                if (migrationBatchLocal.getPriority() != item.getPriority().getPriority()) {
                    migrationBatchLocal.setPriority(item.getPriority().getPriority());
                    priorityCanged = true;
                }

                paused = isPaused(migrationBatchLocal);
                // getByType(...).get() throws if the stored migration type is unknown; that
                // RuntimeException is logged and rethrown, and the lock is still released.
                type = MigrationBatchType.getByType(migrationBatchLocal.getMigrationType()).get();
                // The replication position is generated inside the transaction before commit, so a
                // remote caller waiting on it observes the committed name and priority change.
                position = generatePosition();
                auditContext.log();
                tx.commit();
            }
            catch(RuntimeException e) {
                String error = "Unexpected exception in updateMigrationBatchLocal";
                LOG.error(error, e);
                throw e;
            }

            Collection<Failure> failures = new ArrayList<>();
            long updatedCount = 0;
            long skippedCount = 0;
            // Queued task priorities are touched only for MGR and LM batches that are not paused
            // and only when the priority actually changed; otherwise both counts stay zero.
            if ((type == MigrationBatchType.MGR || type == MigrationBatchType.LM)
                 && !paused) {
                //update priority in tasks of active migrations
                if (priorityCanged) {
                    for (HaMigrationMonitor monitor : migrationMonitors.values()) {
                        if (monitor.getBatchId() == item.getId()) {
                            final MigrParams params = monitor.getMigrParams();
                            final Long domainId = params.getDomainId();
                            // Only domains still waiting in the queue get the new priority and
                            // count as updated; monitors whose domain is no longer placed count as
                            // skipped.
                            if (batchQueue.isPlaced(domainId)) {
                                batchQueue.update(domainId, item.getPriority().getPriority());
                                updatedCount++;
                            } else {
                                skippedCount++;
                            }
                        }
                    }
                }
            }
            result = new MigrationBatchOperationLocalResult(batchId, position, failures, updatedCount, skippedCount);
        }
        finally {
            LOG.info("updateMigrationBatchLocal unlock result=" + result);
            lck.unlock();
        }
        return result;
    }
    

    @MBeanOperation(description = "onCoordinatorProviderChanged", impactType = com.syratec.jmx.dynamic.annotations.MBeanOperation.ImpactType.ACTION)
    public NotifyCoordinatorProviderChangedResult onCoordinatorProviderChanged(Long oldProviderId, Long newProviderId) throws ProviderNotFoundException {
        LOG.info("onCoordinatorProviderChanged oldProviderId=" + oldProviderId + ", newProviderId=" + newProviderId);

        NamedIdValue<Long> oldProviderNamedId = null;
        NamedIdValue<Long> newProviderNamedId = null;

        // Both providers are resolved before any remote call, so an unknown provider id fails the
        // whole switch with ProviderNotFoundException before the old coordinator is deactivated.
        try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
            oldProviderNamedId = findProvider(oldProviderId);
            newProviderNamedId = findProvider(newProviderId);
            tx.commit();
        }

        String deactivationError = null;

        // Deactivating the old provider is best effort: a coordinator that is not started only
        // logs a warning, while other runtime errors are reported as deactivationError and
        // activation still proceeds.
        if (oldProviderNamedId != null) {
            try {
                BatchServiceMBean mbean = getBatchServiceForProvider(oldProviderNamedId);
                LOG.info("onCoordinatorProviderChanged deactivateServiceLocal");
                mbean.deactivateServiceLocal();
                LOG.info("onCoordinatorProviderChanged deactivateServiceLocal compleated");
            } catch (ProviderCoordinatorIsNotStartedException e) {
                LOG.warn("onCoordinatorProviderChanged deactivateServiceLocal error", e);
            } catch (RuntimeException e) {
                LOG.warn("onCoordinatorProviderChanged deactivateServiceLocal error", e);
                deactivationError = e.getMessage() == null ? "unknown error" : e.getMessage();
            }
        }

        String activationError = null;

        if (newProviderNamedId != null) {
            try {
                BatchServiceMBean mbean = getBatchServiceForProvider(newProviderNamedId);

                // A position generated here is waited for on the new provider so that it activates
                // only after local writes have replicated; a timeout sets activationError but
                // activation is still attempted.
                String position = generatePosition();
                LOG.info("onCoordinatorProviderChanged waitReplicationPosition position=" + position);
                try {
                    long timeout = getWaitReplToMs();
                    if (!mbean.waitReplicationPosition(position, timeout)) {
                        activationError = "DB replication delay between Data Centers is greater than " + timeout + " milliseconds.";
                        LOG.info("onCoordinatorProviderChanged waitReplicationPosition failed activationError=" + activationError);
                    }
                } catch (RuntimeException e) {
                    LOG.info("onCoordinatorProviderChanged Exception in waitReplicationPosition", e);
                }

                LOG.info("onCoordinatorProviderChanged activateServiceLocal");
                mbean.activateServiceLocal();
                LOG.info("onCoordinatorProviderChanged activateServiceLocal compleated");
                // Successful activation clears any earlier replication-delay error, because the
                // service is then running; if it is still inactive, the replication message and
                // the restart hint are combined.
                if (mbean.isActive()) {
                    LOG.info("onCoordinatorProviderChanged activated");
                    activationError = null;
                } else {
                    activationError = (activationError == null ? "" : activationError) + " Migrations batch service wasn't activated in provider " + newProviderNamedId.getName() + ". Please check replication and restart vcc-coordinator hosts in affected provider.";
                    LOG.info("onCoordinatorProviderChanged activationError=" + activationError);
                }
            } catch (ProviderCoordinatorIsNotStartedException e) {
                LOG.warn("onCoordinatorProviderChanged error", e);
                activationError = "Coordinator is not started in provider " + e.getProviderName();
            }
            catch (Exception e) {
                LOG.warn("onCoordinatorProviderChanged activateServiceLocal error", e);
                // Any other failure is appended to an existing replication message instead of
                // replacing it; a null exception message becomes "unknown error".
                activationError = (activationError == null ? "" : activationError) + (e.getMessage() == null ? " unknown error" : " " + e.getMessage());
            }
        }

        return new NotifyCoordinatorProviderChangedResult(deactivationError, activationError);
    }

    private BatchServiceMBean getBatchServiceForProvider(ProviderLocal pL) throws ProviderCoordinatorIsNotStartedException {
        return getBatchServiceForProvider(new NamedIdValue<Long>(pL.getId(), pL.getName()));
    }

    private BatchServiceMBean getBatchServiceForProvider(NamedIdValue<Long> prov) throws ProviderCoordinatorIsNotStartedException {        
        LOG.info("getBatchServiceForProvider prov="+prov);
        // The coordinator is looked up under the key role plus "/" plus provider id; a null result
        // means no coordinator runs for that provider and is reported by provider name.
        String coordinator = context.getCoordinator(HostRole.VCC_COORDINATOR.toString()+ "/" +prov.getId(), true);
        LOG.info("getBatchServiceForProvider coordinator="+coordinator);
        if (coordinator != null) {
            return mbeanUtils.getInterfaceThis(coordinator, "five9.batch:service=BatchService", BatchServiceMBean.class, getJmxResponceTimeoutSec());
        }
        else {
            throw new ProviderCoordinatorIsNotStartedException(prov.getName());
        }
    }
    
    private NamedIdValue<Long> findProvider(Long prividerId) throws ProviderNotFoundException {
        // A null provider id returns null instead of failing, which makes the matching
        // deactivation or activation step be skipped.
        if (prividerId == null) {
            return null;
        }        
        try {
            ProviderLocal pl = localHomes.getProviderHomeThis(true).findByPrimaryKey(prividerId);
            return new NamedIdValue<>(pl.getId(), pl.getName());
        } catch (FinderException e) {
            LOG.warn("findProvider " + prividerId, e);
            throw new ProviderNotFoundException(prividerId);
        }
    }
    
    public void sendErrorMessage(HaNotificationMsg message) {
        LOG.info("sendErrorMessage message=" + message);
        try {
            // Send failures are only logged, so reporting an error never throws back to the
            // caller.
            dccomProvider.sendMessage("activeBatchService", message);
        } catch ( DCComException| RuntimeException e) {
            LOG.warn("Cannot send message=" + message, e);
        }
    }
    
    /**
     * Update batch properties request from the batch context. Send the update message to all hosts in all datacenters.
     */
    @MBeanOperation(description = "updateProperties", impactType = com.syratec.jmx.dynamic.annotations.MBeanOperation.ImpactType.ACTION)
    public void updateProperties() {
        LOG.info("updateProperties");
        // Properties are read from the context and published through a volatile field before
        // broadcasting, so readers on other threads see the new set without locking.
        properties = context.getBatchProperties();
        LOG.info("updateProperties properties=" + properties);
        
        try {
            // The message goes to all hosts in all data centers; a send failure is only logged,
            // and the local properties stay updated.
            dccomProvider.sendMessage(DCComProvider.DATACENTER_ALL, DCComProvider.HOST_ALL, new UpdatePropertiesMsg());
        } catch (DCComException| RuntimeException e) {
            LOG.warn("Cannot update properties", e);
        }
    }
    
    Long readProperty(String property, long defaultValue) {
        // The default is used only when the key is absent; a present value that is not a number
        // makes Long.valueOf throw NumberFormatException. Properties must have been loaded, or
        // this dereferences null.
        Long value = Long.valueOf(properties.getProperty(property, String.valueOf(defaultValue)));
        LOG.debug("readProperty property=" + property + ", value=" + value);
        return value;
    }
}
