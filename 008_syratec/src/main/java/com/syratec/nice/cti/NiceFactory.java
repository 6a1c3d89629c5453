/*
 * Builds a ready-to-use CTI harness from a caller's session factory and settings. It creates a
 * one-thread scheduled executor that the link, the session wrapper and the statistic window share,
 * plus a separate single-thread executor for the notifier. The caller's sessions are wrapped to
 * run through the link executor. An aggregating link is built over the CALL_STATE and AGENT_STATUS
 * packages, with reconnect timing read from system properties. The notifier is then bound to that
 * link as its event consumer, and a sliding-window statistic collector is attached. All the pieces
 * are handed back together in one CtiHarness.
 */
package com.syratec.nice.cti;

import com.syratec.cc.crm.CCCrmManager;
import com.syratec.cc.spi.CCObjectsCacheManager;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.nice.NiceException;
import com.syratec.nice.NiceLicenseManager;
import com.syratec.nice.cti.impl.AgentStatusNotifier;
import com.syratec.nice.cti.impl.AggregatingLink;
import com.syratec.nice.cti.impl.CtiConnectionStrategyFactory;
import com.syratec.nice.cti.impl.CtiLink;
import com.syratec.nice.cti.impl.CtiLinkFactory;
import com.syratec.nice.cti.impl.CtiNotifierFactoryImpl;
import com.syratec.nice.cti.impl.CtiNotifierImpl;
import com.syratec.nice.cti.impl.CtiPermissionCheckerImpl;
import com.syratec.nice.cti.impl.CtiStatisticCollector;
import com.syratec.nice.cti.impl.PrimitiveCtiConnectionStrategyFactory;
import com.syratec.nice.cti.impl.SerializingSessionFactory;
import com.syratec.nice.cti.impl.SingleSessionLinkFactory;
import com.syratec.nice.cti.impl.SlidingWindowCtiStatisticCollector;
import com.syratec.nice.imm.ImmPackage;

