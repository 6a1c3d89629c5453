/*
 * Exposes maintenance-mode switchover as a managed service: operators schedule, start, cancel or
 * inspect a switchover through MBean operations, which delegate to a SwitchoverManagerImpl built
 * at initialization as either the primary or the maintenance side of a host pair. The manager
 * calls back into the listener fields. When the switchover starts, the primary host rewrites the
 * main database so that domains, backup assignments, register groups and boards point to the
 * maintenance host and, optionally, to a target farm; it retries on deadlocks, waits for
 * replication and then publishes domain-migrated events. Both sides then may hand a provider
 * update for the primary host to a single-thread executor. Host discovery up and down
 * notifications decide when the maintenance side starts migration or reports the peer as lost.
 */
package com.syratec.inf.maintenance.jmx;

import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.db.replication.ReplicationException;
import com.syratec.db.replication2.ReplicationUtils;
import com.syratec.db.replication2.impl.DBUtils;
import com.syratec.discovery.HostDiscoveryListener;
import com.syratec.discovery.HostDiscoveryService;
import com.syratec.freedom.FdmEvents;
import com.syratec.freedom.FreedomMetadataPublisher;
import com.syratec.freedom.FreedomNotifier;
import com.syratec.ha.interfaces.HAStatusLocal;
import com.syratec.ha.migration.DomainMigrationMsg;
import com.syratec.ha.util.RevisionVersionGenerator;
import com.syratec.inf.MigrationUtils;
import com.syratec.inf.VCCVersion;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DomainBeanMetaObject;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.FarmLocal;
import com.syratec.inf.interfaces.HostDiscoveryException;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.MaintenanceGroupCreateException;
import com.syratec.inf.interfaces.MaintenanceGroupException;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.RegisterGroupLocal;
import com.syratec.inf.interfaces.RuntimeInfException;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.inf.interfaces.TSMException;
import com.syratec.inf.maintenance.MaintenanceStateInfo;
import com.syratec.inf.maintenance.MaintenanceStatus;
import com.syratec.inf.maintenance.MaintenanceSystemConfiguration;
import com.syratec.inf.maintenance.RemoteCallsManager;
import com.syratec.inf.maintenance.ResourceListener;
import com.syratec.inf.maintenance.ResourceListenerHelper;
import com.syratec.inf.maintenance.SwitchoverContext;
import com.syratec.inf.maintenance.SwitchoverListener;
import com.syratec.inf.maintenance.SwitchoverListenerHelper;
import com.syratec.inf.maintenance.SwitchoverManagerImpl;
import com.syratec.inf.maintenance.ejb.MaintenanceUtils;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocal;
import com.syratec.inf.maintenance.resources.ResourceType;
import com.syratec.jmx.MBeanUtils;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.logging.Action;
import com.syratec.logging.AllMetaObjects;
import com.syratec.logging.Application;
import com.syratec.logging.ChangeType;
import com.syratec.logging.ObjectChangesCollector;
import com.syratec.logging.TransactionChangesCollector;
import com.syratec.service.VccServiceUtils;
import com.syratec.service.annotations.VccService;
import com.syratec.telecom.TSManagerServiceMBean;
import com.syratec.telecom.interfaces.BoardCfgLocal;
import com.syratec.telecom.interfaces.BoardCfgLocalHome;
import com.syratec.time.SystemTime;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.Pair;
import com.syratec.util.SQLExceptionUtil;
import com.syratec.util.StrUtils;
import com.google.common.collect.Sets;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.inject.Inject;
import javax.naming.NamingException;

import org.apache.commons.collections15.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@VccService(name = MaintenanceSwitchoverService.SERVICE_NAME,
        roles = "core",
        dependsOn = {"Binding", "EJB", "Discovery"})
@MBean(objectName = MaintenanceSwitchoverService.OBJECT_NAME,
        description = "Maintenance Switchover Service.")
public class MaintenanceSwitchoverService implements MaintenanceSwitchoverServiceMBean, HostDiscoveryListener {

    public static final String SERVICE_NAME = "MaintenanceSwitchover";
    public static final String OBJECT_NAME = "five9.inf:service=" + SERVICE_NAME;
    public static final int MAINTENANCE_SWITCHOVER_TIMEOUT_SEC = 600;

    // Shared message for every non-retryable failure of the switchover DB update; it is both
    // logged and wrapped in RuntimeInfException.
    static final String UNEXPECTED_EXCEPTION_MSG = "Unexpected exception during MM switchover DB update";

    private final HostDiscoveryService discoveryService;
    private final MaintenanceSwitchoverServiceContext context;

    // Configuration key for the extra delay, in seconds, added before a scheduled board restart;
    // scheduleBoardRestart falls back to 60 when it is unset.
    private static final String MM_BOARD_DELAY_PROP_NAME = "com.syratec.maintenance.boardRestartDelaySec";

    // Default for both the local server port and the peer port until an MBean setter changes them.
    private static final int DEFAULT_SERVER_PORT = 1966;

    @Inject
    public MaintenanceSwitchoverService(HostDiscoveryService discoveryService,
                                        MaintenanceSwitchoverServiceContext context) {
        this.discoveryService = discoveryService;
        this.context = context;
    }

    //service managed properties
    private int serverPort = DEFAULT_SERVER_PORT;
    // Like serverPort, this is read only in initializeService, and only when this host becomes the
    // maintenance side; setPeerPort rebuilds the manager so a new value takes effect.
    private int peerServerPort = DEFAULT_SERVER_PORT;

