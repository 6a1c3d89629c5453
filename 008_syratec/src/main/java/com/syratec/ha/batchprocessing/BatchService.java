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

@VccService(name=BatchService.SERVICE_NAME, dependsOn = {"EJB","DCComRmq","HAManager"})
@MBean(objectName=BatchService.OBJECT_NAME, description = "Batch controller  service.")
public class BatchService
    extends VCCServiceSingletonSupport
    implements BatchServiceMBean {

  // This is a checked exception that knows how to turn itself into a Failure. Each domain that
  // fails to migrate is recorded in the result instead of stopping the whole batch.
  private static abstract class FailureException extends Exception {
    public abstract Failure build(FailureBuilder fb);
  }

  private static final Logger LOG = LoggerFactory.getLogger(BatchService.class.getName());
  public static final String SERVICE_NAME = "BatchService";
  public static final String OBJECT_NAME = "five9.batch:service=BatchService";
  public static final String ACTIVE_BATCH_SERVICE = "activeBatchService";

  private final BatchServiceContext context;

  private final DCComProvider dccomProvider;
  private final DataSource mainDBDataSource;
  private final DataSource grDBDataSource;
  private final TransactionUtils transactionUtils;
  private final LongSupplier curTimeSupl;
  private final MBeanUtils mbeanUtils;
  private final BatchAuditLog batchAudit;
  private volatile boolean isActive = false;
  private final LocalHomes localHomes;
  private final DomainLocalHome domainLocalHome;
  private final MigrationBatchDomainLocalHome migrationBatchDomainLocalHome;
  private final HAStatusLocal haStatusLocal;
  private final MigrationBatchLocalHome migrationBatchLocalHome;
  private final DataCenterLocalHome dataCenterLocalHome;
  private final HaMigrationMonitorFactory haMigrationMonitorFactory;
  private final Map<Long, HaMigrationMonitor> migrationMonitors = new ConcurrentHashMap<>();
  private final BatchQueue<Long> batchQueue;
  // This is only the starting limit passed to the queue. setQueueLimits replaces it later without
  // updating this field.
  private volatile int queueLimit = 400;
  private final Lock lock;
  private final long thisDataCenterId;
  private final long thisProviderId;
  private final BatchJDBCDriver driver;
  private final Map<Long, BatchStateHandler> batchHandlers = new ConcurrentHashMap<>();
  private final Map<Long, HaMMGroupMonitor> mmMonitors = new ConcurrentHashMap<>();
  // Entries are cached for 10000 ms, so config changes can take up to 10 s to show.
  CachedValue<Properties> migrationGlobalConfig = new CachedValue<>(10000L, () -> VccConfigUtils.findProperties("com.syratec.sat.migrationconfig%"));
  // This is volatile because UpdatePropertiesMsg replaces it from the message listener thread
  // while other threads read it.
  private volatile Properties properties;
  HaLmUtils utils;
  private final DomainStatusPoller poller;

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
    batchQueue.register(new QueueExecutor());
    this.batchAudit = context.createBatchAuditLog(mainDBDataSource);
    driver = context.createBatchJDBCDriver(mainDBDataSource);
    // The poller hands over one source, one destination and a set of domain ids. Each side is
    // fetched on its own, so if one side fails only that map stays empty. The monitors then get
    // null for that side and still receive the other.
    IDomainStatusPoller.IDomainStatusHandler handler = (source, destination, domainIds) -> {
      Map<Long, HaDomainState> dst = new HashMap<>();
      Map<Long, HaDomainState> src = new HashMap<>();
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
      // These effectively final copies are needed because dst and src are reassigned inside the
      // try blocks, and the lambda below cannot capture a variable that is reassigned.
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

  // The status change and its audit entry are committed together in one joinable transaction while
  // the service lock is held.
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

  // This never returns null. With no registered handler it builds a new handler from an empty JSON
  // config. That handler is not stored in batchHandlers, so state set on it is not kept for later
  // calls.
  protected BatchStateHandler getBatchStateHandler(long id) {
    BatchStateHandler handler = batchHandlers.get(id);
    if (handler == null) {
      LOG.warn("no batch handler for batchId=" + id);
      return context.createBatchStateHandler(id, this, new JSONBase("{}"));
    } else {
      return handler;
    }
  }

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
          if (monitor == null) {
            LOG.info("Can not find monitor for domain with id " + domainId);
            // Every exit path for a domain calls complete, so a queue slot is never left taken
            // when the domain is skipped.
            batchQueue.complete(domainId);
            continue;
          }

          MigrParams migrParams = monitor.getMigrParams();
          // A paused batch still lets a recovered migration with a non-zero old migration state id
          // go on, so work that was already running can finish. Fresh migrations and recovered
          // ones with state id 0 are dropped from the queue.
          if (getBatchStateHandler(migrParams.getBatchId()).isPaused() && (!migrParams.isRecovered() || migrParams.getOldMigrStateId() == 0)) {
            LOG.info("Migration paused for migrParams " + migrParams);
            batchQueue.complete(domainId);
            continue;
          }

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

      // Failovers run after the loop and outside the lock, grouped by operation type and timeout
      // so each group becomes one HA manager call. For example, five domains sharing one type and
      // one timeout make a single call with five ids. Errors come back per domain and go to that
      // domain's monitor, if it still has one.
      toFailOver.forEach((p, ids) -> {
        utils.getHaManager().performDomainHaOperation(ids, p.first, p.second).forEach((id, err) -> {
          Optional.ofNullable(migrationMonitors.get(id)).ifPresent(m -> m.handleFailoverErr(err));
        });
      });
    }
  }

  // The switchover listener is added only when the MaintenanceSwitchover service starts. IF_EXISTS
  // means no instance of this service is created just to receive the event.
  private void onServiceStarted(@Observes(notifyObserver = Reception.IF_EXISTS) VccServiceEvents.OnStart event) {
    if (event.getServiceName().equals("MaintenanceSwitchover")) {
      MaintenanceUtils.getMaintenanceManager().addSwitchoverListener(new HaBatchMMListener(this));
    }
  }

  @PostConstruct
  void initializeService() throws Exception {
    LOG.info("initializeService");
    Lock lck = lock();
    LOG.info("initializeService locked");
    try {
      LOG.info("" + grDBDataSource);
      // The listener is registered while the lock is held, so it only goes live once setup that
      // shares the lock is done.
      dccomProvider.addListener((dataCenterName, hostname, message) -> handleMessage(dataCenterName, hostname, message));
    } finally {
      LOG.info("initializeService unlock");
      lck.unlock();
    }
  }

  private void handleMessage(String dataCenterName, String hostname, Serializable message) {

    // These checks are separate ifs, not else-ifs, so a message that matches several types is
    // delivered to each matching handler. Messages with no monitor are dropped without a word.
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

    // This reloads properties from the context. It does not take any values from the message
    // itself.
    if (message instanceof UpdatePropertiesMsg) {
      LOG.info("UpdatePropertiesMsg properties before " + properties);
      properties = context.getBatchProperties();
      LOG.info("UpdatePropertiesMsg properties after " + properties);
    }

    // Events are ignored unless they carry the monitor's current migration id, so events from an
    // earlier migration of the same domain have no effect.
    if (message instanceof MigrEventMsg) {
      MigrEventMsg msg = (MigrEventMsg) message;
      long domainId = msg.getDomainId();
      long migrId = msg.getMigrId();
      String eventName = msg.getEventName();
      Optional.ofNullable(migrationMonitors.get(domainId)).ifPresent(mon -> {
        if (migrId == mon.getMigrId()) {
          mon.handleHaLmEvent(eventName);
        }
      });
    }

  }

  @PreDestroy
  void destroyService() {
    context.shutdown();
  }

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


  // FinderException counts as the name being free. Only a non-empty result rejects the name.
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

  // This must run inside the caller's transaction. Migrations created here are added to migrs for
  // queuing after commit. Domains that fail are collected as failures, and skipped domains are
  // only counted.
  private MigrationBatchOperationLocalResult addDomainsToMgrBatch(MigrationBatchLocal migrationBatchLocal, Collection<MgrDomainMigration> domains, Collection<MigrParams> migrs) {
    setQueueLimits();

    Collection<Failure> failures = new ArrayList<>();
    Set<Long> skippedSet = new HashSet<>();
    long batchId = migrationBatchLocal.getId();
    long targetDcId = migrationBatchLocal.getMgrTargetDataCenter().getId();
    String batchName = migrationBatchLocal.getName();
    LOG.info("add domains to batch batchId=" + batchId + " targetDc=" + targetDcId);
    List<Long> domainsToSelect = domains.stream().map(MgrDomainMigration::getDomainId).collect(Collectors.toList());
    Map<Long, Set<ExistingMigration>> migrationsByDomainId = driver.selectMigrations(domainsToSelect, batchId);
    LOG.debug("migrationsByDomainId:" + migrationsByDomainId);
    Map<Long, JDBCDomain> jdbcDomains = driver.selectDomains(domainsToSelect);
    LOG.debug("jdbcDomains:" + jdbcDomains);
    // Farms are loaded in three rounds into one map: the domains' own farms, then the bdc farms of
    // those farms, then the non-null pdc and bdc nvoip farms. Later rounds overwrite entries with
    // the same id.
    Map<Long, JDBCFarm> farms = driver.selectFarms(jdbcDomains.values().stream().map(JDBCDomain::getFarmId).collect(Collectors.toList()));
    farms.putAll(driver.selectFarms(farms.values().stream().map(JDBCFarm::getBdcId).collect(Collectors.toList())));
    farms.putAll(driver.selectFarms(
        jdbcDomains.values().stream()
            .flatMap(domain -> Stream.of(domain.getPdcNvoipFarmId(), domain.getBdcNvoipFarmId()))
            .filter(Objects::nonNull)
            .collect(Collectors.toSet())
    ));
    LOG.debug("farms:" + farms);
    Map<Long, String> jdbcOperations = driver.selectLastHaOperation(domainsToSelect);
    LOG.debug("jdbcOperations:" + jdbcOperations);
    String targetDcName = migrationBatchLocal.getMgrTargetDataCenter().getName();
    List<JDBCMigration> jdbcMigrs = new ArrayList<>();
    List<Long> toDeleteMigrations = new ArrayList<>();
    // This reserves exactly one id per requested domain up front. Ids for domains that fail or are
    // skipped go unused.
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
    // Deletes run before inserts so that replaced migrations are gone before their new rows are
    // written.
    driver.deleteMigrations(toDeleteMigrations);
    driver.insertMigrations(jdbcMigrs);
    // Only migrations that were actually created count toward COMMITTED. Failures and skipped
    // domains are not included.
    getBatchStateHandler(migrationBatchLocal.getId()).unitStateChanged(migrs.size(), MigrationBatchUnitState.COMMITTED);
    String position = generatePosition();
    return new MigrationBatchOperationLocalResult(migrationBatchLocal.getId(), position, failures, migrs.size(), skippedSet.size());
  }


  private static boolean isPaused(MigrationBatchLocal migrationBatchLocal) {
    return migrationBatchLocal.getPaused();
  }

  // These limits are re-read from the global config before each batch is added. The config is
  // cached for 10 s, and each limit falls back to 400 if unset. A value that is not a number
  // throws NumberFormatException.
  private void setQueueLimits() {
    batchQueue.limit(Integer.valueOf(migrationGlobalConfig.get().getProperty(
        "com.syratec.sat.migrationconfig.maxSpeedPerDataCenter", "400")));
    batchQueue.hostLimit(Integer.valueOf(migrationGlobalConfig.get().getProperty(
        "com.syratec.sat.migrationconfig.maxSpeedPerCoreServer", "400")));
  }


  private long getRetentionBatchRetentionSuccessDays() {
    return Long.valueOf(migrationGlobalConfig.get().getProperty("com.syratec.sat.migrationconfig.grBatchRetentionSuccessDays", "15"));
  }

  private long getRetentionBatchRetentionFailedDays() {
    return Long.valueOf(migrationGlobalConfig.get().getProperty("com.syratec.sat.migrationconfig.grBatchRetentionFailedDays", "15"));
  }

  private long getMaxTimeUntilDomainsCanBeAddedToBatchDays() {
    return Long.valueOf(migrationGlobalConfig.get().getProperty("com.syratec.sat.migrationconfig.maxTimeUntilDomainsCanBeAddedToBatchDays", "4"));
  }

  // This and the next method read the batch properties, which UpdatePropertiesMsg can reload. The
  // methods above read the cached global migration config instead.
  private long getMaxLockTimeSec() {
    return Long.valueOf(properties.getProperty("com.syratec.sat.batchproperties.maxLockTimeSec", "60"));
  }

  private long getWaitReplToMs() {
    return Long.parseLong(properties.getProperty("com.syratec.sat.batchproperties.waitReplToMs", "30000"));
  }
}