import java.util.EnumSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NiceFactory {

    // constants
    private static final long DEFAULT_INITIAL_TIMEOUT_SEC    = 0L;
    /**
     * Fallbacks used by Long.getLong when the matching system property is absent or cannot be
     * parsed as a long.
     */
    private static final long DEFAULT_FAIL_COST_SEC          = 30L;
    private static final long DEFAULT_CHECKED_ATTEMPTS       = 10L;
    private static final long DEFAULT_CTI_STATISTIC_WINDOW_SEC    = 300L;
    /**
     * System property names, read on each createCtiHarness call; for example
     * -Dfive9.nice.connection.fail.cost.sec=60 replaces the 30 second default.
     */
    private static final String FIVE9_NICE_CONNECTION_INITIAL_TIMEOUT_SEC = "five9.nice.connection.initial.timeout.sec";
    private static final String FIVE9_NICE_CONNECTION_FAIL_COST_SEC       = "five9.nice.connection.fail.cost.sec";
    private static final String FIVE9_NICE_CONNECTION_CHECKED_ATTEMPTS    = "five9.nice.connection.checked.attempts";
    private static final String FIVE9_NICE_CTI_STATISTIC_WINDOW_SEC    =  "five9.nice.cti.statistic.window.sec";

    /**
     * Each call creates its own executors, link, notifier and collector, so two calls give two
     * independent harnesses. The tag names both the loggers and the per-package links.
     */
    public static CtiHarness createCtiHarness( NiceLicenseManager niceLicenseManager,
                                               CtiSessionFactory sessionFactory,
                                               String tag, String niceCtiHost,
                                               boolean niceLinkViaSipProxy,
                                               F9ThreadFactory parentThreadFactory,
                                               CCCrmManager crmManager,
                                               CCObjectsCacheManager objectstCache) throws NiceException {
        // Both executors share this thread factory, so link, statistic and notifier threads are
        // all created under the "com.syratec.nice" factory.
        F9ThreadFactory threadFactory = parentThreadFactory.newThreadFactory("com.syratec.nice");
        // With a core size of one, link tasks, serialized session work and statistic window tasks
        // all run one at a time on the same thread.
        ScheduledExecutorService linkExecutor
                = Executors.newScheduledThreadPool(1, threadFactory);
        // Notifier work gets its own single thread, apart from the link thread.
        ExecutorService notifierExecutor
                = Executors.newSingleThreadExecutor(threadFactory);

        CtiLinkFactory effectiveLinkFactory = new SingleSessionLinkFactory();
        // Wraps the caller's factory so its sessions are driven through the shared link executor.
        CtiSessionFactory effectiveSessionFactory = new SerializingSessionFactory(linkExecutor, sessionFactory);
        // The logger name carries the tag: tag "east" gives
        // "com.syratec.nice.cti.impl.CtiLink.east". AggregatingLink then appends each package name
        // to this for its per-package loggers.
        Logger ctiLinkLogger = LoggerFactory.getLogger(CtiLink.class.getName() + "." + tag);
        // All three values are read at call time, so a property changed later only affects
        // harnesses created afterwards.
        long initialTimeoutSec = Long.getLong(FIVE9_NICE_CONNECTION_INITIAL_TIMEOUT_SEC, DEFAULT_INITIAL_TIMEOUT_SEC);
        long failCostSec       = Long.getLong(FIVE9_NICE_CONNECTION_FAIL_COST_SEC, DEFAULT_FAIL_COST_SEC);
        long checkedAttempts   = Long.getLong(FIVE9_NICE_CONNECTION_CHECKED_ATTEMPTS, DEFAULT_CHECKED_ATTEMPTS);
        // One strategy factory is shared, and AggregatingLink asks it for a separate strategy for
        // each package link.
        CtiConnectionStrategyFactory connectionStrategyFactory
                = new PrimitiveCtiConnectionStrategyFactory(initialTimeoutSec, failCostSec, checkedAttempts,
                                                            ctiLinkLogger );
        // Two packages give two dedicated links inside the aggregate, one for CALL_STATE and one
        // for AGENT_STATUS.
        CtiLink ctiLink
                = new AggregatingLink(
                        EnumSet.of(ImmPackage.CALL_STATE, ImmPackage.AGENT_STATUS),
                        effectiveLinkFactory,
                        connectionStrategyFactory,
                        effectiveSessionFactory,
                        tag, niceCtiHost,
                        niceLinkViaSipProxy,
                        linkExecutor,
                        ctiLinkLogger);

        Logger ctiNotifierLogger = LoggerFactory.getLogger(CtiNotifier.class.getName() + "." + tag);
        CtiNotifierImpl ctiNotifier = new CtiNotifierImpl(ctiLink, notifierExecutor, crmManager,
                                                          ctiNotifierLogger);
        CtiPermissionChecker permissionChecker
                = new CtiPermissionCheckerImpl(objectstCache);
        AgentStatusNotifier agentStatusNotifier = new AgentStatusNotifier(ctiNotifier);
        // Done after the notifier exists; the aggregate forwards the binding to each of its
        // package links.
        ctiLink.bind(ctiNotifier); // event consumer

        // Window length in seconds, 300 unless the property overrides it.
        final long timeWindow = Long.getLong( FIVE9_NICE_CTI_STATISTIC_WINDOW_SEC, DEFAULT_CTI_STATISTIC_WINDOW_SEC);
        CtiStatisticCollector ctiStatistic = new SlidingWindowCtiStatisticCollector(timeWindow, linkExecutor);
        // Binds the collector to each package link individually, not to the aggregate.
        ctiLink.setStatisticCollector(ctiStatistic);
        CtiNotifierFactory ctiNotifierFactory = new CtiNotifierFactoryImpl(ctiNotifier, permissionChecker,
                                                                           niceLicenseManager);

        return new CtiHarness(ctiLink, ctiNotifier, ctiNotifierFactory,
                              agentStatusNotifier, permissionChecker, ctiStatistic);
    }

    /**
     * Not instantiable; the class only offers the static factory method.
     */
    private NiceFactory() {
    }
}