    static final Logger log = LoggerFactory.getLogger(MaintenanceSwitchoverService.class);

    // Produces a fresh entity version key for each domain and for the maintenance group changed
    // during the switchover DB update.
    private final RevisionVersionGenerator versionGenerator= RevisionVersionGenerator.get();

    // Built in initializeService and replaced on every re-initialization; nearly every MBean
    // operation dereferences it, so initialization must have run first.
    private SwitchoverManagerImpl manager;
    private RemoteCallsManager remoteCallsManager;

    // A single thread runs queued provider updates one at a time, in submission order, off the
    // switchover callback thread; destroyService shuts it down and initializeService recreates it.
    private ExecutorService dbExecutor = Executors.newSingleThreadExecutor(
        F9ThreadFactoryFactory.newThreadFactory("Switchover DB updater"));

    // Static, so every instance of this service shares one configuration; getTSHost reads from it.
    private static MaintenanceSystemConfiguration systemConfiguration = new MaintenanceSystemConfiguration();

    // Registered for DOMAIN resources only, in initializeService. When the manager reports a
    // domain moved out, it asks the domain host service to suspend SUM updates for that domain; a
    // failure there is only logged as a warning.
    private final ResourceListener resourceListener = new ResourceListenerHelper() {
        @Override
        public void onResourceMovedOut(ResourceType type, Object id) {
            if (ResourceType.DOMAIN == type) {
                // Only Long ids are handled; any other id type is logged as an error and nothing
                // is suspended.
                if (Long.class.isAssignableFrom(id.getClass())) {
                    long domainId = (Long) id;
                    try {
                        ServiceUtil.getDomainHostService().setSuspendSUMUpdateForDomain(domainId, true);
                    } catch (Exception e) {
                        log.warn("Could not call setSuspendSUMUpdateForDomain("+domainId+", true) on primary host");
                    }
                }
                else
                    log.error("could not recognize domainId from object("+id+")");
                log.debug("onResourceMovedOut(DOMAIN,",id.toString(),")");
            }
        }
    };

    // Registered through addPrioritySwitchoverListener in initializeService; the manager calls
    // these methods at the stages of a switchover and reads the boolean results.
    private final SwitchoverListener listener = new SwitchoverListenerHelper() {
        @Override
        public boolean onMaintenanceHostConnected(SwitchoverContext ctx) {
            try {
                // Only the primary resyncs discovery and subscribes to host status; any failure
                // makes the callback return false instead of throwing.
                if (ctx.isPrimaryHost()) {
                    ServiceUtil.getDiscoveryService().sync();
                    subscribeToHostStatus();
                }
                return true;
            } catch (Exception e) {
                log.error("Can't subscribe to peer host", e);
            }
            return false;
        }

        @Override
        public void onMaintenanceHostDisonnected(SwitchoverContext ctx) {
            unsubscribeFromHostStatus();
        }

        @Override
        public boolean onPrepareSwitchover(SwitchoverContext ctx, int announcementSec, int switchoverMaxDurationMin) {

            // A short joinable transaction used only to read the group's two host names; the
            // finally block ends it whether or not commit was reached.
            Transaction tx = TransactionUtils.beginJoinableTransaction();
            String maintenanceHostname;
            String primaryHostname;
            try {
                MaintenanceGroupLocal mgroup = LocalHomes.getMaintenanceGroupHome(true).findByCoreHost(EJBUtils.getThisDomainHost(true).getId());
                maintenanceHostname = mgroup.getMaintenanceCoreHost().getHostName();
                primaryHostname = mgroup.getPrimaryCoreHost().getHostName();
                tx.commit();
            } catch (Exception e) {
                // Any lookup failure is taken to mean the main DB is down: the reason is put into
                // the context and false is returned to the manager.
                log.error("Unable to start MM switchover. It seems Main DB is not available", e);
                ctx.addErrorMessage("Main DB is not available");
                return false;
            } finally {
                tx.end();
            }

            log.info("onPrepareSwitchover \"" + primaryHostname + "\" to \"" + maintenanceHostname + "\"...");
            return true;
        }

        @Override
        public void onSwitchoverStarted(SwitchoverContext ctx) {
            // Only the primary writes the main DB. If updateDB throws, this callback exits before
            // the replication wait, the notification and the provider check.
            if(ctx.isPrimaryHost()){
                List<Pair<FreedomMetadataPublisher.RabbitMQCluster, Collection<FreedomMetadataPublisher.Event>>> notifyEvents = updateDB(ctx);
                int timeout = getTimeout();
                log.info("onSwitchoverStarted() - waiting DBRW -> DBRO replication started on primary with timeout " +timeout);
                // The notification is sent only after this wait for DBRW to DBRO replication; the
                // NoException variant reports the outcome as a boolean, which is only logged, so a
                // timed-out wait does not stop the notification.
                boolean result = ReplicationUtils.waitMainDBRWToROReplicationNoException(timeout);
                log.info("onSwitchoverStarted() - waiting DBRW -> DBRO replication finished on primary result is " + result);
                if(notifyEvents != null && !notifyEvents.isEmpty()){
                    ServiceUtil.getHaManagerService().getFreedomHandler().notifyFreedom(notifyEvents);
                    log.info("onSwitchoverStarted() - submitted task for Freedom notification.");
                }else{
                    log.debug("onSwitchoverStarted() - Freedom notification not needed.");
                }
            } else {
                // The maintenance side writes nothing but still waits for replication before its
                // provider check reads the group and providers.
                int timeout = getTimeout();
                log.info("onSwitchoverStarted() - waiting DBRW -> DBRO replication started on maintenance with timeout " +timeout);
                boolean result = ReplicationUtils.waitMainDBRWToROReplicationNoException(timeout);
                log.info("onSwitchoverStarted() - waiting DBRW -> DBRO replication finished on maintenance result is " + result);
            }
            // Runs on both sides; the version comparison inside providerDbUpdater decides whether
            // this host queues the update.
            providerDbUpdater(ctx.isMaintenanceHost());
        }
    };



