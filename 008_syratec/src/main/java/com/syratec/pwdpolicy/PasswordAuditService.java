/*
 * Audits queued passwords in the background: entries on a queue shared through
 * PasswordAuditQueueHolder are taken by one scheduled thread, checked against the domain's
 * password blacklist and stamped on the user, and blacklisted ones also get a forced expiration.
 * start, run after construction, sizes the queue from configuration and schedules checkQueue; stop
 * shuts the thread down and clears the queue from the holder. Check period, expiration gap and
 * queue capacity come from VccConfig through a small cache, so changes apply without a restart.
 */
package com.syratec.pwdpolicy;

import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.DomainPasswordBlacklist;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.inf.interfaces.UserLocalHome;
import com.syratec.inf.interfaces.VccConfig;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.util.CustomerLocalHomes;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.ObjectNotFoundException;
import javax.inject.Inject;

import org.jboss.logging.Logger;

public class PasswordAuditService {

    public static final String SERVICE_NAME = "PasswordAudit";
    public static final String OBJECT_NAME = "five9.pwdpolicy:service=PasswordAuditService";

    private static final String VCC_CONFIG_ROOT = PasswordAuditService.class.getName();
    private static final Long PARAMS_DURATION_MINS = 5L;
    private static final Integer DEFAULT_CHECK_PERIOD_SECS = 10;
    private static final Integer DEFAULT_FORCED_EXPIRATION_GAP_DAYS = 5; // in days
    private static final Integer DEFAULT_QUEUE_CAPACITY = 360;
    /**
     * The first check runs 60 seconds after start.
     */
    private static long INITIAL_DELAY = TimeUnit.MINUTES.toSeconds(1);
    static final String  CHECK_PERIOD_SECS_PARAM = "checkPeriodSecs";
    static final String FORCED_EXPIRATION_GAP_PARAM = "focedExpirationGapDays";
    static final String QUEUE_CAPACITY_PARAM = "queueCapacity";

    /**
     * Defaults used when VccConfig has no value for a key; the map's size also bounds the cache to
     * one slot per parameter.
     */
    private static final Map<String, Integer> PARAMS_MAP = ImmutableMap.of(
        CHECK_PERIOD_SECS_PARAM, DEFAULT_CHECK_PERIOD_SECS,
        FORCED_EXPIRATION_GAP_PARAM, DEFAULT_FORCED_EXPIRATION_GAP_DAYS,
        QUEUE_CAPACITY_PARAM, DEFAULT_QUEUE_CAPACITY
    );
    // for dynamic changing of parameters without restart
    private static final VccConfig VCC_CONFIG = new VccConfig(VCC_CONFIG_ROOT, () -> LocalHomes.getVccConfigHome(false));

    private Supplier<Long> timer = System::currentTimeMillis;
    private final PasswordAuditQueueHolder queueHolder;
    private LoadingCache<String, Integer> paramCache;
    {
        // A value is reloaded from VccConfig at most every five minutes after it was written, so a
        // changed setting can take that long to apply unless start clears the cache first.
        paramCache = CacheBuilder.newBuilder()
            .maximumSize(PARAMS_MAP.size())
            .expireAfterWrite(PARAMS_DURATION_MINS, TimeUnit.MINUTES)
            .build(new CacheLoader<String, Integer>() {
                @Override
                public Integer load(String key) throws Exception {
                    return VCC_CONFIG.getIntProperty(key, PARAMS_MAP.get(key));
                }
            });
    }
    private Function<Long, UserLocalHome> userLocalHomeSupplier = CustomerLocalHomes::getUserHome;
    private BiFunction<Long, Long, DomainPasswordBlacklist> passwordBlacklistSupplier = (domainId, partitionId) ->
            new DomainPasswordBlacklist(
                LocalHomes.getBlacklistedPasswordHome(false),
                domainId,
                CustomerLocalHomes.getDomainBlacklistedPasswordHome(partitionId),
                () -> TransactionUtils.beginJoinableTransaction(partitionId)
        );

    /**
     * A single thread, which is what lets checkQueue peek at and remove entries without another
     * consumer competing.
     */
    private Supplier<ScheduledExecutorService> executorFactory = () -> Executors.newScheduledThreadPool(1,
            F9ThreadFactoryFactory.newThreadFactory(getClass().getSimpleName())
        );
    private ScheduledExecutorService scheduler;

    @Inject
    private Logger log;

    /**
     * Uses the process-wide static holder and reads the configured capacity, 360 by default, at
     * construction.
     */
    public PasswordAuditService() {
        queueHolder = PasswordAuditStaticQueueHolder.INSTANCE;
        setQueueSize(paramCache.getUnchecked(QUEUE_CAPACITY_PARAM));
    }

    @VisibleForTesting
    PasswordAuditService (PasswordAuditQueueHolder queueHolder, int capacity) {
        this.queueHolder = queueHolder;
        setQueueSize(capacity);
    }

