/*
 * Coordinates migration batches, which move domains (MGR and LM batches) or maintenance groups (MM
 * batches) between hosts and data centers. Each public operation finds the coordinator that owns
 * the batch's target data center, calls the matching *Local method on that coordinator through an
 * MBean proxy, and then waits for the returned replication position. The *Local methods run under
 * one shared lock, usually inside a joinable transaction. They write batch and unit rows through
 * EJB entities or the bulk JDBC driver, then register HaMigrationMonitor and HaMMGroupMonitor
 * instances in maps keyed by domain and group id. MGR and LM domains are placed in a BatchQueue;
 * its QueueExecutor starts their monitors, and the set*StateLocal callbacks record progress, drop
 * finished monitors and free queue slots. Activation rebuilds monitors for non-final units, and a
 * daily task prunes expired batches.
 */
package com.syratec.ha.batchprocessing;

import com.syratec.cc.conf.CachedValue;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.dccom.DCComProvider;
import com.syratec.ha.MgrReplyMsg;
import com.syratec.ha.OperationType;
import com.syratec.ha.batchprocessing.api.BatchNameAlreadyUsedException;
import com.syratec.ha.batchprocessing.api.CanNotCreateMigrationBatchException;
import com.syratec.ha.batchprocessing.api.CanNotFindDataCenterException;
import com.syratec.ha.batchprocessing.api.CanNotSaveCreatedBatchException;
import com.syratec.ha.batchprocessing.api.Failure;
import com.syratec.ha.batchprocessing.api.FailureBuilder;
import com.syratec.ha.batchprocessing.api.JSONBase;
import com.syratec.ha.batchprocessing.api.MgrBatch;
import com.syratec.ha.batchprocessing.api.MgrDomainMigration;
import com.syratec.ha.batchprocessing.api.OperationOrigin;
import com.syratec.ha.batchprocessing.audit.BatchAuditContext;
import com.syratec.ha.batchprocessing.audit.BatchAuditLog;
import com.syratec.ha.batchprocessing.jdbc.data.ExistingMigration;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCDomain;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCFarm;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCMigration;
import com.syratec.ha.batchprocessing.jdbc.driver.BatchJDBCDriver;
import com.syratec.ha.batchprocessing.queue.BatchQueue;
import com.syratec.ha.interfaces.HAStatusLocal;
import com.syratec.ha.migration.HaLmUtils;
import com.syratec.ha.migration.MigrEventMsg;
import com.syratec.ha.migration.MigrationBatchStatus;
import com.syratec.ha.migration.MigrationBatchType;
import com.syratec.ha.migration.MigrationBatchUnitState;
import com.syratec.inf.VCCServiceSingletonSupport;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.DataCenterLocalHome;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.inf.interfaces.IdHolder;
import com.syratec.inf.interfaces.MigrationBatchDomainLocalHome;
import com.syratec.inf.interfaces.MigrationBatchLocal;
import com.syratec.inf.interfaces.MigrationBatchLocalHome;
import com.syratec.inf.maintenance.ejb.MaintenanceUtils;
import com.syratec.jmx.MBeanUtils;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.logging.Application;
import com.syratec.service.VccServiceEvents;
import com.syratec.service.annotations.VccService;
import com.syratec.util.Pair;
import com.syratec.util.VccConfigUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.function.LongSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.FinderException;
import javax.enterprise.event.Observes;
import javax.enterprise.event.Reception;
import javax.inject.Inject;
import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.syratec.db.replication.ReplicationException;
import com.syratec.freedom.FreedomState;
import com.syratec.ha.batchprocessing.api.CanNotDeleteBatchWithMigratingDomainsException;
import com.syratec.ha.batchprocessing.api.CanNotRemoveMigrationBatchException;
import com.syratec.ha.batchprocessing.api.MigrationBatchNotFoundException;
import com.syratec.ha.batchprocessing.api.SkipReason;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCHost;
import com.syratec.inf.DBUpdateMessage;
import com.syratec.inf.interfaces.MigrationBatchDomainLocal;
import com.syratec.service.annotations.VccSchedule;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;
import com.syratec.ha.batchprocessing.api.BatchExpiredToAddException;
import com.syratec.ha.batchprocessing.api.CanNotAddDomainsToBatchException;
import com.syratec.ha.batchprocessing.api.CoordinatorProviderIsNotSetException;
import com.syratec.ha.batchprocessing.api.IncorrectBatchTypeException;
import com.syratec.ha.batchprocessing.api.MigrationBatchOperationResult;
import com.syratec.ha.batchprocessing.api.ProviderCoordinatorIsNotStartedException;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.ProviderLocal;
import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;
import com.syratec.ha.migration.DomainMigrationMsg;
import com.syratec.ha.migration.MigrationBatchDomainFailedReason;
import com.syratec.inf.interfaces.MigrationBatchMaintenanceGroupLocal;
import com.syratec.inf.interfaces.FarmLocal;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocal;
import com.syratec.telecom.interfaces.BoardCfgLocal;
import com.syratec.ha.batchprocessing.queue.BatchQueueImpl;
import com.syratec.ha.batchprocessing.queue.statistics.Statistic;
import com.syratec.inf.HostRole;
import java.util.Arrays;
import com.syratec.ha.batchprocessing.api.LmBatch;
import com.syratec.ha.batchprocessing.api.LmDomainMigration;
import java.util.Collections;
import com.syratec.ha.batchprocessing.api.MmBatch;
import com.syratec.ha.batchprocessing.api.MmGroupMigration;
import java.util.function.Function;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCMigrationGroup;
import com.syratec.telecom.interfaces.BoardCfgLocalHome;
import com.syratec.dccom.DCComException;
import com.syratec.ha.MigrationBatch;
import com.syratec.ha.batchprocessing.api.NotifyCoordinatorProviderChangedResult;
import com.syratec.ha.batchprocessing.api.ProviderNotFoundException;
import com.syratec.inf.interfaces.NamedIdValue;

/**
 * Runs as a named service that starts after the listed dependencies and is also exposed as an
 * MBean. Because of that, another coordinator can reach the *Local operations of this instance
 * through a BatchServiceMBean proxy.
 */
