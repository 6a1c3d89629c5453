/*
 * Presents several single-package CTI links as one link. The constructor builds one dedicated link
 * per supported package, each with its own connection strategy, tag and logger, and stores them in
 * an immutable map. Lifecycle calls, listener binding and statistic binding are fanned out to
 * every dedicated link. Notify routes each message to the link that owns its package. Connection
 * state is folded into one value. A lock serializes state queries, lifecycle calls and toString.
 */
package com.syratec.nice.cti.impl;

import com.syratec.nice.cti.CtiConnectionState;
import com.syratec.nice.cti.CtiSessionFactory;
import com.syratec.nice.imm.ImmPackage;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Composite link that delegates to one dedicated link per supported package.
 */
public final class AggregatingLink implements CtiLink {

    @Override
    public void bind( final CtiSubscriptionListener ctiSubscriptionListener ) throws IllegalStateException {
        // Checked before the loop, so a null listener leaves every link unbound.
        Preconditions.checkNotNull(ctiSubscriptionListener);
        for (CtiLink packageDedicatedLink : packageDedicatedLinks.values()) {
            packageDedicatedLink.bind(ctiSubscriptionListener);
        }
    }

    @Override
    public CtiConnectionState getState() {
        lock.lock();
        try {
            Iterator<CtiLink> it = packageDedicatedLinks.values().iterator();
            // The constructor rejects an empty package set, so the first next() always has an
            // element.
            CtiConnectionState aggregatedState = it.next().getState();
            while (it.hasNext()) {
                CtiConnectionState dedicatedLinkState = it.next().getState();
                // Because && binds tighter than ||, this reads as: later link CONNECTING, or IDLE
                // against CONNECTED, or CONNECTED against IDLE.
                if (dedicatedLinkState == CtiConnectionState.CONNECTING
                        || dedicatedLinkState == CtiConnectionState.IDLE && aggregatedState == CtiConnectionState.CONNECTED
                        || dedicatedLinkState == CtiConnectionState.CONNECTED && aggregatedState == CtiConnectionState.IDLE) {
                    aggregatedState = CtiConnectionState.CONNECTING;
                }
            }
            return aggregatedState;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void establish() throws IllegalStateException {
        lock.lock();
        try {
            // Links are visited in enum order, because the map keeps insertion order. An exception
            // from one link stops the loop, so the links after it are not reached.
            for (CtiLink packageDedicatedLink : packageDedicatedLinks.values()) {
                packageDedicatedLink.establish();
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void terminate() throws IllegalStateException {
        lock.lock();
        try {
            for (CtiLink packageDedicatedLink : packageDedicatedLinks.values()) {
                packageDedicatedLink.terminate();
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void shutdown() {
        lock.lock();
        try {
            for (CtiLink packageDedicatedLink : packageDedicatedLinks.values()) {
                packageDedicatedLink.shutdown();
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void notify( final String message, final ImmPackage immPackage, long affinity ) {
        Preconditions.checkNotNull(message);
        Preconditions.checkArgument(packageDedicatedLinks.keySet().contains(immPackage));
        packageDedicatedLinks.get(immPackage).notify(message, immPackage, affinity);
    }

    @Override
    public EnumSet<ImmPackage> getSupportedPackages() {
        // Returns a copy, so callers cannot change the set held here.
        return EnumSet.copyOf(supportedImmPackages);
    }

    /**
     * Rejects an empty package set before building anything. The caller's set is stored as given,
     * while the link map is fixed at construction.
     */
    public AggregatingLink( final EnumSet<ImmPackage> supportedImmPackages,
                            final CtiLinkFactory linkFactory,
                            CtiConnectionStrategyFactory connectionStrategyFactory,
                            final CtiSessionFactory sessionFactory,
                            final String tag,
                            final String niceCtiHost,
                            final boolean niceLinkViaSipProxy,
                            final ScheduledExecutorService scheduler,
                            final Logger parentLogger ) {
        Preconditions.checkArgument(!supportedImmPackages.isEmpty(), "At least one package should be supported");
        Preconditions.checkNotNull(linkFactory);
        Preconditions.checkNotNull(sessionFactory);
        Preconditions.checkNotNull(tag);
        Preconditions.checkNotNull(niceCtiHost);
        Preconditions.checkNotNull(scheduler);
        this.supportedImmPackages = supportedImmPackages;
        this.lock = new ReentrantLock();
        ImmutableMap.Builder<ImmPackage, CtiLink> mapBuilder = ImmutableMap.builder();
        for (ImmPackage immPackage : supportedImmPackages) {
            Logger packageDedicatedLogger
                    = LoggerFactory.getLogger(parentLogger.getName() + '.' + immPackage);
            // Each link gets a one-package set, a fresh strategy from the factory, a tag such as
            // "east.CALL_STATE" and a logger named after its package.
            CtiLink packageDedicatedLink
                    = linkFactory.create(EnumSet.of(immPackage), sessionFactory,
                                         connectionStrategyFactory.getCtiConnectionStrategy(),
                                         tag+"."+immPackage.name(), niceCtiHost,
                                         niceLinkViaSipProxy, scheduler,
                                         packageDedicatedLogger);
            mapBuilder.put(immPackage, packageDedicatedLink);
        }
        packageDedicatedLinks = mapBuilder.build();
    }

    @Override
    public void bind( final CtiConnectionStateListener ctiConnectionStateListener ) {
        Preconditions.checkNotNull(ctiConnectionStateListener);
        for (CtiLink link : packageDedicatedLinks.values()) {
            link.bind(ctiConnectionStateListener);
        }
    }

    @Override
    public void setStatisticCollector(final CtiStatisticCollector ctiStatisticCollector) {
        Preconditions.checkNotNull(ctiStatisticCollector);
        for (CtiLink link : packageDedicatedLinks.values()) {
            ctiStatisticCollector.bind(link);
        }
    }

    @Override
    public String toString() {
        // getState takes the same lock again; this works because ReentrantLock allows the holding
        // thread to re-enter.
        lock.lock();
        try {
            StringBuilder builder
                    = new StringBuilder(getClass().getSimpleName())
                    .append('(')
                    .append("state=").append(getState());
            for (Map.Entry<ImmPackage, CtiLink> packageDedicatedEntry : packageDedicatedLinks.entrySet()) {
                builder.append(", ").append(packageDedicatedEntry.getKey()).append('=')
                        .append(packageDedicatedEntry.getValue());
            }
            return builder.append(')').toString();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Guards getState, establish, terminate, shutdown and toString. Bind, notify and
     * setStatisticCollector run without it and only read the immutable map.
     */
    private final Lock lock;
    private final ImmutableMap<ImmPackage, CtiLink> packageDedicatedLinks;
    private final EnumSet<ImmPackage> supportedImmPackages;

}