    @MBeanOperation (description = "showQueue", impactType = MBeanOperation.ImpactType.INFO)
    public String showQueue() {
        String str = queueHolder.get() == null ? null : queueHolder.get().toString() ;
        log.infof("password audit queue: %s", str);
        return str;
    }

    @MBeanAttribute
    public int getRemainingQueueCapacity() {
        return queueHolder.get() == null ? -1 : queueHolder.get().remainingCapacity();
    }

    @MBeanAttribute
    public int getQueueSize() {
        return queueHolder.get() == null ? -1 : queueHolder.get().size();
    }

    /**
     * Replaces the queue with a new empty one of the given capacity; the previous queue returned
     * by getAndSet is ignored, so its pending entries are not carried over. The capacity must be
     * positive, or LinkedBlockingQueue throws IllegalArgumentException.
     */
    @MBeanOperation (description = "Set queue size", impactType = MBeanOperation.ImpactType.ACTION)
    public void setQueueSize(@MBeanParameter (name = "queueSize", description = "Queue size") Integer queueSize) {
        queueHolder.getAndSet(new LinkedBlockingQueue<>(queueSize));
    }

    @PostConstruct
    @MBeanOperation (description = "start", impactType = MBeanOperation.ImpactType.ACTION)
    public void start() {

        log.info("Starting PasswordAuditService");

        // Clearing the cache forces fresh values from VccConfig for this start.
        paramCache.invalidateAll();
        int newCapacity = paramCache.getUnchecked(QUEUE_CAPACITY_PARAM);
        BlockingQueue<PasswordAuditEntry> current = queueHolder.get();
        // Size plus remaining capacity equals the queue's capacity, so a 360-slot queue holding 10
        // entries (10 + 350) is kept; it is replaced, losing its entries, only when missing or
        // when the configured capacity differs.
        if (current == null || current.size() + current.remainingCapacity() != newCapacity) {
            setQueueSize(newCapacity);
        }

        // The period is read once here, so a changed checkPeriodSecs takes effect only on the next
        // start.
        scheduler = executorFactory.get();
        scheduler.scheduleAtFixedRate(
            this::checkQueue,
            INITIAL_DELAY,
            paramCache.getUnchecked(CHECK_PERIOD_SECS_PARAM),
            TimeUnit.SECONDS
        );
    }

    @PreDestroy
    @MBeanOperation (description = "stop", impactType = MBeanOperation.ImpactType.ACTION)
    public void stop() {
        log.info("Stopping PasswordAuditService");
        // Afterwards the holder has no queue, so the size and capacity attributes report -1.
        scheduler.shutdown();
        queueHolder.getAndSet(null);
    }

    /**
     * Handles one domain per run: the head entry's domain selects the user home and blacklist, and
     * every entry with that domain id is audited and removed while the rest wait. With entries
     * A(d1), B(d2), C(d1), one run audits A and C and a later run audits B.
     */
    void checkQueue() {
        log.info("checkQueue");

        BlockingQueue<PasswordAuditEntry> queue = queueHolder.get();

        PasswordAuditEntry item = queue.peek(); // in single thread we can peek and operate with it immediately
        if (item == null) {
            return;
        }
        long domainId = item.getDomainId();
        long partitionId = item.getPartitionId();
        UserLocalHome userLH = userLocalHomeSupplier.apply(partitionId);
        DomainPasswordBlacklist blacklist = passwordBlacklistSupplier.apply(domainId, partitionId);

        // Removing while iterating is allowed because LinkedBlockingQueue iterators are weakly
        // consistent. The entry is removed whether its audit succeeds or fails, so a missing user
        // or runtime error is logged once and not retried.
        queue.forEach((PasswordAuditEntry entry) -> {
            if (domainId == (entry.getDomainId())) {
                try {
                    UserLocal userLocal = userLH.findByPrimaryKey(entry.getUserId());
                    auditPassword(userLocal, blacklist.isBlacklisted(entry.getPassword()));
                } catch (ObjectNotFoundException e) {
                    log.infof(e,"Wrong userId: %s", entry.getUserId());
                } catch (RuntimeException e) {
                    log.errorf(e, "Failed to audit password for userId: %s", entry.getUserId());
                }
                queue.remove(entry);
            }
        });
    }

    /**
     * Both timestamps are written in one joinable transaction closed by try-with-resources; with
     * the default gap of 5 days, a blacklisted password expires at now + 432,000,000 ms.
     */
    private void auditPassword(UserLocal userLocal, boolean isBlacklisted) {

        log.debugf("auditPassword user: %s", userLocal.getName());

        long currentTime = timer.get();
        try (Transaction tx = TransactionUtils.getJoinableTransaction()) {
            userLocal.setPasswordValidationTimestamp(currentTime);
            if (isBlacklisted) {
                log.infof("Force password expiration for user: %s", userLocal.getName());
                userLocal.setForcedPasswordExpirationTimestamp(
                    currentTime + TimeUnit.DAYS.toMillis(paramCache.getUnchecked(FORCED_EXPIRATION_GAP_PARAM))
                );
            }
        }
    }
}
