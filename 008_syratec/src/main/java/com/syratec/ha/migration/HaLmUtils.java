/*
 * Gives the migration code one place to reach platform services: remote HA manager and domain host
 * MBeans, the local HA status bean, file replication sessions, transactions, clocks, sleeping and
 * thread pools. Most calls go through wrapException, which logs any exception and returns null, so
 * callers see null, 0 or true instead of a thrown error. updateDB runs the local database update
 * for a request, waits for replication to the read-only database, then passes the produced events
 * on for notification.
 */
package com.syratec.ha.migration;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.db.replication2.ReplicationUtils;
import com.syratec.filerepl.FileUpdatesRegistry;
import com.syratec.freedom.FreedomMetadataPublisher;
import com.syratec.ha.HaContext;
import com.syratec.ha.HaManagerService;
import com.syratec.ha.HaManagerServiceMBean;
import com.syratec.ha.LocalMigrationDBUpdater;
import com.syratec.ha.LocalMigrationDBUpdaterUtils;
import com.syratec.ha.batchprocessing.HaDomainState;
import com.syratec.ha.batchprocessing.logger.BatchLoggerService;
import com.syratec.ha.interfaces.HAStatusLocal;
import com.syratec.inf.ConfigUpdateUtils;
import com.syratec.inf.HostRole;
import com.syratec.inf.domain.DomainHostServiceMBean;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.jmx.MBeanUtils;
import com.syratec.service.VccServiceUtils;
import com.syratec.util.Pair;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HaLmUtils {
    final HaManagerService srv;
    final HaContext haContext;
    private final ServiceUtil serviceUtil;
    private final HaLmRequestFactory requestFactory;
    private final TransactionUtils transUtils;
    private static final Logger LOG = LoggerFactory.getLogger(HaLmUtils.class);
    /**
     * Read once in the constructor; null when the lookup threw.
     */
    private final Long thisDomainHostId;
    /**
     * Called on each updateDB, so with the default constructor every update gets a new
     * LocalMigrationDBUpdater.
     */
    private final Supplier<LocalMigrationDBUpdater> updaterSupl;
    private final Supplier<LocalMigrationDBUpdaterUtils> updaterUtilsSupl;

    public boolean updateDB(HaLmRequest request) {
        Boolean resultObject = wrapException(() -> {
            try {
                // The updater returns the events it produced, grouped by RabbitMQ cluster, for
                // notification once replication has been waited for.
                List<Pair<FreedomMetadataPublisher.RabbitMQCluster, Collection<FreedomMetadataPublisher.Event>>> eventsList =
                    updaterSupl.get().setUtils(updaterUtilsSupl.get().setRequest(request)).updateDB();

                // The wait result is only logged; it does not change what updateDB returns.
                boolean result = invokeStatic(Boolean.class, () -> ReplicationUtils.waitMainDBRWToROReplicationNoException(
                        getTimeout()));

                LOG.info("waiting DBRW -> DBRO replication finished result is " + result);
                // A failing notification is logged inside its own wrapper so that it cannot turn
                // the result into false.
                wrapException(() -> {
                    serviceUtil.getHaManagerServiceThis().getFreedomHandler().notifyFreedom(eventsList);
                    return null;
                });
            } catch (RuntimeException e) {
                LOG.error("", e);
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        });
        // Null means a checked exception escaped the inner block, for example from invokeStatic;
        // wrapException logs it and the method still reports true.
        return resultObject == null ? true : resultObject;
    }

    protected static int getTimeout() {
        // The configured value is in milliseconds; the default is 150 seconds, which is 150000 ms.
        return LocalHomes.getVccConfigHome(false).getIntValue("com.syratec.ha.migration.replication.timeout", (int) TimeUnit.SECONDS.toMillis(150L));
    }

    public HaLmUtils(HaManagerService srv, HaContext haContext) {
        this(srv, haContext, ServiceUtil.get(), new HaLmRequestFactoryImpl(), TransactionUtils.get(),
                () -> new LocalMigrationDBUpdater(), () -> LocalMigrationDBUpdaterUtils.get());
    }

    public HaLmUtils(HaManagerService srv, HaContext haContext, ServiceUtil serviceUtil,
                     HaLmRequestFactory requestFactory, TransactionUtils transUtils, Supplier<LocalMigrationDBUpdater> updaterSupl,
                     Supplier<LocalMigrationDBUpdaterUtils> updaterUtilsSupl) {
        this.srv = srv;
        this.haContext = haContext;
        // A failed lookup is logged and leaves the id null, which getThisDomainHostId reports as
        // 0.
        this.thisDomainHostId = wrapException(() -> (Long) EJBUtils.getThisDomainHost(false).getPrimaryKey());
        this.serviceUtil = serviceUtil;
        this.requestFactory = requestFactory;
        this.transUtils = transUtils;
        this.updaterSupl = updaterSupl;
        this.updaterUtilsSupl = updaterUtilsSupl;
    }


    public HaManagerService getHaManager() {
        return srv;
    }

    public HaManagerServiceMBean getHaManagerServiceMBeanOnHost(String hostName) {
        // Returns null, after logging, when the MBean proxy for the host cannot be obtained.
        return wrapException(() -> invokeStatic(HaManagerServiceMBean.class,
                                                () -> MBeanUtils.getInterface(hostName,
                                                                                                      "five9.ha:service=HaManager",
                                                                                                      HaManagerServiceMBean.class)));
    }

    public void syncDomainOnAllHosts(long domainId) {
        wrapException(() -> {
            ConfigUpdateUtils.syncDomainsConfig("", new long[]{domainId});
            return null;
        });
    }

    <T> T invokeStatic(Class<?> clazz, Callable<T> call) throws Exception {
        // Runs the call directly and lets its exception propagate to the caller.
        return call.call();
    }

    /**
     * Any exception, checked or not, is logged at info level and becomes a null result. A call
     * that returns null normally looks the same to the caller.
     */
    public static <T> T wrapException(Callable<T> call) {
        try {
            return call.call();
        } catch (Exception e) {
            LOG.info("", e);
            return null;
        }
    }

    /**
     * Same as the Callable form, for calls that return nothing.
     */
    public static void wrapException(RunExceptional call) {
        try {
            call.run();
        } catch (Exception e) {
            LOG.info("wrapException", e);
        }
    }

    public HAStatusLocal getHaStatusLocal() {
        return wrapException(() -> LocalHomes.getHAStatusHome().create());
    }

    public void remoteLmEvent(String hostName, Long domainId, HaLmProcessor.Event event, Object obj) {
        // The MBean lookup swallows its own errors, so a failed lookup reaches this line as null;
        // errors from the remote call itself propagate.
        getHaManagerServiceMBeanOnHost(hostName).remoteLmEvent(domainId, event, obj);
    }

    public void remoteSatLmRequest(String hostName, Long domainId, HaLmProcessor.Event event, Object obj) {
        getHaManagerServiceMBeanOnHost(hostName).remoteSatLmRequest(domainId, event, obj);
    }

    public static interface RunExceptional {
        abstract void run() throws Exception;
    }

    public ExecutorService newFixedThreadPool(int nThreads) {
        // Creates a new pool on each call; the caller owns it and must shut it down.
        return Executors.newFixedThreadPool(nThreads);
    }

    FileUpdatesRegistryCache getFupReg(long domainId) {
        // Only CORE hosts get a replication cache; other roles, and any failure while opening the
        // session, give null.
        if(haContext.getThisHostRoles().contains(HostRole.CORE)) {
            return wrapException(() -> {
                FileUpdatesRegistry fupReg =
                    serviceUtil.getFileReplicationServiceThis().getReplicationSession(
                                haContext.domainHome.findById(domainId));
                return new FileUpdatesRegistryCache(domainId, fupReg, new TaskFactory(haContext.getThreadFactory()));
            });
        } else {
            return null;
        }
    }

    public HaLmRequestFactory getRequestFactory() {
        return requestFactory;
    }

    public Transaction getTransaction() {
        // The caller must close the returned transaction.
        return transUtils.beginJoinableTransactionThis();
    }

    public int getNumCalls(String hostName, Long domainId) {
        // Falls back to 0 when the MBean lookup or getNumCalls fails, since wrapException then
        // yields null.
        return Optional.ofNullable(wrapException(() ->
                invokeStatic(DomainHostServiceMBean.class,
                        () -> 
                                MBeanUtils.getInterface(
                                        hostName,
                                        "five9.inf:service=DomainHost",
                                        DomainHostServiceMBean.class))
                        .getNumCalls(domainId)
        )).orElse(0);
    }

    public Long getThisDomainHostId() {
        return thisDomainHostId != null ? thisDomainHostId.longValue() : 0L;
    }

    public Map<Long, HaDomainState> getDomainStates(String hostName, Collection<Long> domainIds) {
        return getHaManagerServiceMBeanOnHost(hostName).getHaDomainStates(domainIds);
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public BatchLoggerService getBatchLoggerService() {
        return (BatchLoggerService) VccServiceUtils.getService("BatchLoggerService");
    }

    public HaContext getHaContext() {
        return haContext;
    }

    public static JSONObject getIdleMigrationState(long domainId) {
        // Holds the unit id and the IDLE state; null if building the JSON throws.
        return wrapException(() -> new JSONObject()
                .put(DomainMigrationMsg.Attributes.UNIT_ID.name(), domainId)
                .put(DomainMigrationMsg.Attributes.STATE.name(), DomainMigrationMsg.MigrationState.IDLE));
    }

    public JSONObject getIdleMigrationStateThis(long domainId) {
        return getIdleMigrationState(domainId);
    }

    public void sleep(long millis) {
        // An interrupt ends the sleep early; the InterruptedException is logged and not rethrown.
        wrapException(() -> Thread.sleep(millis));
    }

}