    // Read from configuration on each call. The default is TimeUnit.SECONDS.toMillis(150), which
    // is 150000; updateDB subtracts this value from 590000 to get its retry budget.
    private static int getTimeout() {
        return LocalHomes.getVccConfigHome(false).
                getIntValue("com.syratec.maintenance.replication.timeout",
                        (int) TimeUnit.SECONDS.toMillis(150));
    }

    // Moves everything the primary host owns to the maintenance host inside the caller's
    // transaction: primary domains (domain and telephony host), backup-DC domains, register groups
    // and the telephony host's boards, and then calls switchPrimary on the group. Each changed
    // domain gets audit entries in its collector from domainLogger and a new entity version. PCO
    // domains are left untouched in both loops. The boolean is true when a target farm was given
    // and is passed on to switchPrimary.
    private void dbUpdater(DomainHostLocal thisDomainHost, MaintenanceGroupLocal mgroup, DomainHostLocal mHost,
                           Map<Long, ObjectChangesCollector> domainLogger, TransactionChangesCollector changes,
                           boolean isFreedomFarmMigrationNeeded) throws FinderException {

        log.debug("about to switch non-PCO domains to core host " + mHost.getHostName());
        // Loops over a copy because reassigning each domain's host can change the host's live
        // domain relation while the loop runs.
        Collection<DomainLocal> pDomains = new ArrayList<>(thisDomainHost.getDomains());
        for (DomainLocal dh : pDomains) {
            log.info("updating domain " + dh.getName());
            if (dh.isPCODomain()) {
                log.info("skip PCO domain.");
                continue;
            }
            ObjectChangesCollector objChangesCollector = computeChangesCollector(dh, domainLogger, changes);
            // Old and new values are recorded as id and host-name pairs, read before the setters
            // below overwrite the domain's hosts.
            objChangesCollector.addLookupFieldUpdate(DomainBeanMetaObject.META_OBJECT.DOMAINHOST_META_FIELD,
                    thisDomainHost.getId().toString(),
                    thisDomainHost.getHost().getName(),
                    mHost.getId().toString(),
                    mHost.getHost().getName());

            objChangesCollector.addLookupFieldUpdate(DomainBeanMetaObject.META_OBJECT.TELEPHONYHOST_META_FIELD,
                    thisDomainHost.getId().toString(),
                    thisDomainHost.getHost().getName(),
                    mHost.getId().toString(),
                    mHost.getHost().getName());

            String newEntityVersion = versionGenerator.generateRevisionVersionKey();

            // The old entity version is read here, before setEntityVersion replaces it, so the
            // audit entry holds both values.
            objChangesCollector.addSimpleFieldUpdate(DomainBeanMetaObject.META_OBJECT.ENTITYVERSION_META_FIELD, dh.getEntityVersion(), newEntityVersion);
            dh.setDomainHost(mHost);
            dh.setTelephonyHost(mHost);
            dh.setEntityVersion(newEntityVersion);
        }
        // A second pass covers domains whose backup DC is on this host; it uses the same audit and
        // version steps, applied to the backup fields.
        Collection<DomainLocal> bDomains = new ArrayList<>(thisDomainHost.getDomainsBackup());
        for (DomainLocal dh : bDomains) {
            log.info("updating domain " + dh.getName());
            if (dh.isPCODomain()) {
                log.info("skip PCO domain.");
                continue;
            }
            ObjectChangesCollector objChangesCollector = computeChangesCollector(dh, domainLogger, changes);
            objChangesCollector.addLookupFieldUpdate(DomainBeanMetaObject.META_OBJECT.BACKUPDCDOMAINHOST_META_FIELD,
                    thisDomainHost.getId().toString(),
                    thisDomainHost.getHost().getName(),
                    mHost.getId().toString(),
                    mHost.getHost().getName());

            objChangesCollector.addLookupFieldUpdate(DomainBeanMetaObject.META_OBJECT.BACKUPDCTELEPHONYHOST_META_FIELD,
                    thisDomainHost.getId().toString(),
                    thisDomainHost.getHost().getName(),
                    mHost.getId().toString(),
                    mHost.getHost().getName());

            String newEntityVersion = versionGenerator.generateRevisionVersionKey();

            objChangesCollector.addSimpleFieldUpdate(DomainBeanMetaObject.META_OBJECT.ENTITYVERSION_META_FIELD, dh.getEntityVersion(), newEntityVersion);
            dh.setBackupDCDomainHost(mHost);
            dh.setBackupDCTelephonyHost(mHost);
            dh.setEntityVersion(newEntityVersion);
        }
        // Register groups move from the group's primary core host to its maintenance core host and
        // get no audit entry.
        Collection<RegisterGroupLocal> regGroups =
                new ArrayList<>(mgroup.getPrimaryCoreHost().getRegisterGroups());
        for (RegisterGroupLocal rg : regGroups) {
            rg.setCoreHost(mgroup.getMaintenanceCoreHost());
        }

        BoardCfgLocalHome boardHome = LocalHomes.getBoardCfgHome(true);
        HostLocal host = mgroup.getMaintenanceTelephonyHost();
        // Boards are found by the primary telephony host id and re-pointed to the maintenance
        // telephony host.
        for (BoardCfgLocal board : (Collection<BoardCfgLocal>) boardHome.findBoardsByHost(mgroup.getPrimaryTelephonyHost().getId())) {
            board.setHostRelation(host);
        }

        // Runs after every read of the group's primary and maintenance hosts above; the group then
        // gets its own new entity version.
        mgroup.switchPrimary(isFreedomFarmMigrationNeeded);
        mgroup.setEntityVersion(versionGenerator.generateRevisionVersionKey());
    }