@VccService(name=BatchService.SERVICE_NAME, dependsOn = {"EJB","DCComRmq","HAManager"})
@MBean(objectName=BatchService.OBJECT_NAME, description = "Batch controller  service.")
public class BatchService
    extends VCCServiceSingletonSupport
    implements BatchServiceMBean {

  // Checked exception for a problem with a single unit. Callers catch it, call build with the
  // context's FailureBuilder and add the resulting Failure to the operation result. That unit is
  // reported and the rest of the request goes on.
  private static abstract class FailureException extends Exception {
    public abstract Failure build(FailureBuilder fb);
  }

  private static final Logger LOG = LoggerFactory.getLogger(BatchService.class.getName());
  public static final String SERVICE_NAME = "BatchService";
  public static final String OBJECT_NAME = "five9.batch:service=BatchService";
  // Same text as the DCCom group that activateService joins, that deactivateService leaves and
  // that sendErrorMessage sends to; those calls spell out the literal instead of using this
  // constant.
  public static final String ACTIVE_BATCH_SERVICE = "activeBatchService";

  // Source of every collaborator, factory and configuration value. The constructor reads them all
  // from it once, and later calls use it for handlers, failure builders, skip reasons, positions
  // and coordinator lookups.
  private final BatchServiceContext context;

  private final DCComProvider dccomProvider;
  private final DataSource mainDBDataSource;
  private final DataSource grDBDataSource;
  private final TransactionUtils transactionUtils;
  private final LongSupplier curTimeSupl;
  private final MBeanUtils mbeanUtils;
  private final BatchAuditLog batchAudit;
  // Set to true only by activateService on the coordinator of this data center's coordinator
  // provider, and set to false by deactivateService. It is volatile because nightTask,
  // clearBatches, deactivateService and the isActive MBean getter read it before taking the lock,
  // or without taking it.
  private volatile boolean isActive = false;
  private final LocalHomes localHomes;
  private final DomainLocalHome domainLocalHome;
  private final MigrationBatchDomainLocalHome migrationBatchDomainLocalHome;
  private final HAStatusLocal haStatusLocal;
  private final MigrationBatchLocalHome migrationBatchLocalHome;
  private final DataCenterLocalHome dataCenterLocalHome;
  private final HaMigrationMonitorFactory haMigrationMonitorFactory;
  // Domain id mapped to the monitor of that domain's current migration, so there is at most one
  // monitor per domain and a new put replaces the old entry. Entries leave the map on a final
  // state, on removal or cancellation, or on deactivation.
  private final Map<Long, HaMigrationMonitor> migrationMonitors = new ConcurrentHashMap<>();
  // Throttling queue of domain ids. place groups domains by priority and target host, the
  // registered QueueExecutor receives the ids it releases, complete frees a slot and revoke
  // withdraws a domain that was placed but not yet started.
  private final BatchQueue<Long> batchQueue;
  // Initial limit handed to createBatchQueue and returned by getQueueLimit. setQueueLimits later
  // sets the queue's own limit from global configuration without touching this field, so the two
  // values can differ.
  private volatile int queueLimit = 400;
  // The one lock guarding every mutating operation. Callers get it only through lock(), which
  // waits for a bounded time and then throws.
  private final Lock lock;
  private final long thisDataCenterId;
  private final long thisProviderId;
  private final BatchJDBCDriver driver;
  // Batch id mapped to its state handler, which tracks unit counts and the paused flag and
  // supplies the batch logger. Entries are added by createEmptyBatch and by activateService, and
  // computeIfAbsent keeps the first handler registered for an id.
  private final Map<Long, BatchStateHandler> batchHandlers = new ConcurrentHashMap<>();
  // Maintenance group id mapped to its group monitor. Each group monitor is created with the
  // domain monitors of its group, and those domain monitors are also registered in
  // migrationMonitors under their domain ids.
  private final Map<Long, HaMMGroupMonitor> mmMonitors = new ConcurrentHashMap<>();
  // Global migration settings, found by the property-name pattern and held in a CachedValue built
  // with the 10000L setting. They feed setQueueLimits, the retention getters and the add-window
  // getter, each of which has its own string default.
  CachedValue<Properties> migrationGlobalConfig = new CachedValue<>(10000L, () -> VccConfigUtils.findProperties("com.syratec.sat.migrationconfig%"));
  // Batch properties from the context. The whole object is replaced on updateProperties or on an
  // UpdatePropertiesMsg, so a reader sees either the complete old set or the complete new set.
  // They supply the lock timeout, the JMX timeout, the replication wait and the skip-message
  // length.
  private volatile Properties properties;
  HaLmUtils utils;
  // Domain state poller created with the value 5000 and the handler built in the constructor.
  // Every monitor created here receives it, and the handler sends each polled state back to the
  // monitor registered for that domain.
  private final DomainStatusPoller poller;

  // Reads all collaborators from the context, creates the queue with the initial limit, registers
  // QueueExecutor on it and builds the status poller. The HA status bean is created right away, so
  // a CreateException from its home makes construction fail with a RuntimeException.
  @Inject
  public BatchService(BatchServiceContext context) {
    this.context = context;
    lock = context.createLock();
    properties = context.getBatchProperties();
    thisDataCenterId = context.getThisDataCenterId();
    thisProviderId = context.getThisProviderId();
    this.utils = context.getHaLmUtils();
    this.dccomProvider = context.getDccomProvider();
    this.mainDBDataSource = context.getMainDBDataSource();
    this.grDBDataSource = context.getGrDBDataSource();
    this.transactionUtils = context.getTransactionUtils();
    this.curTimeSupl = context.getCurTimeSupl();
    this.mbeanUtils = context.getMbeanUtils();
    this.localHomes = context.getLocalHomes();
    batchQueue = context.createBatchQueue(queueLimit);
    domainLocalHome = localHomes.getDomainHomeThis(true);
    migrationBatchDomainLocalHome = localHomes.getMigrationBatchDomainLocalHome(true);
    haStatusLocal = getHAStatusLocal();
    migrationBatchLocalHome = localHomes.getMigrationBatchLocalHome(true);
    dataCenterLocalHome = localHomes.getDataCenterHomeThis(true);
    haMigrationMonitorFactory = context.getHaMigrationMonitorFactory();
    // QueueExecutor is an inner class, so it works on this instance's monitor map, queue and lock.
    // It is registered during construction, before any domain can be placed.
    batchQueue.register(new QueueExecutor());
    this.batchAudit = context.createBatchAuditLog(mainDBDataSource);
    driver = context.createBatchJDBCDriver(mainDBDataSource);
    // Poll callback. It fetches the states of the given domains from the destination host and from
    // the source host, then gives each domain's pair of states to its monitor if one is still
    // registered.
    IDomainStatusPoller.IDomainStatusHandler handler = (source, destination, domainIds) -> {
      Map<Long, HaDomainState> dst = new HashMap<>();
      Map<Long, HaDomainState> src = new HashMap<>();
      // The two sides are fetched separately. If one side fails, it stays an empty map, so its
      // monitors receive null for that side while still receiving the other side's state.
      try {
        dst = utils.getDomainStates(destination, domainIds);
      } catch (Exception e) {
        LOG.warn("unable to retrieve domain state from:" + destination, e);
      }
      try {
        src = utils.getDomainStates(source, domainIds);
      } catch (Exception e) {
        LOG.warn("unable to retrieve domain state from:" + source, e);
      }
      // Copies that the lambda can capture, because the locals above are reassigned and are
      // therefore not effectively final.
      Map<Long, HaDomainState> dstF = dst;
      Map<Long, HaDomainState> srcF = src;
      domainIds.forEach(id -> {
        Optional.ofNullable(migrationMonitors.get(id)).ifPresent(m -> m.handleDomainState(srcF.get(id), dstF.get(id)));
      });
    };
    poller = context.createDomainStatusPoller(5000, handler);
  }

  public ExecutorService getExecutor() {
    return context.getExecutor();
  }

  // Changes the stored status of a batch under the lock in a joinable transaction. logUpdate runs
  // before the status is set and log() runs after it, so the audit context sees the batch on both
  // sides of the change. A FinderException raised inside is passed through
  // HaLmUtils.wrapException.
  public void setBatchState(long id, MigrationBatchStatus status) {
    LOG.info("Set batch status id=" + id + " status=" + status);
    Lock lck = lock();
    try {
      HaLmUtils.wrapException(() -> {
        try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
          MigrationBatchLocal batch = migrationBatchLocalHome.findByPrimaryKey(id);
          BatchAuditContext auditContext = batchAudit.logUpdate(null, Application.VCC, batch);
          batch.setStatus(status.getStatus());
          auditContext.log();
          tx.commit();
          return null;
        }
      });
    } finally {
      LOG.info("batch status unlock");
      lck.unlock();
    }
  }

  // Returns the handler registered for a batch. If none is registered, it logs a warning and
  // builds a new handler with empty JSON params. That handler is not stored, so any state recorded
  // through it is lost once the call returns.
  protected BatchStateHandler getBatchStateHandler(long id) {
    BatchStateHandler handler = batchHandlers.get(id);
    if (handler == null) {
      LOG.warn("no batch handler for batchId=" + id);
      return context.createBatchStateHandler(id, this, new JSONBase("{}"));
    } else {
      return handler;
    }
  }

  // Callback through which the batch queue hands over domains to start. Each domain is handled
  // under its own lock acquisition, so other operations can run between domains. Failover
  // operations are gathered during the loop and issued after it, once no lock is held.
  private class QueueExecutor implements BatchExecutorService<Long> {

    @Override
    public void execute(Set<Long> domains) {
      Map<Pair<OperationType, Long>, Set<Long>> toFailOver = new HashMap<>();
      for (Long domainId : domains) {
        LOG.info("QueueExecutor.execute domainId " + domainId);
        Lock lck = lock();
        LOG.info("QueueExecutor.execute locked");
        try {
          HaMigrationMonitor monitor = migrationMonitors.get(domainId);
          // The monitor can be missing if the migration was removed, cancelled or finished after
          // it was queued. Completing the id frees its queue slot so the slot is not held forever.
          if (monitor == null) {
            LOG.info("Can not find monitor for domain with id " + domainId);
            batchQueue.complete(domainId);
            continue;
          }

          MigrParams migrParams = monitor.getMigrParams();
          // A paused batch holds back queued domains. The exception is a recovered migration whose
          // stored old state is not 0: it is started even while paused, so a unit that was already
          // in flight can run to its end. A paused domain that is not recovered has its slot freed
          // and is skipped.
          if (getBatchStateHandler(migrParams.getBatchId()).isPaused() && (!migrParams.isRecovered() || migrParams.getOldMigrStateId() == 0)) {
            LOG.info("Migration paused for migrParams " + migrParams);
            batchQueue.complete(domainId);
            continue;
          }

          // Failover domains are grouped under an (operation type, timeout) key so that one HA
          // manager call covers all of them. Their monitors are still started on the next line.
          if (migrParams.isFailover()) {
            toFailOver.computeIfAbsent(Pair.make(migrParams.getFailoverOperationType(), migrParams.getFailoverTimeout()), p -> new HashSet<>()).add(migrParams.getDomainId());
          }
          monitor.start();
        } catch (RuntimeException e) {
          String error = "Unexpected exception in QueueExecutor.execute";
          LOG.error(error, e);
          migrationMonitors.remove(domainId);
          batchQueue.complete(domainId);
        } finally {
          LOG.info("QueueExecutor.execute unlock");
          lck.unlock();
        }
      }

      // Runs after all locks from the loop are released. performDomainHaOperation returns an error
      // per domain, and each error goes to that domain's monitor if it is still registered.
      toFailOver.forEach((p, ids) -> {
        utils.getHaManager().performDomainHaOperation(ids, p.first, p.second).forEach((id, err) -> {
          Optional.ofNullable(migrationMonitors.get(id)).ifPresent(m -> m.handleFailoverErr(err));
        });
      });
    }
  }

  // CDI observer. With Reception.IF_EXISTS it is called only when an instance of this bean already
  // exists. When the service named in the check starts, a switchover listener bound to this
  // instance is registered with the maintenance manager.
  private void onServiceStarted(@Observes(notifyObserver = Reception.IF_EXISTS) VccServiceEvents.OnStart event) {
    if (event.getServiceName().equals("MaintenanceSwitchover")) {
      MaintenanceUtils.getMaintenanceManager().addSwitchoverListener(new HaBatchMMListener(this));
    }
  }

  // Runs after construction and subscribes handleMessage to all DCCom messages. The lock is held
  // only around this registration; later message handling does not take it.
  @PostConstruct
  void initializeService() throws Exception {
    LOG.info("initializeService");
    Lock lck = lock();
    LOG.info("initializeService locked");
    try {
      LOG.info("" + grDBDataSource);
      dccomProvider.addListener((dataCenterName, hostname, message) -> handleMessage(dataCenterName, hostname, message));
    } finally {
      LOG.info("initializeService unlock");
      lck.unlock();
    }
  }

  // Dispatches on the runtime type of the message. The checks are separate ifs rather than
  // else-ifs, so an object matching several types would reach each matching handler. The monitor
  // is looked up by the id the message carries, and a message for an id with no monitor is
  // dropped.
  private void handleMessage(String dataCenterName, String hostname, Serializable message) {

    if (message instanceof HaMMGroupState) {
      HaMMGroupState msg = (HaMMGroupState) message;
      Optional.ofNullable(mmMonitors.get(msg.getGroupId())).ifPresent(mon -> mon.handleGroupState(msg));
    }
    if (message instanceof MgrReplyMsg) {
      MgrReplyMsg msg = (MgrReplyMsg) message;
      Optional.ofNullable(migrationMonitors.get(msg.getDomainId())).ifPresent(mon -> mon.handleMgrReplyMsg(hostname, msg));
    }
    if (message instanceof HaNotificationMsg) {
      HaNotificationMsg msg = (HaNotificationMsg) message;
      Optional.ofNullable(migrationMonitors.get(msg.getUnitId())).ifPresent(mon -> mon.handleErrorMessage(hostname, msg));
    }

    // Reloads the batch properties from the context. updateProperties sends this message to all
    // hosts after reloading its own copy.
    if (message instanceof UpdatePropertiesMsg) {
      LOG.info("UpdatePropertiesMsg properties before " + properties);
      properties = context.getBatchProperties();
      LOG.info("UpdatePropertiesMsg properties after " + properties);
    }

    if (message instanceof MigrEventMsg) {
      MigrEventMsg msg = (MigrEventMsg) message;
      long domainId = msg.getDomainId();
      long migrId = msg.getMigrId();
      String eventName = msg.getEventName();
      Optional.ofNullable(migrationMonitors.get(domainId)).ifPresent(mon -> {
        // Only events carrying the monitor's current migration id are handled, so an event from an
        // earlier migration of the same domain is ignored.
        if (migrId == mon.getMigrId()) {
          mon.handleHaLmEvent(eventName);
        }
      });
    }

  }

  // Hands shutdown to the context; this method does not stop any monitor itself.
  @PreDestroy
  void destroyService() {
    context.shutdown();
  }

  // Creates an MGR batch on this coordinator. The name check, data center lookup, empty batch row
  // and domain rows all share one joinable transaction. Runtime errors are wrapped in
  // CanNotSaveCreatedBatchException, while the declared checked exceptions pass through unchanged.
  // addMigrations is given false for paused because a new batch is created unpaused.
  @Override
  @MBeanOperation(description = "createBatchLocal", impactType = MBeanOperation.ImpactType.ACTION)
  public MigrationBatchOperationLocalResult createBatchLocal(MgrBatch batch, OperationOrigin origin) throws CanNotFindDataCenterException, CanNotSaveCreatedBatchException, BatchNameAlreadyUsedException, CanNotCreateMigrationBatchException {
    LOG.info("createBatchLocal batch " + batch);
    Lock lck = lock();
    LOG.info("createBatchLocal locked");
    try {
      Collection<MigrParams> migrs = new ArrayList<>();
      MigrationBatchOperationLocalResult result;
      try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
        checkName(batch.getName());
        DataCenterLocal targetDcLocal = getDataCenterLocal(batch.getTargetDataCenterId());

        MigrationBatchLocal migrationBatchLocal = createEmptyBatch(
            targetDcLocal,
            batch.getName(),
            MigrationBatchType.MGR,
            batch.getPriority(),
            origin.getOriginatorId(),
            origin.getApplication(),
            batch
        );

        result = addDomainsToMgrBatch(migrationBatchLocal, batch.getDomains(), migrs);
        tx.commit();
      } catch (RuntimeException e) {
        String error = "Unexpected exception in createBatchLocal";
        LOG.error(error, e);
        throw new CanNotSaveCreatedBatchException(batch, e);
      }
      // migrations are queued only once the transaction is closed
      addMigrations(migrs, batch.getPriority(), false);
      return result;
    } finally {
      LOG.info("createBatchLocal unlock");
      lck.unlock();
    }
  }


  // Throws when any batch already has this name. A FinderException from findByName is logged at
  // trace level and counted as the name being free, so both an empty result and a finder failure
  // let the name through.
  private void checkName(String name) throws BatchNameAlreadyUsedException {
    try {
      Collection<MigrationBatchLocal> batches = migrationBatchLocalHome.findByName(name);
      if (!batches.isEmpty()) {
        throw new BatchNameAlreadyUsedException(name);
      }
    } catch (FinderException e) {
      LOG.trace("Name not used", e);
    }
  }

  // Bulk path for MGR domains. It loads everything the requested domains need with a few driver
  // queries, builds one row per domain through createDomainMigration, then deletes the rows being
  // replaced and inserts the new ones. It returns the batch id, a replication position, per-domain
  // failures and the committed and skipped counts. Both callers run it inside their transaction
  // and under the lock.
  private MigrationBatchOperationLocalResult addDomainsToMgrBatch(MigrationBatchLocal migrationBatchLocal, Collection<MgrDomainMigration> domains, Collection<MigrParams> migrs) {
    // Queue limits are read from global configuration again on every add, so a configuration
    // change takes effect at the next batch operation.
    setQueueLimits();

    Collection<Failure> failures = new ArrayList<>();
    Set<Long> skippedSet = new HashSet<>();
    long batchId = migrationBatchLocal.getId();
    long targetDcId = migrationBatchLocal.getMgrTargetDataCenter().getId();
    String batchName = migrationBatchLocal.getName();
    LOG.info("add domains to batch batchId=" + batchId + " targetDc=" + targetDcId);
    List<Long> domainsToSelect = domains.stream().map(MgrDomainMigration::getDomainId).collect(Collectors.toList());
    // Existing migrations of the requested domains, keyed by domain id. createDomainMigration uses
    // them to spot a domain being added again to this batch and a domain already moving in another
    // batch.
    Map<Long, Set<ExistingMigration>> migrationsByDomainId = driver.selectMigrations(domainsToSelect, batchId);
    LOG.debug("migrationsByDomainId:" + migrationsByDomainId);
    Map<Long, JDBCDomain> jdbcDomains = driver.selectDomains(domainsToSelect);
    LOG.debug("jdbcDomains:" + jdbcDomains);
    // Farms are loaded in three rounds into one map: first the domains' own farms, then the BDC
    // farms those farms point to, which getTargetFdmFarm needs, then the PDC and BDC NVOIP farms,
    // which checkNVOIPFarm needs. Null NVOIP ids are filtered out before the query.
    Map<Long, JDBCFarm> farms = driver.selectFarms(jdbcDomains.values().stream().map(JDBCDomain::getFarmId).collect(Collectors.toList()));
    farms.putAll(driver.selectFarms(farms.values().stream().map(JDBCFarm::getBdcId).collect(Collectors.toList())));
    farms.putAll(driver.selectFarms(
        jdbcDomains.values().stream()
            .flatMap(domain -> Stream.of(domain.getPdcNvoipFarmId(), domain.getBdcNvoipFarmId()))
            .filter(Objects::nonNull)
            .collect(Collectors.toSet())
    ));
    LOG.debug("farms:" + farms);
    // Last HA operation per domain. getActiveHost reads it to decide whether the primary host or
    // the backup host is active now.
    Map<Long, String> jdbcOperations = driver.selectLastHaOperation(domainsToSelect);
    LOG.debug("jdbcOperations:" + jdbcOperations);
    String targetDcName = migrationBatchLocal.getMgrTargetDataCenter().getName();
    List<JDBCMigration> jdbcMigrs = new ArrayList<>();
    List<Long> toDeleteMigrations = new ArrayList<>();
    // Reserves as many ids as there are requested domains. createDomainMigration takes one id only
    // after its aborting checks pass, so a domain that throws leaves its reserved id unused.
    IdHolder idHolder = driver.reserveDomainMigrationIds(domains.size());
    for (MgrDomainMigration domain : domains) {
      try {
        createDomainMigration(
            MigrationBatchType.MGR,
            targetDcId,
            batchId,
            targetDcName,
            batchName,
            domain,
            migrationsByDomainId,
            jdbcDomains, farms,
            jdbcOperations,
            idHolder,
            migrs::add,
            jdbcMigrs::add,
            toDeleteMigrations::add,
            skippedSet
        );
      } catch (FailureException e) {
        LOG.info("Domain migration creation fail", e);
        Failure failure = e.build(context.getFailureBuilder());
        failures.add(failure);
      }
    }
    // Rows being replaced, which are final-state rows of this batch, are deleted before the
    // inserts. A domain added again therefore never has its old and new row in this batch side by
    // side.
    driver.deleteMigrations(toDeleteMigrations);
    driver.insertMigrations(jdbcMigrs);
    // The count is the number of MigrParams, which means committed domains only. Skipped rows are
    // inserted but are not counted here.
    getBatchStateHandler(migrationBatchLocal.getId()).unitStateChanged(migrs.size(), MigrationBatchUnitState.COMMITTED);
    // Position taken after the writes; the remote caller passes it to waitReplicationPosition. It
    // is null when the context raises ReplicationException.
    String position = generatePosition();
    return new MigrationBatchOperationLocalResult(migrationBatchLocal.getId(), position, failures, migrs.size(), skippedSet.size());
  }


  private static boolean isPaused(MigrationBatchLocal migrationBatchLocal) {
    return migrationBatchLocal.getPaused();
  }

  // Applies two limits from global configuration, each with a default of 400: a per-data-center
  // limit through limit and a per-host limit through hostLimit. A non-numeric value makes
  // Integer.valueOf throw NumberFormatException, which aborts the calling operation.
  private void setQueueLimits() {
    batchQueue.limit(Integer.valueOf(migrationGlobalConfig.get().getProperty(
        "com.syratec.sat.migrationconfig.maxSpeedPerDataCenter", "400")));
    batchQueue.hostLimit(Integer.valueOf(migrationGlobalConfig.get().getProperty(
        "com.syratec.sat.migrationconfig.maxSpeedPerCoreServer", "400")));
  }


  // Days after creation before a batch with no failed unit may be removed by clearBatches; the
  // default is 15.
  private long getRetentionBatchRetentionSuccessDays() {
    return Long.valueOf(migrationGlobalConfig.get().getProperty("com.syratec.sat.migrationconfig.grBatchRetentionSuccessDays", "15"));
  }

  // Days after creation before a batch that has a failed unit may be removed; the default is 15.
  private long getRetentionBatchRetentionFailedDays() {
    return Long.valueOf(migrationGlobalConfig.get().getProperty("com.syratec.sat.migrationconfig.grBatchRetentionFailedDays", "15"));
  }

  // Number of days after batch creation during which domains or groups can still be added; the
  // default is 4. checkBatchExpiredToAdd uses it.
  private long getMaxTimeUntilDomainsCanBeAddedToBatchDays() {
    return Long.valueOf(migrationGlobalConfig.get().getProperty("com.syratec.sat.migrationconfig.maxTimeUntilDomainsCanBeAddedToBatchDays", "4"));
  }

  // Seconds that lock() waits before it gives up; the default is 60. The value is read from the
  // current properties at every call, so an updated property applies to the next lock attempt.
  private long getMaxLockTimeSec() {
    return Long.valueOf(properties.getProperty("com.syratec.sat.batchproperties.maxLockTimeSec", "60"));
  }

  // Milliseconds that onCoordinatorProviderChanged lets the new coordinator wait for replication;
  // the default is 30000.
  private long getWaitReplToMs() {
    return Long.parseLong(properties.getProperty("com.syratec.sat.batchproperties.waitReplToMs", "30000"));
  }


    // Raised when a requested domain id has no domain row or entity. It becomes a
    // can-not-find-domain Failure for that id.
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


    // Raised when the domain already has a non-final migration in this same batch. It carries the
    // batch and domain names so the Failure is readable.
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


    // Timeout in seconds given to the MBean proxy of another coordinator; the default is 90.
    private int getJmxResponceTimeoutSec() {
        return Integer.valueOf(this.properties.getProperty("com.syratec.sat.batchproperties.jmxResponceTimeoutSec", "90"));
    }

    // Upper limit on the stored length of a skip reason message, applied by cut; the default is
    // 2048.
    private int getMaxSkipReasonMessageLengths() {
        return Integer.valueOf(this.properties.getProperty("com.syratec.sat.batchproperties.maxSkipReasonMessageLengths", "2048"));
    }

    // Removes the batches that target this data center and are past retention, with one
    // deleteBatchLocal call per batch. Only the active instance does this. A batch that cannot be
    // deleted, for example because a unit is still in progress, is logged and the remaining
    // batches are still processed.
    @MBeanOperation(description = "Clear batches.", impactType = MBeanOperation.ImpactType.ACTION)
    public void clearBatches() {
        LOG.info("clearBatches");
        if (!this.isActive) {
            LOG.info("clearBatches servis do not handle this DC.");
            return;
        }
        // deleteBatchLocal acquires this same lock again while it is held here, so this path needs
        // the lock supplied by the context to allow the thread that holds it to enter again.
        Lock lck = lock();
        LOG.info("clearBatches locked");
        try {
            Set<Long> toDelete = getBatchesToDelete();

            toDelete.stream().forEach(batchId -> {
                try {
                    // Cleanup deletions pass an origin with a null originator, and that is what
                    // the audit log records for them.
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


        if (!this.isActive) {
            LOG.info("clearBatches service do not handle this DC.");
            return;
        }
        // clearBatches takes and releases the lock on its own, so the lock for the sync check is
        // acquired only after cleanup has finished.
        clearBatches();
        Lock lck = lock();
        LOG.info("nightTask locked");

        try {
            // The update is sent only when this instance has no group monitor and no domain
            // monitor. The sleep that follows runs while the lock is still held, so batch
            // operations on this instance wait until it ends.
            if (this.mmMonitors.isEmpty() && this.migrationMonitors.isEmpty()) {
                sendDBUpdateMessage();
                this.utils.sleep(20_000);
            } else {
                LOG.info("skip night sync: MM:" + this.mmMonitors + " units:" + this.migrationMonitors);
            }
        } finally {
            LOG.info("nightTask unlock");
            lck.unlock();
        }


    }

    // Queries with the smaller of the two retentions, then applies the right cut-off to each
    // batch. Example: success 10 days and failed 30 days give findOlder the value now minus 10
    // days; among the results, a successful batch created 20 days ago is selected, while a failed
    // one of the same age is kept. Only batches targeting this data center are returned, and a
    // FinderException yields an empty set.
    private Set<Long> getBatchesToDelete() {
        long retentionSuccessDays = getRetentionBatchRetentionSuccessDays();
        long retentionFailedDays = getRetentionBatchRetentionFailedDays();
        long retention = Math.min(retentionSuccessDays, retentionFailedDays);
        long curTimeStamp = this.curTimeSupl.getAsLong();
        long failedTs = curTimeStamp - TimeUnit.DAYS.toMillis(retentionFailedDays);
        long successTs = curTimeStamp - TimeUnit.DAYS.toMillis(retentionSuccessDays);
        long timestamp = curTimeStamp - TimeUnit.DAYS.toMillis(retention);
        Set<Long> toDelete = new HashSet<>();
        try (Transaction tx = this.transactionUtils.beginJoinableTransactionThis();) {
            Collection<MigrationBatchLocal> batches = this.migrationBatchLocalHome.findOlder(timestamp);

            toDelete = batches.stream()
                    .filter(b -> b.getMgrTargetDataCenter().getId() == this.thisDataCenterId)
                    .filter(b -> isFailed(b) ? b.getCreatedAt() < failedTs : b.getCreatedAt() < successTs)
                    .map(b -> b.getId()).collect(Collectors.toSet());
        } catch (FinderException e) {
            LOG.info("Cannot find batches to delete", e);
        }
        return toDelete;
    }


    // A batch counts as failed if any of its domain migrations is in FAILED state. Group-level
    // states are not looked at.
    private static boolean isFailed(MigrationBatchLocal batch) {
        Collection<MigrationBatchDomainLocal> domains = batch.getMigrationBatchDomains();

        return domains.stream().anyMatch(m -> getState(m.getMigrationBatchDomainState()) == MigrationBatchUnitState.FAILED);
    }

    // Creates and registers a monitor for each MigrParams, then queues the non-MM domains grouped
    // by (target host, priority). Recovered units with a non-zero stored state are placed even in
    // a paused batch so that work already in flight goes on, while newly committed units wait for
    // resume. MM-typed params have their monitor started directly instead of being queued.
    private void addMigrations(Collection<MigrParams> migrs, int priority, boolean paused) {
        Map<Pair<Long, Integer>, Set<Long>> mons = new HashMap<>();
        Map<Pair<Long, Integer>, Set<Long>> committedMons = new HashMap<>();
        for (final MigrParams migrParams : migrs) {
            HaMigrationMonitor monitor = this.haMigrationMonitorFactory.createMonitor(migrParams, this.poller);

            this.migrationMonitors.put(migrParams.getDomainId(), monitor);
            if (migrParams.getType() != MigrationBatchType.MM) {
                if (migrParams.isRecovered() && migrParams.getOldMigrStateId() != 0) {
                    mons.computeIfAbsent(Pair.make(getTargetHost(migrParams), priority), hostId -> new HashSet<>()).add(migrParams.getDomainId());
                } else {
                    committedMons.computeIfAbsent(Pair.make(getTargetHost(migrParams), priority), hostId -> new HashSet<>()).add(migrParams.getDomainId());
                }
            } else {
                monitor.start();
            }
        }
        // place takes the ids, then the priority, then the host id, while the pair stores the host
        // first, hence the swapped order. Example: key (host 7, priority 2) with domains {11, 12}
        // becomes place({11, 12}, 2, 7).
        mons.forEach((pair, ids) -> this.batchQueue.place(ids, pair.second, pair.first));

        if (!paused) {
            committedMons.forEach((pair, ids) -> this.batchQueue.place(ids, pair.second, pair.first));
        }
    }

    // Needs a target host in the params; only committed or recovered units, which are the ones
    // reaching addMigrations, carry one here.
    private static Long getTargetHost(final MigrParams migrParams) {
        return migrParams.getTargetHost().getHostId();
    }


    // Replication position after the current writes, or null when the context cannot produce one.
    // Callers pass the value on without checking it.
    private String generatePosition() {
        try {
            return this.context.generatePosition();
        } catch (ReplicationException e) {
            LOG.error("", e);
            return null;
        }
    }


    // Returns the active host chosen by getActiveHost. When that host is null, the domain is
    // flagged as having no active host and null is returned, so the stored row gets a null source
    // host and provider.
    private static JDBCHost resolveActiveHost(JDBCDomain jdbcDomain, SkipReason skipReason, String oper) {
        final JDBCHost activeHost = getActiveHost(jdbcDomain, oper);

        if (activeHost != null) {
            return activeHost;
        }
        LOG.error("Can not get active host");
        skipReason.handleCanNotFindActiveHostForDomain(jdbcDomain.getDomainName());
        return null;
    }

    // With no recorded HA operation, or with a last operation whose name contains TO_PRIMARY, the
    // primary host counts as active; after any other operation the backup host does. The result
    // can be null when the chosen host is missing.
    @Nullable
    private static JDBCHost getActiveHost(JDBCDomain jdbcDomain, String oper) {
        JDBCHost activeHost = jdbcDomain.getBackupHost();

        if (StringUtils.isEmpty(oper) || oper.contains("TO_PRIMARY")) {
            activeHost = jdbcDomain.getPrimaryHost();
        }
        return activeHost;
    }

    // The target is whichever of the domain's two hosts lies in the target data center. A domain
    // without a backup host, or whose two hosts are both outside that data center, is flagged with
    // no host in the target data center, but its primary host is still returned, so the skipped
    // row still has a target.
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


    // Checks one MGR domain against the preloaded data and records every problem in a SkipReason.
    // It emits a JDBCMigration row whether the domain is committed or skipped, but only a
    // committed domain also yields MigrParams for a monitor. Two cases throw instead of producing
    // a row: the domain does not exist, or it already has a non-final migration in this batch.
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

        // Checks from here on only add skip reasons and do not stop processing; if any of them
        // fires, the row ends up SKIPPED. A domain without BDC configuration is marked as not a GR
        // domain.
        if (!jdbcDomain.isBDCConfigured()) {
            skipReason.handleNotGrDomain(jdbcDomain.getDomainName());
        }


        // A disabled domain is skipped unless the request is a failover.
        if (!jdbcDomain.isEnabled() && !mgrDomainParams.isFailover()) {
            skipReason.handleDisabledDomain(jdbcDomain.getDomainName());
        }

        //----------- Source
        JDBCHost sourceHost = resolveActiveHost(jdbcDomain, skipReason, jdbcOperations.get(mgrDomainParams.getDomainId()));

        // A domain whose active host is already in the target data center has nothing to move.
        if (sourceHost != null && sourceHost.getDcId().equals(targetDcId)) {
            skipReason.handleDomainInTargetDataCenter(jdbcDomain.getDomainName(), sourceHost.getDcName());
        }
        //---------------Destination--------------------------
        final JDBCHost targetHost = resolveTargetHost(jdbcDomain, skipReason, targetDcId, targetDcName);
        Integer oldMigrStateId = null;
        //----------------Check for already moving -----------

        if (existingMigrations != null) {
            // For each existing migration in this batch, a final-state row is replaced: its id is
            // queued for deletion and its state kept as oldMigrStateId. A non-final row in this
            // batch aborts this domain. An existing migration in another batch only flags the
            // domain as already moving.
            for (ExistingMigration existingMigration : existingMigrations) {
                if (existingMigration != null) {
                    if (existingMigration.getBatchId() == batchId) {
                        oldMigrStateId = existingMigration.getMigrationState();
                        if (getState(oldMigrStateId.intValue()).isFinal()) {
                            LOG.info("replacing migration" + existingMigration.getMigrationId());
                            toDeleteMigrCons.accept(existingMigration.getMigrationId());
                        } else {
                            LOG.info("ignore migration as already active in this batch " + existingMigration.getMigrationId());
                            throw new DomainAlreadyMovingInBatchException(jdbcDomain.getDomainId(), batchName, jdbcDomain.getDomainName());
                        }
                    } else {
                        skipReason.handleDomainAlreadyMoving(existingMigration.getDomainName(),
                                sourceHost == null ? "unknown" : sourceHost.getHostName(),
                                targetHost == null ? "unknown" : targetHost.getHostName(), existingMigration.getBatchName());
                    }
                }
            }
        }


        // The failover type depends on which of the domain's hosts lies in the target data center;
        // requests that are not failovers get UNKNOWN_HA_OPERATION_TYPE.
        OperationType failoverOperationType = mgrDomainParams.isFailover()
                ? resoleFailoverOperationType(jdbcDomain, targetDcId)
                : OperationType.UNKNOWN_HA_OPERATION_TYPE;

        final JDBCFarm sourceFdmFarm = jdbcFarms.get(jdbcDomain.getFarmId());
        // The target farm is the BDC farm of the domain's current farm. If that farm is outside
        // the target data center it is flagged, not rejected.
        JDBCFarm targetFdmFarm = getTargetFdmFarm(sourceFdmFarm, targetDcId, targetDcName, skipReason, jdbcFarms);

        // Telecom domains also need both the PDC and the BDC NVOIP farm to be defined and enabled.
        if (jdbcDomain.isMclTelecom()) {
            checkNVOIPFarm(jdbcFarms, jdbcDomain.getDomainName(), jdbcDomain.getPdcNvoipFarmId(), skipReason, "PDC");
            checkNVOIPFarm(jdbcFarms, jdbcDomain.getDomainName(), jdbcDomain.getBdcNvoipFarmId(), skipReason, "BDC");
        }


        // For a failover the announcement time is stored as null and the failover timeout is
        // stored as the max switchover time.
        Long announcementTimeSec = getAnnouncementTimeSec(mgrDomainParams);
        long maxSwitchoverTimeSec = getMaxSwitchoverTimeSec(mgrDomainParams);
        int migrationMode = MgrMode.getMode(mgrDomainParams.isFailover());
        long committedAt = this.curTimeSupl.getAsLong();

        // COMMITTED when no skip reason was recorded, otherwise SKIPPED.
        int batchMigrationState = getBatchMigrationState(skipReason);

        Integer skipReasonId = skipReason.getSkipReasonId();
        String skipReasonMessage = skipReason.getSkipReasonMessage();
        // The message is shortened only for the stored row; logs and the batch logger get the full
        // text.
        String skipReasonMessageCuted = cut(skipReasonMessage);

        // The id is taken from the block reserved by the caller; each call that reaches this point
        // uses exactly one id.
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

        // A skipped domain is counted in skippedSet and its reason is written to the batch logger.
        // No MigrParams are produced for it, so it is never queued and gets no monitor.
        if (batchMigrationState != MigrationBatchUnitState.COMMITTED.getState()) {
            skippedSet.add(mgrDomainParams.getDomainId());
            LOG.info("skip domain id=" + mgrDomainParams.getDomainId() + "batchId=" + batchId + ", skipReasonMessage=" + skipReasonMessage);
            if (skipReason.getSkipReasonId() != null) {
                getBatchStateHandler(batchId).getLogger().error(skipReason.getSkipReasonMessage());
            }
        } else {
            // The cast applies before the division, so the minutes are truncated: 150 seconds
            // gives 2. The params take the announcement and max switchover time straight from the
            // request, while the stored row used the failover-adjusted values.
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

    // Flags the domain as not GR when the NVOIP farm id is missing, when the farm was not loaded,
    // or when its state is not ENABLED. The prefix names the side, PDC or BDC, in the message.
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


    // Stored migration mode: 0 for graceful, 1 for failover. getByMode maps a stored int back to a
    // constant, and isFailover is false for any value without a constant, for example
    // isFailover(2) is false.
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

        public static Optional<MgrMode> getByMode(int mode) {
            return Stream.of(MgrMode.values()).filter(m -> m.getMode() == mode).findAny();
        }

        public static boolean isFailover(int mode) {
            return getByMode(mode).filter(m -> m == FAILOVER).isPresent();
        }
    }

    // Conversion to NamedHost with the host id and name; null stays null.
    @Nullable
    private static NamedHost convert(JDBCHost host) {
        if (host == null) {
            return null;
        }
        return new NamedHost(host.getHostId(), host.getHostName());

    }

    // A target data center equal to the primary host's data center gives failover to primary, and
    // one equal to the backup host's data center gives failover to backup; otherwise the result is
    // null. The comparisons unbox the Long ids.
    private static OperationType resoleFailoverOperationType(JDBCDomain jdbcDomain, long targetDcId) {
        JDBCHost primHost = jdbcDomain.getPrimaryHost();
        Long primDcId = primHost.getDcId();
        Long backDcId = (jdbcDomain.getBackupHost() == null) ? null : jdbcDomain.getBackupHost().getDcId();

        if (targetDcId == primDcId) {
            return OperationType.DOMAIN_FAILOVER_TO_PRIMARY;
        }
        if (backDcId != null && targetDcId == backDcId) {
            return OperationType.DOMAIN_FAILOVER_TO_BACKUP;
        }
        return null;
    }

  // Removes the earlier entity when there is one, and null means nothing to replace. A removal
  // error becomes CanNotRemoveMigrationException, so it is reported as a Failure for that domain.
  private static void removeDomainMigrationFromDb( MigrationBatchLocal migrationBatchLocal, Long domainId, 
    String domainName, MigrationBatchDomainLocal migration ) throws CanNotRemoveMigrationException
  {
    if ( migration != null )
    {
      try
      {
        migration.remove();
      }
      catch ( EJBException | RemoveException e )
      {
        LOG.error( "Can not remove migration from batch", e );
        throw new CanNotRemoveMigrationException( domainId, domainName, migrationBatchLocal.getName() );
      }
    }
  }


  // Failover migrations have no announcement time.
  private static Long getAnnouncementTimeSec( MgrDomainMigration domain )
  {
    return domain.isFailover() ? null : domain.getAnnouncementTimeSec();
  }

  // For a failover the failover timeout is used as the max switchover time.
  private static long getMaxSwitchoverTimeSec( MgrDomainMigration domain )
  {
    return domain.isFailover() ? domain.getFailoverTimeoutSec() :
      domain.getMaxSwitchoverTimeSec();
  }


  private static int getBatchMigrationState( SkipReason skipReason )
  {
    if ( skipReason.getSkipReasonId() == null )
    {
      return MigrationBatchUnitState.COMMITTED.getState();
    }
    else
    {
      return MigrationBatchUnitState.SKIPPED.getState();
    }
  }

  // Finds the coordinator provider of the data center in a joinable transaction and returns the
  // BatchService proxy on that provider's coordinator. Every public operation reaches the instance
  // that owns a batch's target data center this way. It throws when no coordinator provider is
  // set, or when that provider's coordinator is not running.
  public BatchServiceMBean getBatchServiceForDc( long dcId ) 
    throws ProviderCoordinatorIsNotStartedException, 
    CanNotFindDataCenterException, CoordinatorProviderIsNotSetException
  {
    try( Transaction tx = transactionUtils.beginJoinableTransactionThis() )
    {
      DataCenterLocal dataCenterLocal = getDataCenterLocal( dcId );
      String dataCenterName = dataCenterLocal.getName();
        
      ProviderLocal pL = dataCenterLocal.getCoordinatorProvider();
      if ( pL == null )
      {
        LOG.error( "Coordinator provider is not set for dcId=" + dcId );
        throw new CoordinatorProviderIsNotSetException( dataCenterName );
      }
      
      return getBatchServiceForProvider( pL );
    }
  }

  // Remote-facing create. It forwards to createBatchLocal on the coordinator of the target data
  // center, then waits up to 30000 ms for checkPosition to accept the returned position;
  // replicated is false when that wait ends without success.
  public MigrationBatchOperationResult createdBatch( MgrBatch batch, OperationOrigin origin ) 
    throws CanNotFindDataCenterException, CanNotSaveCreatedBatchException, BatchNameAlreadyUsedException, 
    CanNotCreateMigrationBatchException, ProviderCoordinatorIsNotStartedException, 
    CoordinatorProviderIsNotSetException
  {
    LOG.info( "createdBatch " + batch );
    MigrationBatchOperationLocalResult result =
      getBatchServiceForDc( batch.getTargetDataCenterId() ).createBatchLocal( batch, origin );
    boolean replicated = waitReplicationPosition( result.getReplicationPosition(), 30000 );
    return new MigrationBatchOperationResult( result.getBatchId(), replicated,
      result.getFailures(), result.getSuccessCount(), result.getSkippedCount() );
  }

  // Polls checkPosition until it returns true or the deadline has passed, sleeping between checks
  // for an interval from a system property with a default of 300 ms. An interrupt ends the wait
  // with false. With timeoutMs of 0 or less, the position is checked once and the loop ends after
  // one sleep. Example: 1000 ms with a 300 ms interval checks at about 0, 300, 600, 900 and 1200
  // ms, then returns false.
  @Override
  @MBeanOperation( description = "waitReplicationPosition", impactType = MBeanOperation.ImpactType.ACTION )
  public boolean waitReplicationPosition( String position, long timeoutMs )
  {
    long endTime = curTimeSupl.getAsLong() + timeoutMs;
    while ( true )
    {
      if ( context.checkPosition( position ) )
      {
        return true;
      }
      if ( curTimeSupl.getAsLong() > endTime )
      {
        break;
      }
      try
      {
        Thread.sleep( PropUtil.getSystemPropertyInt( "com.syratec.ha.batchProcessing.checkIntervalMs", 300 ) );
      }
      catch ( InterruptedException e )
      {
        LOG.info( "Wait replication interrupted", e );
        break;
      }
      if ( timeoutMs <= 0 )
      {
        break;
      }
    }
    return false;
  }

  // Makes sure the batch is MGR before forwarding. An unknown stored type maps to null, which also
  // fails the check.
  public MigrationBatchOperationResult addDomainsToBatch( long batchId, Collection<MgrDomainMigration> domains ) 
    throws MigrationBatchNotFoundException, CanNotAddDomainsToBatchException, BatchExpiredToAddException, 
    ProviderCoordinatorIsNotStartedException, CanNotFindDataCenterException, CoordinatorProviderIsNotSetException, 
    IncorrectBatchTypeException
  {
    MigrationBatchLocal batchLocal = getMigrationBatchLocal( batchId );
    MigrationBatchType actualMigrationType = MigrationBatchType.getByType( batchLocal.getMigrationType() ).orElse( null );
    if ( !MigrationBatchType.MGR.equals( actualMigrationType ) )
    {
      throw new IncorrectBatchTypeException( batchId, actualMigrationType, MigrationBatchType.MGR );
    }
    long targetDataCenterId = batchLocal.getMgrTargetDataCenter().getId();

    MigrationBatchOperationLocalResult result =
      getBatchServiceForDc( targetDataCenterId ).addDomainsToBatchLocal( batchId, domains );
    boolean replicated = waitReplicationPosition( result.getReplicationPosition(), 30000 );
    return new MigrationBatchOperationResult( result.getBatchId(), replicated,
      result.getFailures(), result.getSuccessCount(), result.getSkippedCount() );
  }

  // Adds MGR domains to an existing batch under the lock. It rejects batches past the add window,
  // reads priority and paused flag, builds and commits the rows, then creates monitors and queues
  // domains after the transaction. Domains added to a paused batch get monitors but stay out of
  // the queue until pauseBatchLocal resumes the batch. Runtime errors become
  // CanNotAddDomainsToBatchException.
  @Override
  @MBeanOperation( description = "addDomainsToBatchLocal", impactType = MBeanOperation.ImpactType.ACTION )
  public MigrationBatchOperationLocalResult addDomainsToBatchLocal( long batchId, Collection<MgrDomainMigration> domains ) 
    throws MigrationBatchNotFoundException, CanNotAddDomainsToBatchException, BatchExpiredToAddException
  {
    LOG.info( "addDomainsToBatchLocal batchId=" + batchId + " domains=" + domains );
    getBatchStateHandler( batchId ).getLogger().info(
      "add domains " + domains.stream().map( MgrDomainMigration::getDomainId ).  
        collect( Collectors.toList() ) );
    MigrationBatchOperationLocalResult result = null; 
    Lock lck = lock();
    LOG.info( "addDomainsToBatchLocal locked" );
    try
    {
      Collection<MigrParams> migrs = new ArrayList<>();
      int priority;
      boolean paused;
      try( Transaction tx = transactionUtils.beginJoinableTransactionThis() )
      {
        MigrationBatchLocal migrationBatchLocal = getMigrationBatchLocal( batchId );
        checkBatchExpiredToAdd( migrationBatchLocal.getCreatedAt() );
        priority = migrationBatchLocal.getPriority();
        paused = isPaused( migrationBatchLocal );
        result = addDomainsToMgrBatch( migrationBatchLocal, domains, migrs );
        tx.commit();
      }
      catch ( RuntimeException e )
      {
        LOG.error( "Unexpected exception in addDomainsToBatchLocal", e );
        throw new CanNotAddDomainsToBatchException( batchId, domains );
      }
      addMigrations( migrs, priority, paused );
    }
    finally
    {
      // Written in finally, so the batch logger records the attempt even when the operation threw;
      // the result is null in that case.
      getBatchStateHandler( batchId ).getLogger().info( "add domains result " + result );
      LOG.info( "addDomainsToBatchLocal unlock result=" + result );
      lck.unlock();
    }
    return result;
  }

  // Example: with the default 4 days, a batch created at T accepts additions up to T + 345600000
  // ms inclusive, and one millisecond later BatchExpiredToAddException is thrown.
  private void checkBatchExpiredToAdd( long createdAt ) throws BatchExpiredToAddException 
  {
    long days = getMaxTimeUntilDomainsCanBeAddedToBatchDays();
    long curTimeStamp = curTimeSupl.getAsLong();
    long expiredTs = createdAt + TimeUnit.DAYS.toMillis( days );
    if ( curTimeStamp > expiredTs )
    {
      throw new BatchExpiredToAddException( days );
    }
  }

  // A null type skips the type check; otherwise the stored type must equal the requested one.
  public MigrationBatchOperationResult removeMigrations( MigrationBatchType type, 
      long batchId, Set<Long> unitIds ) throws MigrationBatchNotFoundException, IncorrectBatchTypeException, 
      ProviderCoordinatorIsNotStartedException, CanNotFindDataCenterException, 
      CoordinatorProviderIsNotSetException
  {
    MigrationBatchLocal batchLocal = getMigrationBatchLocal( batchId );
    MigrationBatchType batchType = MigrationBatchType.getByType( batchLocal.getMigrationType() ).orElse( null );
    if ( type != null && batchType != type )
    {
      throw new IncorrectBatchTypeException( batchId, batchType, type );
    }
    long targetDataCenterId = batchLocal.getMgrTargetDataCenter().getId();

    MigrationBatchOperationLocalResult result = getBatchServiceForDc( targetDataCenterId ).
      removeMigrationsLocal( type, batchId, unitIds );
    boolean replicated = waitReplicationPosition( result.getReplicationPosition(), 30000 );
    return new MigrationBatchOperationResult( result.getBatchId(), replicated,
      result.getFailures(), result.getSuccessCount(), result.getSkippedCount() );
  }


  private static NamedHost convert( HostLocal hostLocal )
  {
    if ( hostLocal == null )
    {
      return null;
    }
    return new NamedHost( hostLocal.getId(), hostLocal.getName() );
  }

  private static NamedHost convert( DomainHostLocal domainHostLocal )
  {
    if ( domainHostLocal == null )
    {
      return null;
    }
    return new NamedHost( domainHostLocal.getId(), domainHostLocal.getHostName() );
  }

  // A finder error becomes a FailureException for this domain, so callers report it and go on with
  // the other units.
  private DomainLocal getDomainLocal( long domainId ) throws CanNotFindDomainException
  {
    try
    {
      return domainLocalHome.findById( domainId );
    }
    catch ( FinderException e )
    {
      LOG.error( "Can not find domain with id " + domainId, e );
      throw new CanNotFindDomainException( domainId );
    }
  }


  // Loads the domain and flags disabled and PCO domains in the skip reason. Unlike the MGR path,
  // this one has no failover exemption for disabled domains.
  private DomainLocal getDomainLocal( long domainId, SkipReason skipReason ) throws CanNotFindDomainException
  {
    DomainLocal domainLocal = getDomainLocal( domainId );
    if ( !domainLocal.isEnabled() )
    {
      skipReason.handleDisabledDomain( domainLocal.getName() );
    }
    if ( domainLocal.isPCODomain() )
    {
      skipReason.handlePCODomain( domainLocal.getName() );
    }
    return domainLocal;
  }

  // Creates the HA status session bean that getActiveLmHost uses; a CreateException is rethrown
  // unchecked.
  private HAStatusLocal getHAStatusLocal()
  {
    try
    {
      return localHomes.getHAStatusHomeThis().create();
    }
    catch ( CreateException e )
    {
      throw new RuntimeException( e );
    }
  }

  // Creates the batch entity with COMMITTED status and the current time as creation time. It then
  // registers a state handler for the new id, with the request as its params, and writes the
  // create audit entry.
  private MigrationBatchLocal createEmptyBatch( DataCenterLocal targetDcLocal, String batchName, 
    MigrationBatchType batchType, int batchPriority, long userId, Application app, JSONBase params ) 
    throws CanNotCreateMigrationBatchException
  {
    try
    {
      MigrationBatchLocal result = migrationBatchLocalHome.create( batchName, batchType.getType(), 
        batchPriority, MigrationBatchStatus.COMMITTED.getStatus(), targetDcLocal, curTimeSupl.getAsLong() );
      batchHandlers.computeIfAbsent( result.getId(), bid -> 
        context.createBatchStateHandler( bid, this, params ) );
      batchAudit.logCreate( userId, app, result );
      return result;
    }
    catch ( CreateException e )
    {
      throw new CanNotCreateMigrationBatchException( batchName, batchType, batchPriority, e );
    }
  }


  // A finder error is logged and rethrown as CanNotFindDataCenterException with its cause.
  private DataCenterLocal getDataCenterLocal( long dataCenterId ) throws CanNotFindDataCenterException
  {
    try
    {
      return dataCenterLocalHome.findByPrimaryKey( dataCenterId );
    }
    catch ( FinderException e )
    {
      LOG.error( "Can not find data center with id " + dataCenterId, e );
      throw new CanNotFindDataCenterException( dataCenterId, e );
    }
  }

  // A finder error is logged and rethrown as MigrationBatchNotFoundException.
  private MigrationBatchLocal getMigrationBatchLocal( long batchId ) throws MigrationBatchNotFoundException
  {
    try
    {
      return migrationBatchLocalHome.findByPrimaryKey( batchId );
    }
    catch ( FinderException e )
    {
      LOG.error( "Can not find batch with id " + batchId, e );
      throw new MigrationBatchNotFoundException( batchId );
    }
  }


  // Raised when the domain migration entity cannot be created; it names the domain and the batch
  // in the Failure.
  private static class CanNotCreateMigrationException extends FailureException
  {
    private static final long serialVersionUID = -10463387141315421L;
    private final long domainId;
    private final String domainName;
    private final String batchName;
    
    public CanNotCreateMigrationException( long domainId, String domainName, String batchName )
    {
      super();
      this.domainId = domainId;
      this.domainName = domainName;
      this.batchName = batchName;
    }

    @Override
    public Failure build( FailureBuilder builder )
    {
      return builder.buildCanNotCreateMigrationForDomain( domainId, domainName, batchName );
    }


  }

  // Creates the domain migration entity with the core fields only. The LM caller sets the host,
  // farm, provider and skip fields on the returned entity afterwards.
  private MigrationBatchDomainLocal createMigrationBatchDomainLocal( DomainLocal domain,
    MigrationBatchLocal migrationBatch, HostLocal sourceHost, HostLocal targetHost, 
    HostLocal targetHostInInactiveDC, Long announcementTimeSec, long maxSwitchoverTimeSec,
    int batchMigrationState, int migrationMode, long committedAt ) throws CanNotCreateMigrationException
  {
    try
    {
      return migrationBatchDomainLocalHome.create( 
        domain, migrationBatch, sourceHost, targetHost, targetHostInInactiveDC,
        announcementTimeSec, maxSwitchoverTimeSec, batchMigrationState, migrationMode,
        committedAt );
    }
    catch ( CreateException e )
    {
      LOG.error( "Can not create domain migration", e );
      throw new CanNotCreateMigrationException( domain.getId(), domain.getName(),
        migrationBatch.getName() );
    }
  }

  // Raised when the earlier migration row of a domain cannot be removed before it is replaced.
  private static class CanNotRemoveMigrationException extends FailureException
  {
    private static final long serialVersionUID = 6716251527874381773L;
    private final long domainId;
    private final String domainName;
    private final String batchName;

    public CanNotRemoveMigrationException( long domainId, String domainName, String batchName )
    {
      super();
      this.domainId = domainId;
      this.domainName = domainName;
      this.batchName = batchName;
    }

    @Override
    public Failure build( FailureBuilder builder )
    {
      return builder.buildCanNotRemoveMigration( domainId, domainName, batchName );
    }
  }

  // Returns the BDC farm of the current farm; flags the skip reason when it is not in the target data center.
  private static JDBCFarm getTargetFdmFarm( JDBCFarm currentFarm, long targetDcId, 
    String targetDcName, SkipReason skipReason, Map<Long, JDBCFarm> farms )
  {
    if (currentFarm != null) {
      JDBCFarm bdcFarm = farms.get(currentFarm.getBdcId());
      if (bdcFarm == null) {
        LOG.error("No bdc farm for " + currentFarm);
        return null;
      } else {
        String bdcFarmName = bdcFarm.getFarmName();
        String bdcFarmDcName = bdcFarm.getDcName();
        Long bdcFarmDcId = bdcFarm.getDcId();
        if (bdcFarmDcId == null || targetDcId != bdcFarmDcId) {
          skipReason.handleTargetFarmNotInTargetDatacenter(bdcFarmName, bdcFarmDcName, targetDcName);
        }
        return bdcFarm;
      }
    } else {
      return null;
    }
  }
    
  // Follows host to provider to data center and returns null at the first missing link, so callers
  // can compare the data centers of hosts that may be absent.
  private static Long getDcId( HostLocal host )
  {
    ProviderLocal provider = host == null ? null : host.getProvider();
    DataCenterLocal dcLocal = provider == null ? null : provider.getDataCenter();
    return dcLocal == null ? null : dcLocal.getId();
  }

    // Raised when a group row cannot be removed; it becomes a cannot-remove-group Failure.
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

    // Removes units from a batch in one transaction under the lock. For MM batches unitIds are
    // maintenance group ids: each group's domain migrations are removed first, then the group. For
    // other batches unitIds are domain ids. Units that are migrating, missing or fail to remove
    // become Failures. In both cases the success count is the number of removed domain migrations.
    // Runtime errors are logged and rethrown.
    @MBeanOperation(description = "removeMigrationsLocal", impactType = MBeanOperation.ImpactType.ACTION)
    @Override
    public MigrationBatchOperationLocalResult removeMigrationsLocal(MigrationBatchType type, long batchId, Set<Long> unitIds) throws MigrationBatchNotFoundException, IncorrectBatchTypeException {

        LOG.info("removeMigrationsLocal batchId=" + batchId + " unitIds=" + unitIds);
        getBatchStateHandler(batchId).getLogger().info("try to remove migration units" + unitIds);
        MigrationBatchOperationLocalResult result = null;
        Lock lck = lock();
        LOG.info("removeMigrationsLocal locked");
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
                // Collectors.toMap throws IllegalStateException on a duplicate key, so each
                // maintenance group may appear at most once in a batch.
                Map<Long, MigrationBatchMaintenanceGroupLocal> groupsById = groups.stream().collect(Collectors.toMap(g -> g.getMaintenanceGroup().getId(), g -> g));
                for (Long groupId : unitIds) {
                    MigrationBatchMaintenanceGroupLocal group = groupsById.get(groupId);
                    if (group != null) {
                        Collection<MigrationBatchDomainLocal> migrations = group.getMigrationBatchDomains();
                        Map<Long, MigrationBatchDomainLocal> migrationsByDomainId = migrations.stream().collect(Collectors.toMap(m -> m.getDomain().getId(), m -> m));
                        for (Long domainId : migrationsByDomainId.keySet()) {
                            removeMigration(domainId, migrationBatchLocal, migrationsByDomainId, failures, removedIds);
                        }
                        // The group row is removed even when some of its domain migrations were
                        // refused; those refusals are reported as Failures.
                        removeGroup(group, failures);
                    } else {
                        Failure failure = context.getFailureBuilder().buildCanNotFindMaintenanceGroup(groupId);
                        failures.add(failure);
                    }
                }
                String position = generatePosition();
                result = new MigrationBatchOperationLocalResult(migrationBatchLocal.getId(), position, failures, removedIds.size(), 0L);
                tx.commit();
                return result;
            }
            // Regular migrations removed
            Collection<MigrationBatchDomainLocal> migrations = migrationBatchLocal.getMigrationBatchDomains();
            // As with groups, a domain may appear only once among a batch's migrations, or toMap
            // throws.
            Map<Long, MigrationBatchDomainLocal> migrationsByDomainId = migrations.stream().collect(Collectors.toMap(m -> m.getDomain().getId(), m -> m));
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
        getBatchStateHandler(batchId).getLogger().info("remove result " + result);
        return result;
    }

    // Turns a group removal error into a Failure entry instead of aborting the whole removal.
    private void removeGroup(MigrationBatchMaintenanceGroupLocal group, Collection<Failure> failures) {
        try {
            removeGroup(group);
        } catch (CannotRemoveGroupException e) {
            Failure failure = e.build(context.getFailureBuilder());
            failures.add(failure);
        }
    }

    // A domain whose monitor has started is refused, and a domain with no migration in this batch
    // is reported as not found. Otherwise the row is removed. Domain lookup errors are reported as
    // Failures.
    private void removeMigration(Long domainId, MigrationBatchLocal migrationBatchLocal, Map<Long, MigrationBatchDomainLocal> migrationsByDomainId, Collection<Failure> failures, Set<Long> removedIds) {
        try {
            DomainLocal domainLocal = getDomainLocal(domainId);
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

    // Deletes the entity. If the registered monitor belongs to this migration id, the monitor is
    // told it was removed, dropped, withdrawn from the queue, and one removed unit is counted on
    // the batch handler. A monitor for another migration of the same domain is left alone. The id
    // is read before remove is called.
    private void removeMigration(MigrationBatchLocal migrationBatchLocal, DomainLocal domainLocal, MigrationBatchDomainLocal migration, Set<Long> removedIds, Collection<Failure> failures) {
        try {
            Long id = migration.getId();
            migration.remove();
            removedIds.add(domainLocal.getId());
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

    // True only when a monitor exists and has started, so a domain that is queued but not yet
    // started can still be removed.
    private boolean isMigrating(Long domainId) {
        return migrationMonitors.containsKey(domainId) ? migrationMonitors.get(domainId).isStarted() : false;
    }

    // Stores the forced timestamp on a domain migration in its own transaction. A missing
    // migration is logged and ignored, and runtime errors are logged without being rethrown.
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

    // Bulk state update for the domain migrations of an MM group, done through the JDBC driver and
    // not in a transaction opened here. Reason and message are stored only when a reason is given.
    // On a final state the listed domains' monitors are dropped; nothing is completed in the queue
    // because MM domain monitors are started directly rather than placed.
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
            driver.updateMigrationsBatchStateDurationFailedResolution(migrations, state.getState(), duration, reason, message);
            if (state.isFinal()) {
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

    // Receives a unit's new state. It updates the state, the duration (only when it is non-zero)
    // and, for FAILED, the reason and message. MM domain migrations are not counted on the batch
    // handler; the group's state update counts the group instead. On a final state the monitor is
    // removed and the domain's queue slot completed so the next queued domain can start. A missing
    // migration returns without commit, and runtime errors are logged.
    public void setDomainMigrationBatchStateLocal(long batchId, long migrId, DomainMigrationMsg.MigrationType type, MigrationBatchUnitState state, MigrationBatchDomainFailedReason failReason, String failMsg, int duration) {
        LOG.info("setDomainMigrationBatchStateLocal migrId=" + migrId + " state=" + state);
        Lock lck = lock();
        LOG.info("setDomainMigrationBatchStateLocal locked");
        try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
            MigrationBatchDomainLocal migration = getMigrationById(migrId);
            if (migration == null) {
                return;
            }
            migration.setMigrationBatchDomainState(state.getState());
            if (duration != 0) {
                migration.setMigrationDuration(duration);
            }
            if (state == MigrationBatchUnitState.FAILED) {
                // failReason has to be non-null whenever the state is FAILED.
                migration.setFailedReason(failReason.getReason());
                migration.setFailedReasonMessage(failMsg);
            }
            Long domainId = migration.getDomain().getId();
            if (type != DomainMigrationMsg.MigrationType.MM_MIGRATION) {
                getBatchStateHandler(batchId).unitStateChanged(1, state);
            }
            if (state.isFinal()) {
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

    // Group version of the state update. Every call counts one unit on the batch handler, and a
    // final state removes the group monitor. Duration is written only when it is non-zero, and a
    // missing group migration returns without commit.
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
            getBatchStateHandler(batchId).unitStateChanged(1, state);
            if (state.isFinal()) {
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

    // Stores the forced timestamp on a group migration. A missing row makes getGroupMigrationById
    // return null, so the call ends in the runtime-exception handler and is only logged.
    public void setMmForcedAt(long migrId, long timestamp) {
        LOG.info("setMmForcedAt migrId=" + migrId + " timestamp=" + timestamp);
        Lock lck = lock();
        LOG.info("setMmForcedAt locked");
        try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
            MigrationBatchMaintenanceGroupLocal migration = getGroupMigrationById(migrId);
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

    // Returns null when no group migration has this id.
    private MigrationBatchMaintenanceGroupLocal getGroupMigrationById(long migrId) {
        try {
            return localHomes.getMigrationBatchMaintenanceGroupLocalHome(true).findByPrimaryKey(migrId);
        } catch (FinderException e) {
            LOG.info("Can not find group Migration with id " + migrId, e);
            return null;
        }
    }

    // Returns null when no domain migration has this id.
    private MigrationBatchDomainLocal getMigrationById(long migrId) {
        try {
            return migrationBatchDomainLocalHome.findByPrimaryKey(migrId);
        } catch (FinderException e) {
            LOG.info("Can not find Migration with id " + migrId, e);
            return null;
        }
    }

    // MBean entry point so that onCoordinatorProviderChanged, running on another coordinator, can
    // activate this instance.
    @MBeanOperation(description = "activateServiceLocal", impactType = MBeanOperation.ImpactType.ACTION)
    @Override
    public void activateServiceLocal() throws Exception {
        activateService();
    }

    /**
     * Activates the service and recreates monitors for the unfinished migrations of the batches
     * targeted at this data center.
     */
    @Override
    protected void activateService() throws Exception {
        LOG.info("activateService");
        // Only the coordinator of the provider set for this data center activates. Any other
        // instance returns here without touching isActive, the DCCom group or the monitors.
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
        // exception from addToGroup or setQueueLimits is thrown inside that try, so the lock is
        // still released.
        Lock lck = lock();
        isActive = true;
        LOG.info("activateService locked");
        try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
            dccomProvider.addToGroup("activeBatchService");
            setQueueLimits();
            // Get the migration batches targeted at this data center
            Collection<MigrationBatchLocal> batches = migrationBatchLocalHome.findByTargetDcId(thisDataCenterId);
            for (MigrationBatchLocal batch : batches) {
                int numNonfinal = 0;
                long batchId = batch.getId();
                boolean paused = isPaused(batch);
                int priority = batch.getPriority();
                // The stored type must be known, because get() aborts activation for an unknown
                // type.
                MigrationBatchType type = MigrationBatchType.getByType(batch.getMigrationType()).get();
                if (type == MigrationBatchType.MM) {
                    Collection<MigrationBatchMaintenanceGroupLocal> groupsLocal =
                        batch.getMigrationBatchMaintenanceGroups();
                    // Each non-final group gets a monitor for every one of its domain migrations,
                    // whatever the state of each domain row. A group monitor is then built over
                    // them and started only if the batch is not paused.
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
                            if (!paused) {
                                group.start();
                            }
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
                            // The failover flag comes from the stored mode, while the operation
                            // type is worked out again from where the domain is hosted now.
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
                    // Recovered params go through addMigrations, which places units that have a
                    // non-zero stored state even in a paused batch.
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
                            // Recovered LM rows must have a PDC target host, because its domain
                            // host is read below without a null check.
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
                // numNonfinal counts groups for MM batches and domains for MGR and LM batches.
                // computeIfAbsent keeps a handler that is already registered for the batch, and in
                // that case this count is not used.
                int finalNonfinal = numNonfinal;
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
        // Example: a domain whose current host is in this data center gives
        // DOMAIN_FAILOVER_TO_PRIMARY, and one hosted anywhere else gives
        // DOMAIN_FAILOVER_TO_BACKUP.
        if (failover) {
            if (domainLocal.getDomainHost().getHost().getProvider().getDataCenter().getId() == thisDataCenterId)
                return OperationType.DOMAIN_FAILOVER_TO_PRIMARY;
            else
                return OperationType.DOMAIN_FAILOVER_TO_BACKUP;
        } else
            return OperationType.UNKNOWN_HA_OPERATION_TYPE;
    }

    // MBean entry point; onCoordinatorProviderChanged calls it on the old provider's coordinator.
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
        // An instance that is not active has no monitors to stop and is not in the group.
        if (!isActive) {
            LOG.info("deactivateService not on main host.");
            return;
        }
        Lock lck = lock();
        isActive = false;
        // Leaving the group comes after the monitors are stopped, under the same lock that
        // activation holds while building them.
        LOG.info("deactivateService locked");
        try {
            // Group monitors are stopped before domain monitors. After the maps are cleared,
            // incoming messages for these units find no monitor and are dropped.
            mmMonitors.values().stream().forEach(m -> m.stop());
            mmMonitors.clear();
            migrationMonitors.values().stream().forEach(m -> m.stop());
            migrationMonitors.clear();
            dccomProvider.removeFromGroup("activeBatchService");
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

    // Forwards to the owning coordinator without any replication wait. The result always reports
    // replicated as true and a skipped count of 0.
    public MigrationBatchOperationResult forceCompleteMigrations(MigrationBatchType type,
                                                                 long batchId,
                                                                 Set<Long> unitIds) throws MigrationBatchNotFoundException,
                                                                                           IncorrectBatchTypeException, ProviderCoordinatorIsNotStartedException, CanNotFindDataCenterException, CoordinatorProviderIsNotSetException {
        MigrationBatchLocal batchLocal = getMigrationBatchLocal(batchId);
        MigrationBatchType batchType = MigrationBatchType.getByType(batchLocal.getMigrationType()).get();
        if ((type != null) && (batchType != type))
            throw new IncorrectBatchTypeException(batchId, batchType, type);
        long targetDataCenterId = batchLocal.getMgrTargetDataCenter().getId();
        MigrationBatchOperationLocalResult result =
            getBatchServiceForDc(targetDataCenterId).forceCompleteMigrationsLocal(type, batchId, unitIds);
        return new MigrationBatchOperationResult(result.getBatchId(), true, result.getFailures(), result.getSuccessCount(), 0);
    }

    // Same forwarding as forceCompleteMigrations: no replication wait, replicated reported as
    // true, skipped count 0.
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
        // Asks the monitors of the given units to force completion; MM batches use group monitors
        // and other batches use domain monitors. Units without a monitor become Failures, and the
        // position string is empty. The MM branch returns without committing because all work
        // happens in the monitors. A runtime error is logged and the method returns null.
        MigrationBatchOperationLocalResult result = null;
        LOG.info("forceCompleteMigrationsLocal batchId=" + batchId + " unitIds=" + unitIds);
        Lock lck = lock();
        LOG.info("forceCompleteMigrationsLocal locked");
        try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
            MigrationBatchLocal migrationBatchLocal = getMigrationBatchLocal(batchId);
            MigrationBatchType batchType =
                MigrationBatchType.getByType(migrationBatchLocal.getMigrationType()).orElse(null);
            if ((type != null) && (batchType != type))
                throw new IncorrectBatchTypeException(batchId, batchType, type);
            Collection<Failure> fails = new ArrayList<>();
            Set<Long> forcedIds = new HashSet<>();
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
                return result;
            }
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

	// A domain without a monitor is reported as migration-not-found, which needs the domain lookup
	// to succeed; if that lookup fails, its own Failure is reported instead.
	private void forceMigration(Long domainId, MigrationBatchLocal migrationBatchLocal,
					 Collection<Failure> fails, Set<Long> forcedIds) {
		try {
			HaMigrationMonitor monitor = migrationMonitors.get(domainId);
			if (monitor != null) {
				monitor.forceComplete();
				forcedIds.add(domainId);
			} else {
				DomainLocal domainLocal = getDomainLocal(domainId);
				Failure fail = context.getFailureBuilder().
						buildMigrationNotFound(domainId, domainLocal.getName(), migrationBatchLocal.getName());
				fails.add(fail);
			}
		} catch (FailureException e) {
			Failure fail = e.build(context.getFailureBuilder());
			fails.add(fail);
		}
	}

	// Deletes a cancelled domain migration and commits, then drops its monitor, counts one removed
	// unit and completes its queue slot. Any exception, including a missing monitor, is logged and
	// the method returns; steps already committed stay in place.
	public void removeCanceledDomainFromMgrBatch(long migrId)  {
		Long domainId = null;
		LOG.info("removeCanceledDomainFromMgrBatch migrId=" + migrId);
		Lock lck = lock();
		LOG.info("removeCanceledDomainFromMgrBatch locked");
		try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {

			MigrationBatchDomainLocal migration = migrationBatchDomainLocalHome.findByPrimaryKey(migrId);
			domainId = migration.getDomain().getId();
			migration.remove();
			tx.commit();
			HaMigrationMonitor mon = migrationMonitors.remove(domainId);
			getBatchStateHandler(mon.getBatchId()).unitRemoved(1);
			batchQueue.complete(mon.getDomainId());
		} catch (Exception e) {
			LOG.error("error removing canceled migration with id=" + migrId + " domainId=" + domainId, e);
			return;
		} finally {
			LOG.info("removeCanceledDomainFromMgrBatch unlock");
			lck.unlock();
		}
	}

	// Group version of removeCanceledDomainFromMgrBatch: deletes the group row, commits, then
	// drops the group monitor and counts one removed unit. Nothing is completed in the queue.
	public void removeCanceledMmGroupFromMgrBatch(long migrId)  {
		Long groupId = null;
		LOG.info("removeCanceledMmGroupFromMgrBatch migrId=" + migrId);
		Lock lck = lock();
		LOG.info("removeCanceledMmGroupFromMgrBatch locked");
		try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {

			MigrationBatchMaintenanceGroupLocal migration = getGroupMigrationById(migrId);
			groupId = migration.getMaintenanceGroup().getId();
			migration.remove();
			tx.commit();
			HaMMGroupMonitor mon = mmMonitors.remove(groupId);
			getBatchStateHandler(mon.getBatchId()).unitRemoved(1);
		} catch (Exception e) {
			LOG.error("error removing canceled migration with id=" + migrId + " groupId=" + groupId, e);
			return;
		} finally {
			LOG.info("removeCanceledMmGroupFromMgrBatch unlock");
			lck.unlock();
		}
	}

	// Returns the shared lock once it is held, so callers write lock() and then unlock it in a
	// finally block.
	private Lock lock() {
		try {
			// The wait is bounded by getMaxLockTimeSec(). A timeout, an interruption or other error
			// while waiting becomes a RuntimeException, so callers never enter their try block in
			// that case.
			if (!lock.tryLock(getMaxLockTimeSec(), TimeUnit.SECONDS)) {
				LOG.error(this + " could not lock " + lock);
				throw new RuntimeException("could not lock");
			}
			;
		} catch (Exception e) {
			LOG.error(this + " could not lock " + lock, e);
			throw new RuntimeException("could not lock");
		}
		return lock;
	}



	// Asks monitors to cancel. A monitor whose cancel returns false gives a
	// can-not-cancel-at-this-stage Failure, and a missing monitor gives a not-migrating Failure.
	// The transaction is never committed here; all effects go through the monitors. Runtime errors
	// are logged and rethrown.
	@Override
	@MBeanOperation(description = "cancelMigrationsLocal", impactType = MBeanOperation.ImpactType.ACTION)
	public MigrationBatchOperationLocalResult cancelMigrationsLocal(MigrationBatchType type, long batchId, Set<Long> unitIds)
			throws MigrationBatchNotFoundException, IncorrectBatchTypeException {
		MigrationBatchOperationLocalResult result = null;
		LOG.info("cancelMigrationsLocal batchId=" + batchId + " domainsIds=" + unitIds);
		Lock lck = lock();
		LOG.info("cancelMigrationsLocal locked");
		try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
			MigrationBatchLocal migrationBatchLocal = getMigrationBatchLocal(batchId);

			MigrationBatchType batchType = MigrationBatchType.getByType(migrationBatchLocal.getMigrationType()).orElse(null);
			if (type != null && batchType != type) {
				throw new IncorrectBatchTypeException(batchId, batchType, type);
			}

			Collection<Failure> fails = new ArrayList<>();
			Set<Long> canceledIds = new HashSet<>();
			if (batchType == MigrationBatchType.MM) {
				for (Long groupId : unitIds) {
					HaMMGroupMonitor groupMonitor = mmMonitors.get(groupId);
					if (groupMonitor != null) {
						if (!groupMonitor.cancel()) {
							Failure failure = context.getFailureBuilder().
									buildCanNotCancelGroupMigrationAtThisStage(groupId, migrationBatchLocal.getName());
							fails.add(failure);
						} else {
							canceledIds.add(groupId);
						}
					} else {
						Failure failure = context.getFailureBuilder().
								buildGroupNotMigrating(groupId, migrationBatchLocal.getName());
						fails.add(failure);
					}
				}
				result = new MigrationBatchOperationLocalResult(batchId, "", fails, canceledIds.size(), 0L);
				return result;
			}

			for (Long domainId : unitIds) {
				cancelMigration(domainId, migrationBatchLocal, fails, canceledIds);
			}
			result = new MigrationBatchOperationLocalResult(batchId, "", fails, canceledIds.size(), 0L);
			return result;
		} catch (RuntimeException e) {
			String error = "Unexpected exception in cancelMigrationsLocal";
			LOG.error(error, e);
			throw e;
		} finally {
			LOG.info("cancelMigrationsLocal unlock result=" + result);
			lck.unlock();
		}
	}

	// The domain lookup comes first, so an unknown domain is reported as not found even when a
	// monitor is registered for its id.
	private void cancelMigration(Long domainId, MigrationBatchLocal migrationBatchLocal,
	                             Collection<Failure> fails, Set<Long> canceledIds) {
		try {
			DomainLocal domainLocal = getDomainLocal(domainId);
			HaMigrationMonitor monitor = migrationMonitors.get(domainId);
			if (monitor != null) {
				if (!monitor.cancel()) {
					Failure failure = context.getFailureBuilder().
							buildCanNotCancelAtThisStage(domainId, domainLocal.getName(),
									migrationBatchLocal.getName());
					fails.add(failure);
				} else {
					canceledIds.add(domainId);
				}
			} else {
				Failure failure = context.getFailureBuilder().
						buildDomainNotMigrating(domainId, domainLocal.getName(),
								migrationBatchLocal.getName());
				fails.add(failure);
			}
		} catch (FailureException e) {
			Failure fail = e.build(context.getFailureBuilder());
			fails.add(fail);
		}
	}

	@MBeanOperation(description = "getQueueLimit", impactType = MBeanOperation.ImpactType.INFO)
	public int getQueueLimit() {
		return queueLimit;
	}

	// Returns the previous value. The next setQueueLimits call, which every add or create runs,
	// sets the queue limit back to the configured value while this field keeps the value set here.
	@MBeanOperation(description = "setQueueLimit", impactType = MBeanOperation.ImpactType.ACTION)
	public int setQueueLimit(int queueLimit) {
		int oldLimit = this.queueLimit;
		this.queueLimit = queueLimit;
		batchQueue.limit(queueLimit);
		return oldLimit;
	}

	// Forwards to the owning coordinator, then waits up to 30000 ms for replication; the skipped
	// count is always 0.
	public MigrationBatchOperationResult pauseBatch(long batchId, boolean paused, OperationOrigin origin)
			throws MigrationBatchNotFoundException, ProviderCoordinatorIsNotStartedException,
			CanNotFindDataCenterException, CoordinatorProviderIsNotSetException {
		MigrationBatchLocal batchLocal = getMigrationBatchLocal(batchId);
		long targetDataCenterId = batchLocal.getMgrTargetDataCenter().getId();
		MigrationBatchOperationLocalResult result = getBatchServiceForDc(targetDataCenterId)
				.pauseBatchLocal(batchId, paused, origin);
		boolean replicated = waitReplicationPosition(result.getReplicationPosition(), 30000L);
		return new MigrationBatchOperationResult(result.getBatchId(), replicated, result.getFailures(),
				result.getSuccessCount(), 0L);
	}

	// Sets or clears the batch's paused flag and the handler's pause state, then adjusts running
	// work. The success count is the number of domains revoked or placed, and it is always 0 for
	// MM batches. The audit wraps the change and is logged before commit.
	@Override
	@MBeanOperation(description = "pauseBatchLocal", impactType = MBeanOperation.ImpactType.ACTION)
	public MigrationBatchOperationLocalResult pauseBatchLocal(long batchId, boolean paused, OperationOrigin origin)
			throws MigrationBatchNotFoundException {
		LOG.info("pauseBatchLocal batchId=" + batchId + " paused=" + paused);
		Lock lck = lock();
		LOG.info("pauseBatchLocal locked");
		try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
			MigrationBatchLocal migrationBatchLocal = getMigrationBatchLocal(batchId);
			BatchAuditContext auditContext = batchAudit.logUpdate(origin.getOriginatorId(), origin.getApplication(), migrationBatchLocal);
            // The type is read before anything changes, because the MM and non-MM branches work on
            // different monitor maps.
            boolean isMM = migrationBatchLocal.getMigrationType() == MigrationBatchType.MM.getType();
			migrationBatchLocal.setPaused(paused);
			getBatchStateHandler(batchId).pause(paused);
			Set<Long> handled = new HashSet<>();
            if (isMM) {
                // Pausing an MM batch only sets the flags. Resuming starts the group monitor of
                // every group still in COMMITTED state, so a monitor has to be registered for each
                // such group.
                if (!paused) {
                    Collection<MigrationBatchMaintenanceGroupLocal> groupMigrations =
							migrationBatchLocal.getMigrationBatchMaintenanceGroups();
                    Set<Long> commitedGroups = groupMigrations.stream().
							filter(g -> getState(g.getMigrationBatchMaintenanceGroupState()) == MigrationBatchUnitState.COMMITTED).
							map(g -> g.getMaintenanceGroup().getId()).
							collect(Collectors.toSet());
                    for (Long groupId : commitedGroups) {
                        HaMMGroupMonitor groupMonitor = mmMonitors.get(groupId);
						groupMonitor.start();
                    }
                }
            } else {
				Collection<MigrationBatchDomainLocal> mgrMigrationBatchDomains =
						migrationBatchLocal.getMigrationBatchDomains();
				// Domain mapped to its current state for this batch's domain migrations. toMap
				// throws on a duplicate domain, and get() throws on an unknown state.
				Map<Long, MigrationBatchUnitState> statusMap = mgrMigrationBatchDomains.stream().
						filter(m -> m.getMigrationBatch().getMigrationType() != MigrationBatchType.MM.getType()).
						collect(Collectors.toMap(m -> m.getDomain().getId(),
								m -> MigrationBatchUnitState.getByState(m.getMigrationBatchDomainState()).get()));
				// Domain mapped to target host for the monitors of this batch. A domain without a
				// monitor is not in this map and so is neither revoked nor placed below.
				Map<Long, Long> batchTargetHostMap = migrationMonitors.values().stream().
						filter(m -> m.getBatchId() == batchId).
						collect(Collectors.toMap(m -> m.getDomainId(),
								m -> m.getMigrParams().getTargetHost().getHostId()));

				if (paused) {
					// Pausing withdraws from the queue each committed domain that has a monitor.
					// peek runs the revoke as each id passes through collect.
					handled = statusMap.entrySet().stream().
							filter(e -> e.getValue() == MigrationBatchUnitState.COMMITTED).
							map(e -> e.getKey()).
							filter(domainId -> batchTargetHostMap.get(domainId) != null).
							peek(batchQueue::revoke).
							collect(Collectors.toSet());
				} else {
					//if batch is not active - do not place to queue
					boolean isBatchActive = statusMap.values().stream().anyMatch(s -> !s.isFinal());
					if (isBatchActive) {
						int priority = migrationBatchLocal.getPriority();
						// Resuming places, one id per place call, each committed domain that has a
						// monitor and is not already placed, at the batch's priority on its target
						// host. Example: committed domains 5 and 6 both have monitors and 6 is
						// already placed, so only 5 is placed and handled is {5}.
						handled = statusMap.entrySet().stream().
								filter(e -> e.getValue() == MigrationBatchUnitState.COMMITTED).
								map(e -> e.getKey()).
								filter(domainId -> batchTargetHostMap.get(domainId) != null).
								filter(domainId -> !batchQueue.isPlaced(domainId)).
								peek(domainId -> batchQueue.place(getSet(domainId), priority, batchTargetHostMap.get(domainId))).
								collect(Collectors.toSet());
					}
				}
			}

			// No per-unit failures arise in this method; the list is always empty.
			Collection<Failure> failures = new ArrayList<>();
			String position = generatePosition();
			auditContext.log();
			tx.commit();
			MigrationBatchOperationLocalResult result = new MigrationBatchOperationLocalResult(migrationBatchLocal.getId(),
					position, failures, handled.size(), 0L);
			getBatchStateHandler(batchId).getLogger().info("pause batch=" + paused + " result=" + result);
			return result;
		} finally {
			LOG.info("pauseBatchLocal unlock");
			lck.unlock();
		}
	}

	private static Set<Long> getSet(Long domainId) {
		return new HashSet<>(Arrays.asList(domainId));
	}

	// Only domains with a monitor on this instance appear in the result; other ids are left out
	// rather than given a default.
	@MBeanOperation(description = "getStates", impactType = MBeanOperation.ImpactType.ACTION)
	@Override
	public Map<Long, String> getMigrationStates(Set<Long> domainIds) {
		Map<Long, String> ret = new HashMap<>();
		for (Long domainId : domainIds) {
			Optional.ofNullable(migrationMonitors.get(domainId)).ifPresent(mon ->
					ret.put(domainId, mon.getMigrationState())
			);
		}
		return ret;
	}

	// Statistics exist only for the BatchQueueImpl implementation; for any other queue the result
	// is null.
	@MBeanOperation(description = "Get statistic for batch queue", impactType = MBeanOperation.ImpactType.INFO)
	@Override
	public Statistic getBatchQueueStatistics() {
		if (batchQueue instanceof BatchQueueImpl) {
			return ((BatchQueueImpl) batchQueue).toStatisticValue();
		} else {
			return null;
		}
	}

	@MBeanOperation(description = "Reset occupied slots for host(core server) in batch queue", impactType = MBeanOperation.ImpactType.ACTION)
	@Override
	public void freeSlotForHostInBatchQueue(long hostId) {
		if (batchQueue instanceof BatchQueueImpl) {
			((BatchQueueImpl) batchQueue).resetHost(hostId);
		}
	}

	@MBeanOperation(description = "Reset occupied slots for batch queue(data center)", impactType = MBeanOperation.ImpactType.ACTION)
	@Override
	public void freeSlotsBatchQueue() {
		if (batchQueue instanceof BatchQueueImpl) {
			((BatchQueueImpl) batchQueue).reset();
		}
	}

	@MBeanOperation(description = "Reset occupied slots for all, data center and core servers", impactType = MBeanOperation.ImpactType.ACTION)
	@Override
	public void freeAllSlots() {
		if (batchQueue instanceof BatchQueueImpl) {
			((BatchQueueImpl) batchQueue).resetAll();
		}
	}

	// Group counterpart of getMigrationStates: only groups with a monitor here appear in the
	// result.
	@MBeanOperation(description = "getStates", impactType = MBeanOperation.ImpactType.ACTION)
	@Override
	public Map<Long, String> getMMStates(Set<Long>groupsIds) {

		Map<Long, String> ret = new HashMap<>();
		for (Long grpId : groupsIds) {
			Optional.ofNullable(mmMonitors.get(grpId)).ifPresent(mon ->
					ret.put(grpId, mon.getMigrationState()));
		}

		return ret;
	}

	// Asks every active coordinator in turn, removes the ids it answered from the pending set, and
	// stops as soon as every id is answered. A coordinator that fails is logged and skipped. Ids
	// nobody reported get the idle migration state from HaLmUtils. Example: ids {1, 2, 3}, the
	// first coordinator knows 1 and the second knows 3, so 2 gets the idle state.
	public Map<Long, String> getMigrationStatesOnAllCoordinators(boolean mmGroup, Set<Long> unitIds) {
		Map<Long, String> ret = new HashMap<>();
		Set<Long> ids = new HashSet<>(unitIds);
		for (String host : context.getAllActiveCoordinatorOfType(HostRole.VCC_COORDINATOR.toString())) {
			try {
				BatchServiceMBean srv = mbeanUtils.getInterfaceThis(host,
						"five9.batch:service=BatchService", BatchServiceMBean.class, 3);
				Map<Long, String> states = mmGroup
						? srv.getMMStates(ids)
						: srv.getMigrationStates(ids);
				ids.removeAll(states.keySet());
				ret.putAll(states);
				if (ids.isEmpty()) {
					break;
				}
			} catch (Exception e) {
				LOG.warn("problems with getting migration states", e);
			}
		}

		ids.forEach(id -> ret.put(id, context.getHaLmUtils().getIdleMigrationStateThis(id).toString()));

		return ret;
	}

    // Raised when a requested LM target host has no domain host; it becomes a not-domain-host
    // Failure for the unit.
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

    // Forwards to the owning coordinator and waits for replication. deleteBatchLocal refuses a
    // batch that has an in-progress unit.
    public MigrationBatchOperationResult deleteBatch(long batchId, OperationOrigin origin)
        throws MigrationBatchNotFoundException,
        CanNotDeleteBatchWithMigratingDomainsException,
        CanNotRemoveMigrationBatchException,
        ProviderCoordinatorIsNotStartedException,
        CanNotFindDataCenterException,
        CoordinatorProviderIsNotSetException {
        LOG.info("deleteBatch({})", batchId);

        MigrationBatchLocal batchLocal = getMigrationBatchLocal(batchId);
        long targetDataCenterId = batchLocal.getMgrTargetDataCenter().getId();

        MigrationBatchOperationLocalResult result =
            getBatchServiceForDc(targetDataCenterId)
                .deleteBatchLocal(batchId, origin);

        boolean replicated = waitReplicationPosition(result.getReplicationPosition(), 30000L);

        return new MigrationBatchOperationResult(result.getBatchId(),
            replicated, result.getFailures(), result.getSuccessCount(), 0L);
    }

    // Like deleteBatch, but deleteBatchForciblyLocal removes every unit whatever its state.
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

    // LM batches are always created on this data center's coordinator rather than on a requested
    // target.
    public MigrationBatchOperationResult createLmBatch(LmBatch lmBatch, OperationOrigin origin)
        throws CanNotFindDataCenterException,
        BatchNameAlreadyUsedException,
        CanNotCreateMigrationBatchException,
        ProviderCoordinatorIsNotStartedException,
        CoordinatorProviderIsNotSetException {
        LOG.info("createLmBatch({})", lmBatch);

        MigrationBatchOperationLocalResult result =
            getBatchServiceForDc(thisDataCenterId).createLmBatchLocal(lmBatch, origin);

        boolean replicated = waitReplicationPosition(result.getReplicationPosition(), 30000L);

        return new MigrationBatchOperationResult(result.getBatchId(),
            replicated, result.getFailures(), result.getSuccessCount(), result.getSkippedCount());
    }

    // Checks that the batch is LM, then forwards to its owning coordinator and waits for
    // replication.
    public MigrationBatchOperationResult addDomainsToLmBatch(long batchId, Collection<LmDomainMigration> domainMigrations)
        throws MigrationBatchNotFoundException,
        BatchExpiredToAddException,
        ProviderCoordinatorIsNotStartedException,
        CanNotFindDataCenterException,
        CoordinatorProviderIsNotSetException,
        IncorrectBatchTypeException {
        LOG.info("addDomainsToLmBatch({}, {})", batchId, domainMigrations);

        MigrationBatchLocal batchLocal = getMigrationBatchLocal(batchId);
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

    // Same flow as createBatchLocal, for an LM batch that targets this data center. Runtime errors
    // are logged and rethrown as they are, without wrapping.
    @Override
    @MBeanOperation(description = "createLmBatchLocal", impactType = MBeanOperation.ImpactType.ACTION)
    public MigrationBatchOperationLocalResult createLmBatchLocal(LmBatch batch, OperationOrigin origin)
        throws CanNotFindDataCenterException,
        BatchNameAlreadyUsedException,
        CanNotCreateMigrationBatchException {
        LOG.info("createLmBatchLocal batch " + batch);
        Lock lck = lock();
        LOG.info("createLmBatchLocal locked");

        final Collection<MigrParams> migrs = new ArrayList<>();
        try {
            MigrationBatchOperationLocalResult result;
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

            addMigrations(migrs, batch.getPriority(), false);
            return result;
        } finally {
            LOG.info("createLmBatchLocal unlock");
            lck.unlock();
        }
    }

    // Entity-based add path for LM domains. createdCount counts every domain that did not throw,
    // skipped ones included, while skippedDomains separately counts the skipped ones. All
    // requested domain ids, failed ones included, are then marked with this batch as their active
    // batch through the driver.
    private MigrationBatchOperationLocalResult addDomainsToLmBatch(
        MigrationBatchLocal migrationBatchLocal,
        Collection<LmDomainMigration> domains,
        Collection<MigrParams> migrs) {

        setQueueLimits();

        Collection<Failure> failures = new ArrayList<>();
        long createdCount = 0;
        LOG.info("add domains to batch " + migrationBatchLocal.getId());

        // This batch's existing migrations keyed by domain. They are used to replace a domain's
        // earlier row and to keep its state as the old state.
        final Collection<MigrationBatchDomainLocal> migrations = migrationBatchLocal.getMigrationBatchDomains();
        final Map<Long, MigrationBatchDomainLocal> migrationsByDomainId =
            migrations.stream().collect(Collectors.toMap(m -> m.getDomain().getId(), m -> m));

        final Set<Long> skippedDomains = new HashSet<>();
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

        driver.updateDomainsActiveBatch(
            domains.stream().map(LmDomainMigration::getDomainId).collect(Collectors.toSet()),
            migrationBatchLocal.getId());

        getBatchStateHandler(migrationBatchLocal.getId()).unitStateChanged(migrs.size(), MigrationBatchUnitState.COMMITTED);

        String position = generatePosition();

        return new MigrationBatchOperationLocalResult(migrationBatchLocal.getId(),
            position, failures, createdCount, skippedDomains.size());
    }

    // Checks one LM domain and always writes a new migration entity, committed or skipped, after
    // removing the domain's earlier row in this batch. Only a committed entity yields MigrParams.
    // It throws when the domain is unknown, already active in this batch, or has a target host
    // without a domain host, and when the earlier row cannot be removed or the new one cannot be
    // created.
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

        final SkipReason skipReason = context.createSkipReason();

        DomainLocal domainLocal = getDomainLocal(domain.getDomainId(), skipReason);
        final boolean isDomainEnabled = domainLocal.isEnabled();

        final long batchId = migrationBatchLocal.getId();

        // Active means non-final. An active migration in this batch aborts the domain; active
        // migrations elsewhere only flag it as already moving, naming the first one found.
        final Collection<MigrationBatchDomainLocal> domainMigrations = domainLocal.getMigrationBatchDomains();
        final Collection<MigrationBatchDomainLocal> activeDomainMigrations =
            domainMigrations.stream()
                .filter(m -> !getState(m.getMigrationBatchDomainState()).isFinal())
                .collect(Collectors.toList());

        final Collection<MigrationBatchDomainLocal> activeDomainMigrationsInBatch =
            activeDomainMigrations.stream()
                .filter(m -> m.getMigrationBatch().getId() == batchId)
                .collect(Collectors.toList());
        if (!activeDomainMigrationsInBatch.isEmpty()) {
            String batchName = migrationBatchLocal.getName();
            throw new DomainAlreadyMovingInBatchException(domain.getDomainId(), batchName, domainLocal.getName());
        }

        if (!activeDomainMigrations.isEmpty()) {
            MigrationBatchDomainLocal activeDomainMigration = activeDomainMigrations.iterator().next();
            skipReason.handleDomainAlreadyMoving(
                activeDomainMigration.getDomain().getName(),
                activeDomainMigration.getSourceHost().getName(),
                activeDomainMigration.getTargetHost().getName(),
                activeDomainMigration.getMigrationBatch().getName());
        }

        // Requested target hosts go through getLmTargetHost, which may replace a maintenance core
        // host with the primary core host of its group.
        HostLocal primTargetHostLocal = getLmTargetHost(domain.getDomainId(), domain.getPrimaryTargetHostId());
        HostLocal backTargetHostLocal = getLmTargetHost(domain.getDomainId(), domain.getBackupTargetHostId());

        // The source is the host serving the domain according to HA status. The target is picked
        // from the two requested hosts by the data center the source is in.
        HostLocal sourceHost = getActiveLmHost(domainLocal, skipReason);
        ProviderLocal sourceProvider = sourceHost == null ? null : sourceHost.getProvider();
        HostLocal targetHost = getTargetLmHost(domainLocal, sourceHost, primTargetHostLocal, backTargetHostLocal, skipReason);
        ProviderLocal targetProvider = targetHost == null ? null : targetHost.getProvider();
        HostLocal targetHostInInactiveDC = getTargetHostInInactiveDC(sourceHost, primTargetHostLocal, backTargetHostLocal);

        FarmLocal sourceFdmFarm = domainLocal.getFarm();
        FarmLocal targetFdmFarm = getTargetFdmFarm(domainLocal, domain, sourceHost, sourceFdmFarm);
        FarmLocal pdcTargetFdmFarm = getFarm(domain.getPdcTargetFarmId());
        FarmLocal bdcTargetFdmFarm = getFarm(domain.getBdcTargetFarmId());
        FarmLocal pdcTargetNvoipFarm = getFarm(domain.getTargetPdcNvoipFarmId());
        FarmLocal bdcTargetNvoipFarm = getFarm(domain.getTargetBdcNvoipFarmId());

        final Long announcementTimeSec = domain.getAnnouncementTimeSec();
        final long maxSwitchoverTimeSec = domain.getMaxSwitchoverTimeSec();
        // LM migrations are always stored in mode 0.
        final int migrationMode = 0;
        final long committedAt = curTimeSupl.getAsLong();
        final int batchMigrationState = getBatchMigrationState(skipReason);

        final Integer skipReasonId = skipReason.getSkipReasonId();
        final String skipReasonMessage = skipReason.getSkipReasonMessage();
        final String skipReasonMessageCuted = cut(skipReasonMessage);

        // State of the row being replaced, or null when the domain had none in this batch. It goes
        // to the monitor as the old state.
        final Integer oldMigrStateId = getState(migrationsByDomainId.get(domainLocal.getId()));

        // The domain's earlier row in this batch is removed before the new one is created, within
        // the same transaction.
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

	// Keeps at most the configured number of characters. Example: with the default 2048, a
	// 3000-character message keeps its first 2048 characters. null passes through unchanged.
	private String cut(String skipReasonMessage) {
		if (skipReasonMessage != null) {
			int maxLength = getMaxSkipReasonMessageLengths();
			int length = skipReasonMessage.length();
			if (length > maxLength) {
				return skipReasonMessage.substring(0, maxLength);
			}
		}
		return skipReasonMessage;
	}

	// Reads the state of a row that may be absent; null means there is no row.
	private static Integer getState(final MigrationBatchDomainLocal migration) {
		if (migration == null) {
			return null;
		}

		return migration.getMigrationBatchDomainState();
	}

	// Resolves a requested target host id. A null or unknown id gives null, and a host without a
	// domain host throws. If the host's domain host is a core host of a maintenance group, that
	// group's primary core host is returned instead; otherwise the host itself is returned.
	private HostLocal getLmTargetHost(final long unitId, final Long targetHostId) throws NotDomainHostException {
		HostLocal targetHost = getHostLocal(targetHostId);
		if (targetHost == null) {
			return null;
		}

		DomainHostLocal targetDomainHost = targetHost.getDomainHost();
		if (targetDomainHost == null) {
			throw new NotDomainHostException(unitId, targetHostId);
		}

		Long targetDomainHostId = targetDomainHost.getId();

		try {
			MaintenanceGroupLocal group = localHomes.getMaintenanceGroupHomeThis(true).findByCoreHost(targetDomainHostId);

			DomainHostLocal primariTargetDomainHost = group.getPrimaryCoreHost();
			return primariTargetDomainHost.getHost();
		} catch (FinderException e) {
			LOG.trace("Nogroup for host", e);
			return targetHost;
		}
	}

	// Single-farm lookup through the JDBC driver; a null id or an unknown farm gives null.
	private JDBCFarm getFdmFarm(final Long farmId) {
		if (farmId == null) {
			return null;
		}

		Optional<JDBCFarm> farm = driver.selectFarms(Collections.singleton(farmId)).values().stream().findFirst();
		if (farm.isPresent()) {
			return farm.get();
		} else {
			LOG.info("Cannot find farm by id " + farmId);
			return null;
		}
	}

	// Chooses the LM target farm by the side the domain is on now. A source equal to the domain's
	// primary host uses the requested PDC farm, and a source equal to its backup host uses the BDC
	// farm, which is checked second and wins if both match. Without a source, without a matching
	// request, or when the farm cannot be found, the current farm is kept.
	private FarmLocal getTargetFdmFarm(final DomainLocal domainLocal,
			final LmDomainMigration domain,
			final HostLocal sourceHost,
			final FarmLocal sourceFdmFarm) {
		if (sourceHost == null) {
			return sourceFdmFarm;
		}

		Long targetFarmId = null;
		if (domainLocal.getDomainHost().getHost().getId().equals(sourceHost.getId())
				&& domain.getPdcTargetFarmId() != null) {
			targetFarmId = domain.getPdcTargetFarmId();
		}

		if (domainLocal.getBackupDCDomainHost() != null
				&& domainLocal.getBackupDCDomainHost().getHost().getId().equals(sourceHost.getId())
				&& domain.getBdcTargetFarmId() != null) {
			targetFarmId = domain.getBdcTargetFarmId();
		}

		if (targetFarmId == null) {
			return sourceFdmFarm;
		} else {

			try {
				return localHomes.getFarmHomeThis(true).findByPrimaryKey(targetFarmId);
			} catch (FinderException e) {
				LOG.info("Cannot find target farm by id " + targetFarmId, e);
				return sourceFdmFarm;
			}
		}
	}

	// Entity lookup of an optional farm; a null id or an unknown farm gives null.
	private FarmLocal getFarm(final Long farmId) {
		if (farmId == null) {
			return null;
		}

		try {
			return localHomes.getFarmHomeThis(true).findByPrimaryKey(farmId);
		} catch (FinderException e) {
			LOG.info("Cannot find farm by id " + farmId, e);
			return null;
		}
	}

	// The target host in the other data center is the one the domain is not moving within.
	// Example: source in the primary target's data center gives the backup target, and source in
	// the backup target's data center gives the primary target. No source, or no match, gives
	// null.
	private static HostLocal getTargetHostInInactiveDC(HostLocal sourceHost,
			HostLocal primTargetHostLocal,
			HostLocal backTargetHostLocal) {
		Long sourceDcId = getDcId(sourceHost);
		if (sourceDcId == null) {
			return null;
		}

		Long primDcId = getDcId(primTargetHostLocal);
		Long backDcId = getDcId(backTargetHostLocal);
		if (sourceDcId.equals(primDcId)) {
			return backTargetHostLocal;
		} else if (sourceDcId.equals(backDcId)) {
			return primTargetHostLocal;
		} else {
			return null;
		}
	}

	// Checks the requested target hosts against the domain's own layout, in order, and returns
	// null after flagging the first problem. The primary target must be set and lie in the
	// domain's primary data center. A backup target must be set exactly when the domain has a
	// backup data center, and must lie in that data center. A missing source also gives null,
	// without a flag.
	private static HostLocal getTargetLmHost(final DomainLocal domain,
			final HostLocal sourceHost,
			final HostLocal primTargetHostLocal,
			final HostLocal backTargetHostLocal,
			final SkipReason skipReason) {
		Long sourceDcId = getDcId(sourceHost);
		if (sourceDcId == null) {
			return null;
		}

		DataCenterLocal pDcLocal = domain.getDomainHost().getHost().getProvider().getDataCenter();
		String pDcName = pDcLocal.getName();
		Long pDcId = pDcLocal.getId();

		DomainHostLocal bdhLocal = domain.getBackupDCDomainHost();

		HostLocal bhLocal = (bdhLocal == null) ? null : bdhLocal.getHost();

		DataCenterLocal bDcLocal = (bhLocal == null) ? null : bhLocal.getProvider().getDataCenter();
		String bDcName = (bDcLocal == null) ? null : bDcLocal.getName();
		Long bDcId = getDcId(bhLocal);

		if (primTargetHostLocal == null) {
			skipReason.handlePrimaryTargetHostNotSet();
			return null;
		}

		Long pTargDcId = getDcId(primTargetHostLocal);
		Long bTargDcId = getDcId(backTargetHostLocal);

		if (!pDcId.equals(pTargDcId)) {
			skipReason.handlePrimaryTargetHostNotInPrimaryDc(primTargetHostLocal.getName(), pDcName);
			return null;
		}

		if ((bTargDcId == null && bDcId != null)) {
			skipReason.handleBackupTargetHostIsNotSetForGrDomain();
			return null;
		}

		if ((bTargDcId != null && bDcId == null)) {
			skipReason.handleBackupTargetHostIsSetForNotGrDomain();
			return null;
		}

		if (bTargDcId != null && bDcId != null && !bTargDcId.equals(bDcId)) {
			skipReason.handleBackupTargetHostNotInBackupDc(backTargetHostLocal.getName(), bDcName);
			return null;
		}

		Long activeHostId = getHostId(sourceHost);
		Long primHostId = getHostId(primTargetHostLocal);
		Long backHostId = getHostId(backTargetHostLocal);
		// A domain already on either requested target host is skipped.
		if (Objects.equals(activeHostId, primHostId) || Objects.equals(activeHostId, backHostId)) {
			skipReason.handleDomainOnTargetHost(domain.getName(), sourceHost.getName());
			return null;
		}

		// A source in the primary target's data center moves to the primary target; any other
		// source moves to the backup target.
		if (sourceDcId.equals(pTargDcId)) {
			return primTargetHostLocal;
		} else {
			return backTargetHostLocal;
		}
	}

	// Package-private host lookup; a null id or an unknown host gives null.
	HostLocal getHostLocal(final Long hostId) {
		if (hostId == null) {
			return null;
		}

		try {
			return localHomes.getHostHomeThis(true).findByPrimaryKey(hostId);
		} catch (FinderException e) {
			LOG.info("Cannot find host by id " + hostId, e);
			return null;
		}
	}

	// A FinderException from HA status flags the domain as having no active host and gives null.
	private HostLocal getActiveLmHost(final DomainLocal domainLocal, final SkipReason skipReason) {
		try {
			return haStatusLocal.getDomainHostForDomain(domainLocal).getHost();
		} catch (FinderException e) {
			LOG.error("Can not get active host", e);
			skipReason.handleCanNotFindActiveHostForDomain(domainLocal.getName());
			return null;
		}
	}

	private static Long getHostId(final HostLocal host) {
		if (host == null) {
			return null;
		}

		return host.getId();
	}

	// LM version of addDomainsToBatchLocal. It enforces the add window, builds and commits rows in
	// one transaction, then creates monitors and queues domains, holding new ones back while the
	// batch is paused. Runtime errors are logged and rethrown unwrapped.
	@Override
	@MBeanOperation(description = "addDomainsToLmBatchLocal", impactType = MBeanOperation.ImpactType.ACTION)
	public MigrationBatchOperationLocalResult addDomainsToLmBatchLocal(final long batchId,
			final Collection<LmDomainMigration> domains)
			throws MigrationBatchNotFoundException, BatchExpiredToAddException {

		LOG.info("addDomainsToBatchLocal batchId=" + batchId + " domains=" + domains);
		MigrationBatchOperationLocalResult result = null;
		Lock lck = lock();
		LOG.info("addDomainsToBatchLocal locked");
		try {
			Collection<MigrParams> migrs = new ArrayList<>();
			int priority;
			boolean paused;
			try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
				MigrationBatchLocal migrationBatchLocal = getMigrationBatchLocal(batchId);

				checkBatchExpiredToAdd(migrationBatchLocal.getCreatedAt());

				priority = migrationBatchLocal.getPriority();
				paused = isPaused(migrationBatchLocal);
				result = addDomainsToLmBatch(migrationBatchLocal, domains, migrs);

				tx.commit();
			} catch (RuntimeException e) {
				String error = "Unexpected exception in addDomainsToBatchLocal";
				LOG.error(error, e);
				throw e;
			}
			addMigrations(migrs, priority, paused);

		} finally {
			LOG.info("addDomainsToBatchLocal unlock result=" + result);
			lck.unlock();
		}

		return result;
	}

	// Deletes a batch under the lock. It refuses when any domain or group unit is INPROGRESS.
	// Otherwise it audits, removes domain rows, group rows and the batch, cleans the batch log and
	// commits. Per-unit removal errors become Failures, while a failure to remove the batch itself
	// throws.
	@Override
	@MBeanOperation(description = "deleteBatchLocal", impactType = MBeanOperation.ImpactType.ACTION)
	public MigrationBatchOperationLocalResult deleteBatchLocal(final long batchId, final OperationOrigin origin)
			throws CanNotDeleteBatchWithMigratingDomainsException,
			MigrationBatchNotFoundException,
			CanNotRemoveMigrationBatchException {
		LOG.info("deleteBatchLocal batchId=" + batchId);

		String position = null;
		Collection<Failure> failures = new ArrayList<>();
		Set<Long> removedIds = new HashSet<>();
		Set<Long> removedGroupIds = new HashSet<>();
		MigrationBatchOperationLocalResult result;
		Lock lck = lock();
		LOG.info("deleteBatchLocal locked");
		try {
			try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
				MigrationBatchLocal migrationBatchLocal = getMigrationBatchLocal(batchId);
				boolean isMM = migrationBatchLocal.getMigrationType() == MigrationBatchType.MM.getType();
				// Both checks throw CanNotDeleteBatchWithMigratingDomainsException if any unit is
				// INPROGRESS, before anything is audited or removed.
				Collection<MigrationBatchDomainLocal> migrationsToDelete = getMigrationsToDelete(migrationBatchLocal);
				Collection<MigrationBatchMaintenanceGroupLocal> groupsToDelete = getGroupsToDelete(migrationBatchLocal);
				batchAudit.logRemove(origin.getOriginatorId(),
						origin.getApplication(),
						migrationBatchLocal);

				deleteGroupsDomainsAndBatch(migrationBatchLocal,
						groupsToDelete,
						migrationsToDelete,
						removedGroupIds,
						removedIds,
						failures);

				// Batch log data is cleaned only in this delete; the forcible delete leaves it in
				// place.
				context.getServiceUtil().getBatchLoggerService().clean(batchId);
				position = generatePosition();
				tx.commit();
				// The success count is the number of removed groups for MM batches and the number
				// of removed domain migrations otherwise.
				result = new MigrationBatchOperationLocalResult(batchId,
						position,
						failures,
						isMM ? (long) removedGroupIds.size() : removedIds.size(),
						0L);
			}
		} finally {
			LOG.info("deleteBatchLocal unlock");
			lck.unlock();
		}

		return result;
	}

	// Same as deleteBatchLocal without the in-progress check: every unit is removed whatever its
	// state, and the batch log is not cleaned.
	@Override
	@MBeanOperation(description = "deleteBatchForciblyLocal", impactType = MBeanOperation.ImpactType.ACTION)
	public MigrationBatchOperationLocalResult deleteBatchForciblyLocal(final long batchId,
			final OperationOrigin origin) throws MigrationBatchNotFoundException, CanNotRemoveMigrationBatchException {
		LOG.info("deleteBatchForciblyLocal batchId=" + batchId);

		String position = null;
		Collection<Failure> failures = new ArrayList<>();
		Set<Long> removedIds = new HashSet<>();
		Set<Long> removedGroupIds = new HashSet<>();
		MigrationBatchOperationLocalResult result;
		Lock lck = lock();
		LOG.info("deleteBatchForciblyLocal locked");
		try {
			try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
				MigrationBatchLocal migrationBatchLocal = getMigrationBatchLocal(batchId);
				boolean isMM = migrationBatchLocal.getMigrationType() == MigrationBatchType.MM.getType();

				Collection<MigrationBatchMaintenanceGroupLocal> migrationBatchGroups = migrationBatchLocal
						.getMigrationBatchMaintenanceGroups();
				Collection<MigrationBatchDomainLocal> migrationBatchDomains = migrationBatchLocal
						.getMigrationBatchDomains();

				// work on copies of the batch's collections while removing their members
				Collection<MigrationBatchMaintenanceGroupLocal> groupsToDelete = new ArrayList<>(migrationBatchGroups);
				Collection<MigrationBatchDomainLocal> migrationsToDelete = new ArrayList<>(migrationBatchDomains);

				batchAudit.logRemove(origin.getOriginatorId(),
						origin.getApplication(),
						migrationBatchLocal);

				deleteGroupsDomainsAndBatch(migrationBatchLocal,
						groupsToDelete,
						migrationsToDelete,
						removedGroupIds,
						removedIds,
						failures);
				position = generatePosition();
				tx.commit();
				result = new MigrationBatchOperationLocalResult(batchId,
						position,
						failures,
						isMM ? (long) removedGroupIds.size() : removedIds.size(),
						0L);
			}
		} finally {
			LOG.info("deleteBatchForciblyLocal unlock");
			lck.unlock();
		}

		return result;
	}

	// Sorts the batch's group rows by getSort. Any ACTIVE group aborts the delete; otherwise the
	// DELETABLE ones are returned, or an empty list.
	private static Collection<MigrationBatchMaintenanceGroupLocal> getGroupsToDelete(
			final MigrationBatchLocal migrationBatchLocal)
			throws CanNotDeleteBatchWithMigratingDomainsException {
		Collection<MigrationBatchMaintenanceGroupLocal> migrationBatchGroups = migrationBatchLocal
				.getMigrationBatchMaintenanceGroups();
		Map<Sort, List<MigrationBatchMaintenanceGroupLocal>> groupsBySort = migrationBatchGroups.stream()
				.collect(Collectors.groupingBy(g -> getSort(g.getMigrationBatchMaintenanceGroupState())));
		if (isNotEmpty(groupsBySort.get(Sort.ACTIVE))) {
			throw new CanNotDeleteBatchWithMigratingDomainsException(migrationBatchLocal.getId());
		}
		return groupsBySort.getOrDefault(Sort.DELETABLE, Collections.emptyList());
	}

	// Same sorting for domain rows: any ACTIVE row aborts, otherwise the DELETABLE ones are
	// returned.
	private static Collection<MigrationBatchDomainLocal> getMigrationsToDelete(
			final MigrationBatchLocal migrationBatchLocal)
			throws CanNotDeleteBatchWithMigratingDomainsException {
		Collection<MigrationBatchDomainLocal> migrationBatchDomains = migrationBatchLocal.getMigrationBatchDomains();
		Map<Sort, List<MigrationBatchDomainLocal>> migrsBySort = migrationBatchDomains.stream()
				.collect(Collectors.groupingBy(m -> getSort(m.getMigrationBatchDomainState())));
		if (isNotEmpty(migrsBySort.get(Sort.ACTIVE))) {
			throw new CanNotDeleteBatchWithMigratingDomainsException(migrationBatchLocal.getId());
		}
		return migrsBySort.getOrDefault(Sort.DELETABLE, Collections.emptyList());
	}

	// Removes domain rows first, then group rows, then the batch. Removing a domain row also tears
	// down its monitor when that monitor's migration id matches. Domain and group errors are
	// gathered in failures, and only the batch removal throws.
	private void deleteGroupsDomainsAndBatch(final MigrationBatchLocal migrationBatchLocal,
			final Collection<MigrationBatchMaintenanceGroupLocal> groupsToDelete,
			final Collection<MigrationBatchDomainLocal> migrationsToDelete,
			final Set<Long> removedGroupIds,
			final Set<Long> removedIds,
			final Collection<Failure> failures)
			throws CanNotRemoveMigrationBatchException {

		final long batchId = migrationBatchLocal.getId();

		for (MigrationBatchDomainLocal migration : migrationsToDelete) {
			DomainLocal domainLocal = migration.getDomain();
			removeMigration(migrationBatchLocal, domainLocal, migration, removedIds, failures);
		}

		for (MigrationBatchMaintenanceGroupLocal group : groupsToDelete) {
			Long groupId = group.getMaintenanceGroup().getId();

			try {
				removeGroup(group);
				removedGroupIds.add(groupId);
			} catch (CannotRemoveGroupException e) {
				failures.add(e.build(context.getFailureBuilder()));
			}
		}

		try {
			migrationBatchLocal.remove();
		} catch (EJBException | RemoveException e) {
			LOG.info("", e);
			throw new CanNotRemoveMigrationBatchException(batchId, e);
		}
	}

	private static <T> boolean isNotEmpty(final List<T> list) {
		return list == null ? false : !list.isEmpty();
	}

	// Deletion class of a unit: ACTIVE blocks a normal delete, DELETABLE does not.
	enum Sort {
		DELETABLE, ACTIVE
	}

	// Final states and every non-final state except INPROGRESS are DELETABLE; only INPROGRESS is
	// ACTIVE.
	private static Sort getSort(final int stateIndex) {
		MigrationBatchUnitState state = getState(stateIndex);
		if (state.isFinal()) {
			return Sort.DELETABLE;
		}
		if (state == MigrationBatchUnitState.INPROGRESS) {
			return Sort.ACTIVE;
		}
		return Sort.DELETABLE;
	}

	// get() throws NoSuchElementException for a state index that has no constant.
	private static MigrationBatchUnitState getState(int state) {
		return MigrationBatchUnitState.getByState(state).get();
	}

    // Raised when the board named for a maintenance group does not exist.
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

    // Raised for any unexpected runtime error while adding a maintenance group.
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

    // Raised when the group, or a domain on its hosts, already has an active migration in this
    // batch.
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

    // Raised when the maintenance group id has no entity.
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

    // MM batches are always created on this data center's coordinator.
    public MigrationBatchOperationResult createMmBatch(MmBatch mmBatch, OperationOrigin origin)
            throws BatchNameAlreadyUsedException, CanNotFindDataCenterException,
            CanNotCreateMigrationBatchException, ProviderCoordinatorIsNotStartedException,
            CoordinatorProviderIsNotSetException {
        LOG.info("createLmBatch({})", mmBatch);
        MigrationBatchOperationLocalResult result = getBatchServiceForDc(thisDataCenterId)
                .createMmBatchLocal(mmBatch, origin);
        boolean replicated = waitReplicationPosition(result.getReplicationPosition(), 30000);
        return new MigrationBatchOperationResult(
                    result.getBatchId(),
                    replicated,
                    result.getFailures(),
                    result.getSuccessCount(),
                    result.getSkippedCount());

    }


    // Checks that the batch is MM, then forwards to its owning coordinator and waits for
    // replication.
    public MigrationBatchOperationResult addGroupsToMmBatch(
            long batchId,
            Collection<MmGroupMigration> mmGroupMigrations)
            throws MigrationBatchNotFoundException, BatchExpiredToAddException, ProviderCoordinatorIsNotStartedException,
            CanNotFindDataCenterException, CoordinatorProviderIsNotSetException, IncorrectBatchTypeException {
        LOG.info("addGroupsToMmBatch({}, {})", batchId, mmGroupMigrations);
        MigrationBatchLocal batchLocal = getMigrationBatchLocal(batchId);
        MigrationBatchType actualMigrationType =
                MigrationBatchType.getByType(batchLocal.getMigrationType()).orElse(null);
        if (!MigrationBatchType.MM.equals(actualMigrationType)) {
            throw new IncorrectBatchTypeException(batchId, actualMigrationType, MigrationBatchType.MM);
        }
        long targetDataCenterId = batchLocal.getMgrTargetDataCenter().getId();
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

    // Unlike MGR and LM, the empty batch is committed in its own transaction first, and each group
    // is then added in its own transaction. A failure while adding groups therefore leaves the
    // batch in place.
    @MBeanOperation(description = "createMmBatchLocal", impactType = MBeanOperation.ImpactType.ACTION)
    @Override
    public MigrationBatchOperationLocalResult createMmBatchLocal(MmBatch mmBatch, OperationOrigin origin)
            throws BatchNameAlreadyUsedException, CanNotFindDataCenterException,
            CanNotCreateMigrationBatchException {
        LOG.info("createMmBatchLocal batch " + mmBatch);
        Lock batchLock = lock();
        LOG.info("createMmBatchLocal locked");
        try {
            setQueueLimits();
            MigrationBatchOperationLocalResult result = null;
            MigrationBatchLocal migrationBatchLocal;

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

            result = addGroupsToMmBatch(migrationBatchLocal, mmBatch.getMaintenanceGroups(), false);
            return result;
        } finally {
            LOG.info("createMmBatchLocal unlock");
            batchLock.unlock();
        }
    }

    // Adds each group through createGroupMigration, which also starts monitors for committed
    // groups. createdCount includes skipped groups, and that same count is reported to the handler
    // as committed.
    private MigrationBatchOperationLocalResult addGroupsToMmBatch(
            MigrationBatchLocal migrationBatchLocal,
            Collection<MmGroupMigration> maintenanceGroups,
            boolean paused){

        Collection<Failure> failures = new ArrayList<>();
        long createdCount = 0;
        LOG.info("Add domains to MM batch " + migrationBatchLocal.getId());
        Map<Long, MigrationBatchDomainLocal> migrationsByDomainId = getMigrationsByDomainId(migrationBatchLocal);
        Set<Long> skippedGroups = new HashSet<>();
        for (MmGroupMigration maintenanceGroup : maintenanceGroups) {
            try {
                createGroupMigration(migrationBatchLocal, maintenanceGroup, migrationsByDomainId, paused, skippedGroups);
                ++createdCount;
            } catch (FailureException e) {
                LOG.info("Group migration creation fail", e);
                Failure failure =
                        e.build(context.getFailureBuilder());
                failures.add(failure);
            }
        }
        getBatchStateHandler(migrationBatchLocal.getId()).unitStateChanged((int)createdCount, MigrationBatchUnitState.COMMITTED);
        String position = generatePosition();
        return new MigrationBatchOperationLocalResult(
                migrationBatchLocal.getId(),
                position,
                failures,
                createdCount,
                skippedGroups.size());

    }

    // Returns null on a runtime error; createGroupMigration then fails every group with
    // UnexpectedFailureException.
    private Map<Long, MigrationBatchDomainLocal> getMigrationsByDomainId(MigrationBatchLocal migrationBatchLocal) {
        try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
            Collection<MigrationBatchDomainLocal> migrations = migrationBatchLocal.getMigrationBatchDomains();
            return migrations.stream()
                    .collect(Collectors.toMap(m -> m.getDomain().getId(), m->m));
        } catch (RuntimeException e) {
            String error = "Unexpected exception in getMigrationsByDomainId";
            LOG.error( error ,e );
            return null;
        }
    }

    // Adds one maintenance group in its own transaction. It selects the group's domains, keeps
    // those active on the group's primary host, lets MMMigration check and save, commits, and
    // starts monitors only when nothing caused a skip. A skipped group is recorded in
    // skippedGroups.
    private void createGroupMigration(MigrationBatchLocal migrationBatchLocal,
                                      MmGroupMigration maintenanceGroup,
                                      Map<Long, MigrationBatchDomainLocal> migrationsByDomainId
            , boolean paused, Set<Long> skippedGroups)
            throws CanNotFindMaintenanceGroupException, GroupAlreadyAddedException,
            UnexpectedFailureException, CannotFindBoardException, CannotRemoveGroupException {
        LOG.info("Add Mm Migration " + maintenanceGroup);
        if (migrationsByDomainId == null) {
            throw new UnexpectedFailureException(maintenanceGroup.getMaintenanceGroupId());
        }
        try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
            MaintenanceGroupLocal maintenanceGroupLocal = getMaintenanceGroupLocal(maintenanceGroup.getMaintenanceGroupId());
            HostLocal primaryHost = maintenanceGroupLocal.getPrimaryCoreHost().getHost();
            long primaryHostId = primaryHost.getId();
            Long maintenanceGroupPrimaryHostId = maintenanceGroupLocal.getPrimaryCoreHost().getId();
            // Domains on the group's primary core domain host, whose id is passed for both
            // arguments, with PCO domains excluded.
            List<JDBCDomain> domains = driver.selectDomains(maintenanceGroupPrimaryHostId, maintenanceGroupPrimaryHostId)
                    .values()
                    .stream()
                    .filter(d->!d.isPCODomain())
                    .collect(Collectors.toList());
            Map<Long, String> haOperations = driver.selectLastHaOperation(domains.stream().map(JDBCDomain::getDomainId).collect(Collectors.toList()));

            // keep only the domains whose active host is the group's primary host
            Map<Long, JDBCDomain> activeDomains = domains.stream()
                    .filter(d ->{
                        // Uses the last HA operation to choose the primary or backup host as
                        // active, the same way the MGR path does.
                        JDBCHost activeHost = getActiveHost(d, haOperations.get(d.getDomainId()));
                        return activeHost != null && activeHost.getHostId() == primaryHostId;
                    })
                    .collect(Collectors.toMap(JDBCDomain::getDomainId, Function.identity()));
            // Farms are loaded in two rounds, the domains' own farms and then their BDC farms,
            // into one map.
            Map<Long, JDBCFarm> farms = driver.selectFarms(domains.stream().map(JDBCDomain::getFarmId).collect(Collectors.toList()));
            farms.putAll(driver.selectFarms(farms.values().stream().map(JDBCFarm::getBdcId).collect(Collectors.toList())));
            SkipReason skipReason = context.createSkipReason();
            MMMigration migration = new MMMigration(migrationBatchLocal,
                    maintenanceGroup, maintenanceGroupLocal,
                    migrationsByDomainId, farms, activeDomains,
                    skipReason,
                    paused);
            // check fills the fields and may throw, save writes the rows, and start is called only
            // after commit.
            migration.check();
            migration.save();
            tx.commit();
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

	// Worker for one maintenance group. check resolves hosts, farms, board, timing and skip
	// reasons into fields; save writes the group row and one domain migration row per active
	// domain; start builds the monitors. Each method reads fields set by the earlier ones, so they
	// have to run in that order.
	private class MMMigration {

		private final MigrationBatchLocal migrationBatchLocal;
		private final MmGroupMigration maintenanceGroup;
		private final MaintenanceGroupLocal maintenanceGroupLocal;
		private final Map<Long, MigrationBatchDomainLocal> migrationsByDomainId;
		private final Map<Long, JDBCDomain> activeDomains;
		private final SkipReason skipReason;
		private final boolean paused;
		private final Map<Long, JDBCFarm> farms;

		private long migrationBatchMaintenanceGroupId;
		private long batchId;
		private long groupId;
		private Map<Long, JDBCFarm> sourceFarmLocalByDomainId = new HashMap<>();
		private JDBCFarm targetFarm;
		private Map<Long, JDBCFarm> targetFarmLocalByDomainId = new HashMap<>();
		private HostLocal sourceHost;
		private ProviderLocal sourceProvider;
		private HostLocal targetHost;
		private ProviderLocal targetProvider;
		private HostLocal targetHostInInactiveDC;
		private BoardCfgLocal boardCfg;
		private Long announcementTimeSec;
		private long maxSwitchoverTimeSec;
		private int batchMigrationState;
		private int migrationMode = 0;
		/**
		 * Domain id mapped to the row inserted by save; start builds one domain monitor per entry.
		 */
		private Map<Long, JDBCMigration> mgrMigrationBatchDomainLocalByDomainId;
		/**
		 * State of each domain's replaced row in this batch, or null when it had none; it becomes
		 * the old state of the domain's monitor.
		 */
		private Map<Long, Integer> oldMigrStatesMapByDomainId = new HashMap<>();
		private Integer oldGroupMigrState = null;

		public MMMigration(MigrationBatchLocal migrationBatchLocal, MmGroupMigration maintenanceGroup,
				MaintenanceGroupLocal maintenanceGroupLocal, Map<Long, MigrationBatchDomainLocal> migrationsByDomainId,
				Map<Long, JDBCFarm> farms, Map<Long, JDBCDomain> activeDomains, SkipReason skipReason, boolean paused) {
			this.migrationBatchLocal = migrationBatchLocal;
			this.maintenanceGroup = maintenanceGroup;
			this.maintenanceGroupLocal = maintenanceGroupLocal;
			this.migrationsByDomainId = migrationsByDomainId;
			this.activeDomains = activeDomains;
			this.skipReason = skipReason;
			this.paused = paused;
			this.farms = farms;
		}

		/**
		 * An active row of this group in this batch throws; an active row in another batch flags
		 * the group with that batch's name.
		 */
		public void check() throws GroupAlreadyAddedException, CannotFindBoardException {
			batchId = migrationBatchLocal.getId();
			groupId = maintenanceGroup.getMaintenanceGroupId();
			targetFarm = getFdmFarm(maintenanceGroup.getMaintenanceFarmId());
			final Collection<MigrationBatchMaintenanceGroupLocal> groups = maintenanceGroupLocal
					.getMigrationBatchMaintenanceGroups();
			final Collection<MigrationBatchMaintenanceGroupLocal> activeGroups = groups.stream().filter(
					m -> !BatchService.getState(m.getMigrationBatchMaintenanceGroupState()).isFinal())
					.collect(Collectors.toList());

			final Collection<MigrationBatchMaintenanceGroupLocal> activeGroupsInBatch = activeGroups.stream()
					.filter(m -> m.getMigrationBatch().getId() == batchId).collect(Collectors.toList());
			if (!activeGroupsInBatch.isEmpty()) {
				throw new GroupAlreadyAddedException(maintenanceGroupLocal.getId());
			}
			if (!activeGroups.isEmpty()) {
				final MigrationBatchMaintenanceGroupLocal group = activeGroups.iterator().next();
				skipReason.handleGroupAlreadyMovingInBatch(group.getMigrationBatch().getName());
			}

			sourceHost = maintenanceGroupLocal.getPrimaryCoreHost().getHost();
			targetHost = maintenanceGroupLocal.getMaintenanceCoreHost().getHost();
			// Active domain migrations on the source and target core hosts. One of them in this
			// batch throws GroupAlreadyAddedException, and one elsewhere flags the group as
			// already moving.
			Map<Long, Set<ExistingMigration>> existingActiveDomainMigrations = driver
					.selectActiveMigrationsOnHosts(Arrays.asList(sourceHost.getId(), targetHost.getId()));
			for (Set<ExistingMigration> domainMigrations : existingActiveDomainMigrations.values()) {

				final Collection<ExistingMigration> activeDomainMigrationsInBatch = domainMigrations.stream()
						.filter(m -> m.getBatchId() == batchId).collect(Collectors.toList());

				if (!activeDomainMigrationsInBatch.isEmpty()) {
					throw new GroupAlreadyAddedException(maintenanceGroupLocal.getId());
				}
				if (!domainMigrations.isEmpty()) {
					ExistingMigration activeDomainMigration = domainMigrations.iterator().next();
					skipReason.handleDomainAlreadyMoving(activeDomainMigration.getDomainName(),
							activeDomainMigration.getSourceHost(), activeDomainMigration.getTargetHost(),
							activeDomainMigration.getBatchName());
				}
			}

			for (JDBCDomain domainLocal : activeDomains.values()) {

				final Long domainId = domainLocal.getDomainId();
				final JDBCFarm sourceFarmLocal = farms.get(domainLocal.getFarmId());
				sourceFarmLocalByDomainId.put(domainId, sourceFarmLocal);

				// Without a maintenance farm, every domain keeps its own farm as the target.
				final JDBCFarm targetFarmLocal = (targetFarm == null ? sourceFarmLocal : targetFarm);
				targetFarmLocalByDomainId.put(domainId, targetFarmLocal);
			}
			sourceProvider = sourceHost.getProvider();
			targetProvider = targetHost.getProvider();

			boardCfg = getBoardCfgLocal(maintenanceGroup.getBoardId());

			// The inner getTargetHostInInactiveDC always returns null, so the stored rows get no
			// host in the inactive data center.
			targetHostInInactiveDC = getTargetHostInInactiveDC();

			// Cast to long before it is boxed into the Long field.
			this.announcementTimeSec = (long) maintenanceGroup.getAnnouncementTimeSec();
			maxSwitchoverTimeSec = maintenanceGroup.getMaxSwitchoverTimeSec();
			this.batchMigrationState = getBatchMigrationState();
			this.migrationMode = 0;

		}

		public MigrationBatchUnitState getMigrationState() {
			return MigrationBatchUnitState.getByState(batchMigrationState).get();
		}

		private int getBatchMigrationState() {
			if (skipReason.getSkipReasonId() != null) {
				return MigrationBatchUnitState.SKIPPED.getState();
			}
			return MigrationBatchUnitState.COMMITTED.getState();
		}

		private HostLocal getTargetHostInInactiveDC() {
			return null;

		}

		/**
		 * Captures each active domain's replaced state, removes this group's earlier row in the
		 * batch and the domains' rows in this batch, then inserts the new group row and one domain
		 * row per active domain. The domain rows use the group's skip reason and state, and skip
		 * messages are shortened by cut.
		 */
		public void save() throws CannotRemoveGroupException {
			LOG.info("save() batchId=" + batchId + ", groupId=" + groupId + " skipReasonMessage="
					+ skipReason.getSkipReasonMessage());

			final long committedAt = curTimeSupl.getAsLong();

			final int migrationBatchMaintenanceGroupState = getBatchMigrationState();

			for (JDBCDomain domain : activeDomains.values()) {
				final Long domainId = domain.getDomainId();
				final MigrationBatchDomainLocal removedMigration = migrationsByDomainId.get(domainId);
				final Integer oldMigrStateId = BatchService.getState(removedMigration);
				oldMigrStatesMapByDomainId.put(domainId, oldMigrStateId);
			}

			removeGroup();

			// The old states were captured above, before these rows are deleted.
			driver.deleteMigrations(activeDomains.keySet(), batchId);

			// One id is reserved for the new group row.
			IdHolder idHolder = driver.reserveDomainGroupMigrationIds(1);

			this.migrationBatchMaintenanceGroupId = idHolder.getNextId();
			driver.insertMigrationGroups(Collections.singletonList(JDBCMigrationGroup.builder()
					.id(migrationBatchMaintenanceGroupId).migrationBatchMgState(migrationBatchMaintenanceGroupState)
					.skippedReason(skipReason.getSkipReasonId()).skippedReasonMsg(skipReason.getSkipReasonMessage())
					.committedAt(committedAt).announcementTimeSec(announcementTimeSec)
					.maxSwitchoverTimeSec(maxSwitchoverTimeSec)
					.maintenanceGroup(maintenanceGroup == null ? null : maintenanceGroup.getMaintenanceGroupId())
					.migrationBatch(migrationBatchLocal.getId()).migrationDuration(0l)
					.boardCfg(boardCfg == null ? null : boardCfg.getId())
					.targetHost(targetHost == null ? null : targetHost.getId())
					.targetProvider(targetProvider == null ? null : targetProvider.getId())
					.targetFdmFarm(targetFarm == null ? null : targetFarm.getFarmId())
					.sourceHost(sourceHost == null ? null : sourceHost.getId())
					.sourceProvider(sourceProvider == null ? null : sourceProvider.getId()).build()));

			// Every domain row shares the group's state, timing, hosts and skip reason; only the
			// id, the domain and the farms differ.
			IdHolder domainMigrationId = driver.reserveDomainMigrationIds(activeDomains.size());

			this.mgrMigrationBatchDomainLocalByDomainId = activeDomains.values().stream()
					.map(domain -> JDBCMigration.builder().migrationId(domainMigrationId.getNextId())
							.migrationMode(migrationMode).batchMigrationState(batchMigrationState)
							.committedAt(committedAt).announcementTimeSec(announcementTimeSec)
							.maxSwitchoverTimeSec(maxSwitchoverTimeSec).migrationDuration(0l)
							.domainId(domain.getDomainId())
							.sourceFarmId(Optional.ofNullable(sourceFarmLocalByDomainId.get(domain.getDomainId()))
									.map(JDBCFarm::getFarmId).orElse(null))
							.targetFarmId(Optional.ofNullable(targetFarmLocalByDomainId.get(domain.getDomainId()))
									.map(JDBCFarm::getFarmId).orElse(null))
							.migrationBatchLocal(batchId).sourceHostId(sourceHost == null ? null : sourceHost.getId())
							.sourceProvider(sourceProvider == null ? null : sourceProvider.getId())
							.targetProvider(targetProvider == null ? null : targetProvider.getId())
							.targetHostInInactiveDcId(
									targetHostInInactiveDC == null ? null : targetHostInInactiveDC.getId())
							.targetHostId(targetHost == null ? null : targetHost.getId())
							.migrationBatchMaintenanceGroupId(migrationBatchMaintenanceGroupId)
							.skipReasonId(skipReason.getSkipReasonId())
							.skipReasonMessage(cut(skipReason.getSkipReasonMessage())).build())
					.collect(Collectors.toMap(JDBCMigration::getDomainId, Function.identity()));

			driver.insertMigrations(mgrMigrationBatchDomainLocalByDomainId.values());

			if (skipReason.getSkipReasonId() != null) {
				getBatchStateHandler(batchId).getLogger().error(skipReason.getSkipReasonMessage());
			}
		}

		/**
		 * Removes every earlier row of this maintenance group in this batch and keeps the state of
		 * the last one removed as oldGroupMigrState. The group monitor is dropped without checking
		 * its migration id, unlike the outer removeGroup.
		 */
		private void removeGroup() throws CannotRemoveGroupException {

			final Collection<MigrationBatchMaintenanceGroupLocal> batchGroups = migrationBatchLocal
					.getMigrationBatchMaintenanceGroups();
			final Collection<MigrationBatchMaintenanceGroupLocal> thisBatchGroups = batchGroups.stream()
					.filter(g -> g.getMaintenanceGroup().getId() == groupId).collect(Collectors.toList());
			for (MigrationBatchMaintenanceGroupLocal toRemove : thisBatchGroups) {
				try {
					this.oldGroupMigrState = toRemove.getMigrationBatchMaintenanceGroupState();
					toRemove.remove();
					mmMonitors.remove(groupId);
					LOG.info("Migration group " + groupId + " removing");
				} catch (EJBException | RemoveException e) {
					LOG.error("Cannot remove group", e);
					throw new CannotRemoveGroupException(groupId);
				}
			}

		}

		/**
		 * A null board id means no board; an unknown id throws CannotFindBoardException naming the
		 * group.
		 */
		private BoardCfgLocal getBoardCfgLocal(Long boardId) throws CannotFindBoardException {
			if (boardId == null) {
				return null;
			}
			final BoardCfgLocalHome boardCfgLocalHome = localHomes.getBoardCfgHomeThis(true);
			try {
				return boardCfgLocalHome.findByPrimaryKey(boardId);
			} catch (FinderException e) {
				LOG.error("Cannot find board", e);
				throw new CannotFindBoardException(maintenanceGroupLocal.getId(), boardId);
			}
		}

		/**
		 * Creates a domain monitor per inserted row and a group monitor over them, registers them
		 * all, and starts the group unless the batch is paused. Nothing happens when the group was
		 * skipped.
		 */
		public void start() {
			if (skipReason.getSkipReasonId() == null) {
				Set<HaMigrationMonitor> dmonitors = new HashSet<>();
				for (JDBCMigration migr : mgrMigrationBatchDomainLocalByDomainId.values()) {
					JDBCDomain domainLocal = activeDomains.get(migr.getDomainId());
					final MigrParams param = MigrParamsBuilder.get().setBatchId(batchId).setMigrId(migr.getMigrationId())
							.setDomainId(migr.getDomainId()).setSourceHost(convert(sourceHost))
							.setTargetHost(convert(targetHost)).setAnnouncementSec(announcementTimeSec)
							.setMaxSwitchoverTimeMins(maintenanceGroup.getMaxSwitchoverTimeSec() / 60 + 1)
							.setType(MigrationBatchType.MM).setEnabled(domainLocal.isEnabled())
							.setOldMigrState(oldMigrStatesMapByDomainId.get(migr.getDomainId())).build();
					HaMigrationMonitor monitor = context.getHaMigrationMonitorFactory().createMonitor(param, poller);
					migrationMonitors.put(migr.getDomainId(), monitor);
					dmonitors.add(monitor);
				}

				final MigrParams param = MigrParamsBuilder.get()
						.setGroupId(maintenanceGroup.getMaintenanceGroupId())
						.setBoardName(boardCfg == null ? null : boardCfg.getName())
						.setTargetFarmId(targetFarm == null ? null : targetFarm.getFarmId()).setBatchId(batchId)
						.setMigrId(migrationBatchMaintenanceGroupId).setSourceHost(convert(sourceHost))
						.setTargetHost(convert(targetHost)).setAnnouncementSec(announcementTimeSec)
						.setMaxSwitchoverTimeMins(maintenanceGroup.getMaxSwitchoverTimeSec() / 60 + 1)
						.setType(MigrationBatchType.MM).setOldMigrState(oldGroupMigrState).build();
				HaMMGroupMonitor group = context.getHaMMGroupMonitorFactory().createMonitor(param, dmonitors);
				mmMonitors.put(param.getGroupId(), group);
				if (!paused) {
					group.start();
				}
			}
		}

	}

	// Removes a group row. Only when the registered group monitor belongs to this row's id is the
	// monitor told it was removed and dropped.
	private void removeGroup(final MigrationBatchMaintenanceGroupLocal toRemove) throws CannotRemoveGroupException {
		final Long groupId = toRemove.getMaintenanceGroup().getId();
		final Long id = toRemove.getId();
		try {
			toRemove.remove();
			Optional.ofNullable(mmMonitors.get(groupId)).filter(mon -> Objects.equals(id, mon.getMigrId()))
					.ifPresent(mon -> {
						mon.removed();
						mmMonitors.remove(groupId);
					});
		} catch (EJBException | RemoveException e) {
			LOG.error("Cannot remove group", e);
			throw new CannotRemoveGroupException(groupId);
		}
	}

	// A finder error is logged and rethrown as CanNotFindMaintenanceGroupException.
	private MaintenanceGroupLocal getMaintenanceGroupLocal(final Long maintenanceGroupId)
			throws CanNotFindMaintenanceGroupException {
		try {
			return localHomes.getMaintenanceGroupHomeThis(true).findByPrimaryKey(maintenanceGroupId);
		} catch (FinderException e) {
			LOG.error("Cannot find maintanance group with id " + maintenanceGroupId, e);
			throw new CanNotFindMaintenanceGroupException(maintenanceGroupId);
		}
	}

	// Per-unit failure naming the unit and a provider version.
	private static class ProviderNotSupportedException extends FailureException {
		private final long unitId;
		private final String version;

		public ProviderNotSupportedException(long unitId, String version) {
			super();
			this.unitId = unitId;
			this.version = version;
		}

		@Override
		public Failure build(FailureBuilder builder) {
			return builder.buildProviderNotSupported(unitId, version);
		}
	}
    

    // The transaction only reads the batch, checks the add window and reads the paused flag.
    // addGroupsToMmBatch runs after it closes, with each group in its own transaction.
    @Override
    @MBeanOperation(description = "addGroupsToMmBatchLocal", impactType = com.syratec.jmx.dynamic.annotations.MBeanOperation.ImpactType.ACTION)
    public MigrationBatchOperationLocalResult addGroupsToMmBatchLocal(long batchId, Collection<MmGroupMigration> mmGroupMigrations) 
            throws MigrationBatchNotFoundException, BatchExpiredToAddException {
        LOG.info("addDomainsToMmBatchLocal batchId=" + batchId + " mmGroupMigrations=" + mmGroupMigrations);
        
        getBatchStateHandler(batchId).getLogger().info("add groups "+mmGroupMigrations.stream().map(MmGroupMigration::getMaintenanceGroupId).collect(Collectors.toList()));
        
        MigrationBatchOperationLocalResult result = null;

        Lock lck = lock();
        LOG.info("addDomainsToMmBatchLocal locked");
        
        try {
            MigrationBatchLocal migrationBatchLocal;
            boolean paused;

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
            // The batch logger entry is written after the lock has been released.
            getBatchStateHandler(batchId).getLogger().info("add groups result"+result);
        }
        
        return result;
    }

    public DCComProvider getDccomProvider() {
        return dccomProvider;
    }

    // Forwards to the owning coordinator and waits for replication.
    public MigrationBatchOperationResult updateMigrationBatch(MigrationBatch item, final OperationOrigin origin)  
            throws MigrationBatchNotFoundException, BatchNameAlreadyUsedException, ProviderCoordinatorIsNotStartedException, CanNotFindDataCenterException, CoordinatorProviderIsNotSetException {
        LOG.info("updateMigrationBatch({})", item);
        
        MigrationBatchLocal batchLocal = getMigrationBatchLocal(item.getId());                            
        long targetDataCenterId = batchLocal.getMgrTargetDataCenter().getId();
        MigrationBatchOperationLocalResult result = getBatchServiceForDc(targetDataCenterId).updateMigrationBatchLocal(item, origin);
        
        boolean replicated = waitReplicationPosition(result.getReplicationPosition(), 30000);
        
        return new MigrationBatchOperationResult(result.getBatchId(), replicated, result.getFailures(), result.getSuccessCount(), result.getSkippedCount());
    }

    // Updates the name and priority in one audited transaction. It then adjusts queued domains for
    // the new priority, outside the transaction but still under the lock.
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
                // Uniqueness is checked only when the name changes, so keeping the same name does
                // not clash with the batch itself.
                if (!migrationBatchLocal.getName().equals(item.getName())) {
                    checkName(item.getName());
                    migrationBatchLocal.setName(item.getName());
                }

                if (migrationBatchLocal.getPriority() != item.getPriority().getPriority()) {
                    migrationBatchLocal.setPriority(item.getPriority().getPriority());
                    priorityCanged = true;
                }

                paused = isPaused(migrationBatchLocal);
                type = MigrationBatchType.getByType(migrationBatchLocal.getMigrationType()).get();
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
            // Queue priorities are updated only for MGR and LM batches that are not paused, and
            // only when the priority changed. Placed domains of this batch get the new priority,
            // and unplaced ones are counted as skipped. Example: 3 monitors with 2 placed gives
            // updated 2 and skipped 1.
            if ((type == MigrationBatchType.MGR || type == MigrationBatchType.LM)
                 && !paused) {
                //update priority in tasks of active migrations
                if (priorityCanged) {
                    for (HaMigrationMonitor monitor : migrationMonitors.values()) {
                        if (monitor.getBatchId() == item.getId()) {
                            final MigrParams params = monitor.getMigrParams();
                            final Long domainId = params.getDomainId();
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
    

    // Moves the active batch service from the old provider's coordinator to the new one. Providers
    // are resolved first, then the old one is deactivated. The new one waits for this node's
    // replication position and is then activated. Errors are returned as text in the result rather
    // than thrown, except for an unknown provider id.
    @MBeanOperation(description = "onCoordinatorProviderChanged", impactType = com.syratec.jmx.dynamic.annotations.MBeanOperation.ImpactType.ACTION)
    public NotifyCoordinatorProviderChangedResult onCoordinatorProviderChanged(Long oldProviderId, Long newProviderId) throws ProviderNotFoundException {
        LOG.info("onCoordinatorProviderChanged oldProviderId=" + oldProviderId + ", newProviderId=" + newProviderId);

        NamedIdValue<Long> oldProviderNamedId = null;
        NamedIdValue<Long> newProviderNamedId = null;

        try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
            oldProviderNamedId = findProvider(oldProviderId);
            newProviderNamedId = findProvider(newProviderId);
            tx.commit();
        }

        String deactivationError = null;

        // A coordinator that is not running is only logged; any other runtime error becomes
        // deactivationError.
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

                // The position is taken on this node and the new coordinator waits for it before
                // activating. A replication timeout is recorded as an error, but activation still
                // goes ahead.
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
                // isActive decides the outcome: an active service clears any earlier replication
                // warning, and an inactive one adds a restart hint to the error text.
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
                activationError = (activationError == null ? "" : activationError) + (e.getMessage() == null ? " unknown error" : " " + e.getMessage());
            }
        }

        return new NotifyCoordinatorProviderChangedResult(deactivationError, activationError);
    }

    // Convenience overload that takes the provider's id and name from the entity.
    private BatchServiceMBean getBatchServiceForProvider(ProviderLocal pL) throws ProviderCoordinatorIsNotStartedException {
        return getBatchServiceForProvider(new NamedIdValue<Long>(pL.getId(), pL.getName()));
    }

    // Looks up the running coordinator by role and provider id and returns the BatchService proxy
    // on it, using the JMX timeout. No running coordinator gives
    // ProviderCoordinatorIsNotStartedException.
    private BatchServiceMBean getBatchServiceForProvider(NamedIdValue<Long> prov) throws ProviderCoordinatorIsNotStartedException {        
        LOG.info("getBatchServiceForProvider prov="+prov);
        String coordinator = context.getCoordinator(HostRole.VCC_COORDINATOR.toString()+ "/" +prov.getId(), true);
        LOG.info("getBatchServiceForProvider coordinator="+coordinator);
        if (coordinator != null) {
            return mbeanUtils.getInterfaceThis(coordinator, "five9.batch:service=BatchService", BatchServiceMBean.class, getJmxResponceTimeoutSec());
        }
        else {
            throw new ProviderCoordinatorIsNotStartedException(prov.getName());
        }
    }
    
    // A null id gives null, which means there is nothing to deactivate or activate; an unknown id
    // gives ProviderNotFoundException.
    private NamedIdValue<Long> findProvider(Long prividerId) throws ProviderNotFoundException {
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
    
    // Sends to the DCCom group the active instance joins, where handleMessage passes the
    // HaNotificationMsg to the matching monitor. Send errors are only logged.
    public void sendErrorMessage(HaNotificationMsg message) {
        LOG.info("sendErrorMessage message=" + message);
        try {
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
        properties = context.getBatchProperties();
        LOG.info("updateProperties properties=" + properties);
        
        try {
            dccomProvider.sendMessage(DCComProvider.DATACENTER_ALL, DCComProvider.HOST_ALL, new UpdatePropertiesMsg());
        } catch (DCComException| RuntimeException e) {
            LOG.warn("Cannot update properties", e);
        }
    }
    
    // Long.valueOf throws NumberFormatException when the property is not numeric.
    Long readProperty(String property, long defaultValue) {
        Long value = Long.valueOf(properties.getProperty(property, String.valueOf(defaultValue)));
        LOG.debug("readProperty property=" + property + ", value=" + value);
        return value;
    }
}