    // Builds domain-migrated events for the domains that both have a farm on this domain host and
    // are deployed on this host. When targetFarmId is non-null, it also moves those domains to
    // that farm with audit entries and new entity versions. With a null target the farm stays as
    // it is, old and new ids are equal, and an event is still produced. PCO domains are skipped.
    // Example: a domain on farm 3 with target 7 gives one event published to farms {3, 7}; with no
    // target it is published to {3} only.
    private FdmEvents farmDbUpdater(DomainHostLocal thisDomainHost, DomainHostLocal mHost, Long targetFarmId,
                                         Map<Long, ObjectChangesCollector> domainLogger, TransactionChangesCollector auditTransaction)
                                        throws FinderException, NamingException, CreateException {
        // A null target means no farm is looked up, and farm stays null for the whole loop.
        FarmLocal farm = null != targetFarmId ? LocalHomes.getFarmHome(true).findByPrimaryKey(targetFarmId) : null;

        log.debug("about to switch non-PCO domains to farm {} ({})", targetFarmId, farm == null ? null : farm.getName());
        Collection<DomainLocal> domainsWithFarm = CollectionDecorator.genericsCast(LocalHomes.getDomainHome(true).findDomainsWithFarmOnDomainHost(thisDomainHost.getId()));

        HAStatusLocal haStatus = LocalHomes.getHAStatusHome().create();
        Collection<DomainLocal> deployedDomains = CollectionDecorator.genericsCast(haStatus.getDeployedDomains(EJBUtils.getThisDomainHost(true)));
        // Only domains present in both collections are handled; a domain with a farm on this host
        // that is not deployed here gets no event and no farm change.
        Collection<DomainLocal> domains = CollectionUtils.intersection(domainsWithFarm, deployedDomains);

        // Events are collected now but carry no replication position yet; updateDB adds one
        // through produceEvents after the commit.
        FdmEvents events = FdmEvents.createByReadOnlyDatabase();
        for (DomainLocal d : domains) {
            if (d.isPCODomain()) {
                continue;
            }
            // The old farm id must be read before setFarm below replaces it.
            Long oldFarmId = d.getFarm().getId();
            Long newFarmId = farm != null ? farm.getId() : oldFarmId;

            if (farm != null) {
                ObjectChangesCollector objChangesCollector = computeChangesCollector(d, domainLogger, auditTransaction);
                objChangesCollector.addLookupFieldUpdate(DomainBeanMetaObject.META_OBJECT.FARM_META_FIELD,
                        d.getFarm().getId().toString(), d.getFarm().getName(), farm.getId().toString(), farm.getName());
                String newEntityVersion = versionGenerator.generateRevisionVersionKey();
                objChangesCollector.addSimpleFieldUpdate(DomainBeanMetaObject.META_OBJECT.ENTITYVERSION_META_FIELD,
                        d.getEntityVersion(), newEntityVersion);
                d.setFarm(farm);
                d.setEntityVersion(newEntityVersion);
            }

            // A set, so equal old and new farm ids are published to only once.
            Set<Long> publishToFarms = Sets.newHashSet(oldFarmId, newFarmId);
            FreedomMetadataPublisher.Event event = FreedomNotifier.createDomainMigratedEvent(d.getId(), oldFarmId, newFarmId,
                    thisDomainHost.getHost().getId(), mHost.getHost().getId());
            events.add(event, publishToFarms);
            log.info("updated domain {} farm from {} to {}", d.getId(), oldFarmId, newFarmId);
        }
        return events;
    }

    /**
     * Updates the provider of the primary domain host when this host runs the newer version.
     */
    protected void providerDbUpdater(boolean isMaintenance){
        log.info("providerDbUpdater");

        try (Transaction t = TransactionUtils.beginJoinableTransaction()){
            DomainHostLocal thisDomainHost = EJBUtils.getThisDomainHost(true);
            MaintenanceGroupLocal mgroup = LocalHomes.getMaintenanceGroupHome(true).findByCoreHost(thisDomainHost.getId());

            DomainHostLocal mHost = mgroup.getMaintenanceCoreHost();
            DomainHostLocal pHost = mgroup.getPrimaryCoreHost();
            ProviderLocal mProvider = mHost.getHost().getProvider();
            ProviderLocal pProvider = pHost.getHost().getProvider();

            // Nothing happens when both hosts already share a provider. Otherwise remoteVersion is
            // the other host's provider version: the primary's when this host is the maintenance
            // core host, and the maintenance host's when it is not.
            if(!mProvider.getId().equals(pProvider.getId())){
                //we need to migrate provider_id in domain_host table.

                VCCVersion remoteVersion = mHost.getId().equals(thisDomainHost.getId())?
                        new VCCVersion(pProvider.getSoftwareVersion()):
                        new VCCVersion(mProvider.getSoftwareVersion());
                VCCVersion thisVersion = new VCCVersion(thisDomainHost.getHost().getProvider().getSoftwareVersion());


                // This host queues the update when its version is strictly newer than the remote
                // one, or when the versions are equal and it was called as the maintenance host;
                // an older host never queues it.
                if((thisVersion.equals(remoteVersion)
                        && isMaintenance) ||
                        thisVersion.compareTo(remoteVersion) > 0){

                    //this is new version.
                    final long providerId = pProvider.getId();
                    // Only the two plain ids are captured for the task, which runs later on
                    // dbExecutor's thread and is not awaited; its result is only logged there.
                    final long hostId =  pHost.getId();
                    log.info("Start providerDbUpdater: this version:" + thisVersion+
                            " remote version:" + remoteVersion);

                    dbExecutor.execute(() -> {
                        MigrationUtils.updateProviderForDomainHost(providerId, hostId);
                        log.info("providerDbUpdater: done");
                    });

                }
            }

            t.commit();

        } catch (RuntimeException e) {
            // Failures are only logged. providerDbUpdater never throws these, so
            // onSwitchoverStarted returns normally whatever happens here.
            log.error("providerDbUpdater", e);

        } catch (FinderException|NamingException e) {
            log.error("providerDbUpdater", e);
        }

    }


    // Runs farmDbUpdater and then dbUpdater in one transaction with a shared audit collector, and
    // retries the whole unit after a deadlock or a lock wait timeout. On success it stamps the
    // collected events with the current replication position and time. Any other failure, an
    // interrupt during the back-off, or a retryable failure after the budget is spent is thrown as
    // RuntimeInfException.
    protected List<Pair<FreedomMetadataPublisher.RabbitMQCluster, Collection<FreedomMetadataPublisher.Event>>> updateDB(SwitchoverContext ctx) {
        FdmEvents events = null;
        // Retry budget. With the default getTimeout() of 150000 it is 590000 - 150000 = 440000 ms,
        // so the budget and the replication wait that follows add up to 590000.
        long dbUpdateTimeoutMills = 590000L - getTimeout();
        long updateStartTime = SystemTime.asMillis();
        long attemptNumber = 0L;
        boolean needToRetry;
        do {
            attemptNumber += 1L;
            // Reset on each attempt, so events from a rolled-back attempt are never returned.
            events = null;
            needToRetry = false;
            // A one-second back-off comes before each retry, and none before the first attempt.
            if (attemptNumber > 1L) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ex) {
                    // The interrupt flag is restored before the exception ends the update.
                    Thread.currentThread().interrupt();
                    String msg = String.format("MM switchover DB update was interrupted on attempt #%d", attemptNumber);
                    log.error(msg, ex);
                    throw new RuntimeInfException(msg, ex);
                }
            }
            try (Transaction t = TransactionUtils.beginJoinableTransaction();
                 Connection conn = DBCon.getAppConnection(true)) {
                // Fresh collectors for each attempt, so audit entries from a failed attempt are
                // dropped with its transaction.
                Map<Long, ObjectChangesCollector> domainLogger = new HashMap<>();
                TransactionChangesCollector changes = new TransactionChangesCollector(null, Application.VCC, Action.MAINTENANCE, null);
                DomainHostLocal thisDomainHost = EJBUtils.getThisDomainHost(true);
                MaintenanceGroupLocal mgroup = LocalHomes.getMaintenanceGroupHome(true).findByCoreHost(thisDomainHost.getId());
                DomainHostLocal mHost = mgroup.getMaintenanceCoreHost();
                // farmDbUpdater runs first and records each domain's farm change; dbUpdater then
                // reuses the same per-domain collectors through computeChangesCollector.
                events = farmDbUpdater(thisDomainHost, mHost, ctx.getTargetFarmId(), domainLogger, changes);
                dbUpdater(thisDomainHost, mgroup, mHost, domainLogger, changes, null != ctx.getTargetFarmId());
                // Collectors are attached only after both updaters finish, so each domain is added
                // once; the changes are then logged on the same connection before the commit.
                domainLogger.values().forEach(changes::addModifiedObject);
                changes.logChanges(conn);
                t.commit();
            } catch (RuntimeException e) {
                // Only deadlock and lock wait timeout errors are retried. The budget is checked
                // after a failure, so an attempt that started inside the budget can still run past
                // it.
                Integer sqlErrorNumber = SQLExceptionUtil.getSqlErrorNumber(e);
                if (SQLExceptionUtil.isDeadlockError(sqlErrorNumber)) {
                    log.warn("Deadlock occurred during MM switchover DB update (attempt #{})", attemptNumber, e);
                    // Example: a deadlock at 450000 ms elapsed, with the default budget of 440000,
                    // ends the loop with an exception instead of another retry.
                    if (SystemTime.asMillis() - updateStartTime > dbUpdateTimeoutMills) {
                        throw new RuntimeInfException(UNEXPECTED_EXCEPTION_MSG, e);
                    }
                    needToRetry = true;
                } else if (SQLExceptionUtil.isLockWaitTimeoutError(sqlErrorNumber)) {
                    log.warn("Lock wait timeout exceeded during MM switchover DB update (attempt #{})", attemptNumber, e);
                    if (SystemTime.asMillis() - updateStartTime > dbUpdateTimeoutMills) {
                        throw new RuntimeInfException(UNEXPECTED_EXCEPTION_MSG, e);
                    }
                    needToRetry = true;
                } else {
                    log.error(UNEXPECTED_EXCEPTION_MSG, e);
                    throw new RuntimeInfException(UNEXPECTED_EXCEPTION_MSG, e);
                }
            } catch (Exception e) {
                // Checked exceptions from the updaters, lookups or closing the connection are
                // never retried.
                log.error(UNEXPECTED_EXCEPTION_MSG, e);
                throw new RuntimeInfException(UNEXPECTED_EXCEPTION_MSG, e);
            }
        } while (needToRetry);

        try {
            // Reached only after a successful commit; the generated position and the wall-clock
            // time are both passed to produceEvents.
            String pos = DBUtils.generatePosition(DBCon.getAppDS(true));
            long posTime = System.currentTimeMillis();
            log.info("replication position {} and timestamp {} of events was set", pos, posTime);
            return events.produceEvents(pos, posTime);
        } catch (ReplicationException | NamingException e) {
            throw new RuntimeInfException("Problems ", e);
        }
    }

    // One collector per domain id, created on first use, so a domain touched by both updaters gets
    // a single audit record.
    private static ObjectChangesCollector computeChangesCollector(DomainLocal domain,
                                                                  Map<Long, ObjectChangesCollector> domainLogger, TransactionChangesCollector changes) {
        return domainLogger.computeIfAbsent(domain.getId(),
                id -> new ObjectChangesCollector(changes, domain.getId().toString(), domain.getName(),
                        AllMetaObjects.DOMAIN_META_OBJECT, ChangeType.UPDATE));
    }

    // A zero or negative delay is rejected before anything is scheduled.
    private static void validateScheduleParams(int seconds) {
        if (seconds <= 0) {
            throw new IllegalArgumentException("Illegal timeout value");
        }
    }

    // An empty board name skips this step. The restart delay in milliseconds is the configured
    // board delay plus the maximum switchover time.
    private static void scheduleBoardRestart(int maxSwitchoverTimeMins, String boardName) {
        if (!StrUtils.isEmpty(boardName)) {
            try {
                int mmBoardDelay = LocalHomes.getVccConfigHome(false).getIntValue(
                        MM_BOARD_DELAY_PROP_NAME, 60);
                TSManagerServiceMBean ts =
                        (TSManagerServiceMBean) VccServiceUtils.getService("TSManager");
                // Example: the default delay of 60 s with a 10-minute maximum gives 1000 * 60 + 10
                // * 60 * 1000 = 660000 ms.
                ts.scheduleRestartForSwitchOver(boardName, 1000 * mmBoardDelay + maxSwitchoverTimeMins * 60 * 1000);
            } catch (TSMException e) {
                throw new RuntimeInfException("Failed to schedule board restart", e);
            }
        }
    }


    // Validation and board restart scheduling come before the manager is called, so a bad delay or
    // a board scheduling failure leaves no switchover scheduled. A negative farm id is turned into
    // null, meaning no target farm.
    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.ACTION)
    public String scheduleSwitchover(int seconds, int maxSwitchoverTimeMins, String boardName, Long targetFarmId) throws RuntimeInfException {
        log.info("ENTRY scheduleSwitchover(): seconds = " + seconds
                + ", maxSwitchoverTimeMins = " + maxSwitchoverTimeMins
                + ", boardName = " + boardName
                + ", maintenanceFarmId = " + targetFarmId);
        validateScheduleParams(seconds);
        if (targetFarmId != null && targetFarmId < 0) {
            targetFarmId = null;
        }
        scheduleBoardRestart(maxSwitchoverTimeMins, boardName);
        manager.scheduleSwitchover(seconds, maxSwitchoverTimeMins, targetFarmId);
        return "scheduled";
    }

    // Makes the same manager call as cancelSwitchover; only the returned text differs.
    @MBeanOperation(impactType = MBeanOperation.ImpactType.ACTION)
    public String cancelSwitchoverSchedule() throws RuntimeInfException {
        log.info("ENTRY cancelSwitchoverSchedule()");
        manager.cancelSwitchover();
        return "cancel requested";
    }

    /**
     * Use method on maintenance host to check which calls on primary
     * blocks switchover.
     */
    @MBeanOperation
    public String showBusyResources() {
        return manager.getPendingResources();
    }

    @MBeanAttribute
    public String getScheduleTime() {
        // A zero time from the manager is shown as NA.
        int res = manager.getTimeToNextEvent();
        if (res == 0) {
            return "NA";
        }
        return Long.toString(res);
    }

    @MBeanOperation(impactType = MBeanOperation.ImpactType.ACTION)
    public String startSwitchover() throws RuntimeInfException {
        // Only the primary can start a switchover. Its setup is checked first, and any problem is
        // thrown as IllegalStateException with the cause attached.
        if (manager.isPrimaryState()) {
            try {
                MaintenanceUtils.checkThisHost();
            } catch (Exception e) {
                log.warn("Can't start switchover", e);
                throw new IllegalStateException("Can't start switchover.", e);
            }
            manager.startSwitchover();
            return "Switchover requested";
        } else {
            throw new IllegalStateException("Can't start switchover from maintenance host.");
        }
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.ACTION)
    public String forceSwitchoverComplete() {
        manager.completeSwitchover();
        return "Complete requested.";
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.ACTION)
    public void cancelSwitchover() {
        manager.cancelSwitchover();
    }

    @MBeanAttribute
    public String getRole() {
        return manager.isPrimaryState() ? "PRIMARY" : "MAINTENANCE";
    }

    @MBeanAttribute
    public Boolean isSwitchable() {
        return MaintenanceUtils.isCurrentHostMaintenable();
    }

    @MBeanAttribute
    public String getMaintenanceStateString() {
        return manager.toString();
    }

    @MBeanAttribute
    public String getPeerLocator() {
        // An empty locator is shown as NA.
        String result = manager.getPeerLocator();
        return (result.length() == 0) ? "NA" : result;
    }

    // Stops the manager and shuts down the DB executor. Provider updates already queued still run,
    // because shutdown does not cancel them, but new ones are refused until initializeService
    // replaces the executor.
    @PreDestroy
    private void destroyService() {
        manager.stop();
        dbExecutor.shutdown();
    }

    // Chooses this host's role from its maintenance group. If a group exists and its primary core
    // host is another host, this host gets a maintenance-side manager aimed at that primary and
    // subscribes to discovery. With no group, or as the group's primary, it gets a primary-side
    // manager. The listeners are attached after either choice. It can run again after
    // destroyService, as the port setters do.
    @PostConstruct
    protected void initializeService() throws Exception {
        // Recreates the executor after destroyService, so a re-initialization through a port
        // setter keeps a working executor.
        if (dbExecutor.isShutdown()) {
            dbExecutor = Executors.newSingleThreadExecutor(
                F9ThreadFactoryFactory.newThreadFactory("Switchover DB updater"));
        }
        String thisHostName = context.getThisDomainHost(false).getHostName();
        Long thisHostId = context.getThisDomainHost(false).getId();
        MaintenanceGroupLocal mgroup = null;
        try {
            // A not-found group leaves mgroup null, which is handled below as maintenance not
            // configured.
            mgroup = context.getMaintenanceGroupHome(false).findByCoreHost(thisHostId);
        } catch (FinderException e) {
            //can be normal when maintenance not configured.
        }

        remoteCallsManager = context.createRemoteCallsManager();

        if (mgroup != null && !mgroup.getPrimaryCoreHost().getId().equals(thisHostId)) {
            log.info("MM configured. MAINTENANCE. Primary host: {}", mgroup.getPrimaryCoreHost().getHostName());
            manager = context.getMaintenanceInstance(thisHostName, serverPort,mgroup.getPrimaryCoreHost().getHostName(),
                    peerServerPort, remoteCallsManager);
            subscribeToHostStatus();
        } else {
            if (mgroup == null) {
                log.info("MM not configured.");
            } else {
                log.info("MM configured. PRIMARY. Maintenance host: {}", mgroup.getMaintenanceCoreHost().getHostName());
            }
            manager = context.getPrimaryInstance(thisHostName, serverPort, remoteCallsManager);
            //maintenance is not up yet
        }
        manager.addPrioritySwitchoverListener(listener);
        manager.addResourceListener(resourceListener, ResourceType.DOMAIN);
    }

    /**
     * Subscribe for notifications about host <--> domain host link.
     *
     * @throws HostDiscoveryException
     * @throws NamingException
     */
    private void subscribeToHostStatus() throws
            HostDiscoveryException, NamingException {
        //subscribe for peer host
        discoveryPeerInitReceived.set(false);
        // The peer flag is reset first, so notifyHostDown treats the first peer down event after
        // subscribing as fake. Both the peer and this host are subscribed, because notifyHostUp
        // needs an up event for each.
        discoveryService.subscribeCS(getMaintenancePairHost(), this);
        discoveryService.subscribeCS(PropUtil.getThisHostName(), this);
    }

    private void unsubscribeFromHostStatus() {
    }

    private static String getMaintenancePairHost() {
        // The peer core host is looked up again on each call.
        return MaintenanceUtils.getPeerCoreHost().getHostName();
    }

    // Only notifyHostUp writes these two flags, and always to true.
    private volatile boolean selfUp = false;
    private volatile boolean peerUp = false;
    private final AtomicBoolean discoverySelfInitReceived = new AtomicBoolean(false);
    // False until a peer event arrives or the first peer down is seen; subscribeToHostStatus
    // resets it to false.
    private final AtomicBoolean discoveryPeerInitReceived = new AtomicBoolean(false);

    // A down event for this host is always ignored, and because of && the flag is then left
    // unchanged. For the peer, getAndSet(true) returns the previous value: the first down before
    // any peer up only sets the flag and is logged as fake, and later downs reach processPeerDown.
    @Override
    public void notifyHostDown(String hostname, long type) {
        //ignore down events of this host and peer down events before the first peer notification
        if(!hostname.equals(EJBUtils.getThisHostEx(false).getName()) && discoveryPeerInitReceived.getAndSet(true)){
            log.info("Peer host down:" + hostname);
            manager.processPeerDown();
        }else{
            log.info("Fake down.");
        }
    }

    @Override
    public void notifyHostUp(String hostname, long type) {
        log.info("Host up:" + hostname);
        // Any host name other than this host's is treated as the peer.
        if(!hostname.equals(EJBUtils.getThisHostEx(false).getName())){
            discoveryPeerInitReceived.set(true);
            peerUp = true;
        }else{
            discoverySelfInitReceived.set(true);
            selfUp = true;
        }
        // On the maintenance side, once both hosts are up the manager starts a maintenance-mode
        // migration; any later up event while both flags stay true calls start again.
        if(peerUp && selfUp && !manager.isPrimaryState())
        {
            manager.start(DomainMigrationMsg.MigrationType.MM_MIGRATION);
        }
    }

    // ------- end of HostDiscoveryListener implementation ---------------------
    @MBeanOperation
    public String getTSHostName() {
        return getTSHost().getName();
    }

    public static HostLocal getTSHost() {
        // Static, and reads the configuration shared by all instances.
        return systemConfiguration.getTSHost();
    }

    /**
     * Returns debug internals of the switchover manager.
     */
    @MBeanOperation
    public String showDebugInternals() {
        return manager.showDebugInternals();
    }

    @MBeanOperation
    public void reup() {
        manager.reup();
    }

    @MBeanAttribute
    public String getVersion() {
        return manager.getVersion();
    }

    @MBeanAttribute
    public String getPeerVersion() {
        return manager.getPeerVersion();
    }

    // Creates a maintenance group that pairs this domain host with the named host, waits for
    // replication and resyncs discovery. Creation problems come back one per line; any other error
    // is logged and its message is returned instead of thrown.
    @MBeanOperation
    public String addMaintenanceHost(String maintenanceHost) {
        try {
            DomainHostLocal peer = LocalHomes.getDomainHostHome(true).findByHostName(maintenanceHost);
            MaintenanceGroupLocal group = LocalHomes.getMaintenanceGroupHome(true)
                    .create(EJBUtils.getThisDomainHost(true), peer, null, null);
            ReplicationUtils.waitMainDBRWToROReplication();
            discoveryService.sync();
            return "Done. MGroupID=" + group.getId() + ".";
        } catch (MaintenanceGroupCreateException e) {
            StringBuilder sb = new StringBuilder();
            for (String error : e.getCause().getProblems()) {
                sb.append(error).append("\n");
            }
            return sb.toString();
        } catch (Exception e) {
            log.info("oops", e);
            return e.getMessage();
        }
    }

    /**
     * Use to check agents that blocks switchover completion.
     * This may be normal when ForcedOpening agents there.
     */
    @MBeanOperation
    public String showBusyAgents() {
        StringBuilder sb = new StringBuilder();
        // One pending agent description per line; the result is empty when none are pending.
        for (String desc : manager.getPendingResources(ResourceType.AGENT)) {
            sb.append(desc).append("\n");
        }
        return sb.toString();
    }

    // Calls the peer host's instance of this MBean for its status; any failure is logged and
    // rethrown as RuntimeInfException.
    private MaintenanceStatus getPeerStatus() {
        try {
            MaintenanceSwitchoverServiceMBean mbean =
                    MBeanUtils.getInterface(
                            manager.getPeerHost(), OBJECT_NAME, MaintenanceSwitchoverServiceMBean.class);
            return mbean.getPeerMaintenanceStatus();
        } catch (Exception e) {
            log.warn("problems", e);
            throw new RuntimeInfException("can't get status", e);
        }
    }

    private MaintenanceStatus getMaintenanceStatusImpl() {
        MaintenanceStateInfo stateInfo = manager.getStateInfo(true); //redirect to primary
        StringBuilder message = new StringBuilder("");
        // Each message is followed by one space, so a non-empty result ends with a trailing space.
        for (String msg : stateInfo.getMessages()) {
            message.append(msg).append(" ");
        }
        MaintenanceStatus result = new MaintenanceStatus(stateInfo.getStage(),
                stateInfo.getRemainingAgents(), stateInfo.getSecToNextEvent(),
                stateInfo.isMaxSwitchoverTimerStarted(),
                message.toString());
        try {
            // The call count is set only when the domain host service answers; otherwise the count
            // stays at whatever MaintenanceStatus holds by default.
            result.setRemainingCallsNumber(context.getDomainHostService().getNumCalls());
        } catch (Exception e) {
            log.warn("Domain Host Service is not available yet");
        }
        return result;
    }

    @Override
    @MBeanOperation
    public MaintenanceStatus getMaintenanceStatus() {
        // On the maintenance host the status comes from the primary through
        // getPeerMaintenanceStatus; the primary builds it locally.
        if (!manager.isPrimaryState()) {
            return getPeerStatus();
        } else {
            return getMaintenanceStatusImpl();
        }
    }

    @MBeanOperation
    public RemoteCallsManager getRemoteCallsManager() {
        return remoteCallsManager;
    }

    @Override
    @MBeanOperation
    public MaintenanceStatus getPeerMaintenanceStatus() throws Exception {
        try {
            // A non-primary answers with an error instead of forwarding the request again.
            if (manager.isPrimaryState()) {
                return getMaintenanceStatusImpl();
            } else {
                throw new RuntimeInfException("Not primary");
            }
        } catch (Exception e) {
            log.error("getPeerMaintenanceStatus has failed", e);
            throw e;
        }
    }

    @MBeanOperation
    public String checkSetup() {
        // Setup problems come back one per line after a header; any other InfException is reported
        // by its message.
        try {
            MaintenanceUtils.checkThisHost();
            return "OK";
        } catch (MaintenanceGroupException e) {
            StringBuilder sb = new StringBuilder("Problems:\n");
            for (String problem : e.getProblems()) {
                sb.append(problem).append("\n");
            }
            return sb.toString();
        } catch (InfException e) {
            return "Internal error: " + e.getMessage();
        }
    }

    //---------- properties ----------------------//

    @MBeanAttribute
    public int getServerPort() {
        return serverPort;
    }

    @MBeanAttribute
    public void setServerPort(int port) throws Exception {
        // Changing the port fully restarts the service: the manager is stopped and rebuilt with
        // the new value, and the listeners are attached again.
        serverPort = port;
        destroyService();
        initializeService();
    }

    @MBeanAttribute
    public int getPeerPort() {
        return peerServerPort;
    }

    @MBeanAttribute
    public void setPeerPort(int port) throws Exception {
        // The peer port reaches the new manager only when this host is the maintenance side; on
        // the primary the restart still happens but the value is not used.
        peerServerPort = port;
        destroyService();
        initializeService();
    }

}
