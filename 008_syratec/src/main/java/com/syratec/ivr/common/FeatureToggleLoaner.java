/*
 * Lends objects through one EvictingLoaner whose object managers are built for the current value
 * of an enum toggle. Every loan rereads the toggle from the state supplier; if it matches the
 * recorded state the loan runs under a shared read lock, otherwise the write lock is taken, the
 * new state is recorded and the loaner is told its configuration changed. The loaner's factory
 * reads the recorded state, so managers it creates after a switch come from that state's supplier.
 * Instances come only from create, which requires a supplier for every enum constant; close shuts
 * the loaner down once.
 */
package com.syratec.ivr.common;

import com.syratec.cc.auth.EvictingLoaner;
import com.syratec.cc.campaign.interfaces.TaskScheduler;
import com.syratec.helper.CheckedFunction;
import com.syratec.ivr.modules.httpclient.api.Loanable;
import com.syratec.util.SimpleListenable;

import java.io.Closeable;
import java.io.IOException;
import java.time.Duration;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Data;
import lombok.NonNull;

import net.jcip.annotations.GuardedBy;

import org.apache.commons.lang.Validate;
import org.jboss.logging.Logger;

public class FeatureToggleLoaner<S extends Enum<S>, T> implements Loanable<T>, Closeable {

    private final Logger logger;
    /**
     * The read lock lets loans under an unchanged state run concurrently; the write lock excludes
     * them while the state switches or the loaner shuts down.
     */
    private final ReadWriteLock contextUpdateLock = new ReentrantReadWriteLock();
    private final Lock readLock = contextUpdateLock.readLock();
    private final Lock writeLock = contextUpdateLock.writeLock();
    /**
     * Written only under the write lock, but read without a lock by the state check and by the
     * manager factory.
     */
    private final AtomicReference<S> latestToggleState;
    private final Params<S, T> params;
    /**
     * Set once by close; each loan checks it before touching the loaner.
     */
    private final AtomicBoolean isClosed = new AtomicBoolean(false);

    @GuardedBy("contextUpdateLock")
    private final EvictingLoaner<T> evictingLoaner;

    @Builder
    @Data
    static public final class Params<S extends Enum<S>, T> {
        @NonNull
        private final Supplier<S> currentStateSupplier;
        @NonNull
        private final Map<S, Supplier<EvictingLoaner.ObjectManager<T>>> stateToObjectManagerSupplier;
        @NonNull
        private final TaskScheduler taskScheduler;
        @Builder.Default
        private final String loggerPrefix = "com.syratec";
        @Builder.Default
        private final Duration evictionPeriod = Duration.ofMinutes(1);
    }

    private FeatureToggleLoaner(@NonNull Params<S, T> params) {
        logger = Logger.getLogger(params.getLoggerPrefix(), getClass().getSimpleName());
        this.params = params;
        // The state is sampled once here, before the loaner exists, so the first manager is built
        // for it.
        latestToggleState = new AtomicReference<>(params.getCurrentStateSupplier().get());
        EvictingLoaner.EvictorParams evictorParams = EvictingLoaner.EvictorParams.builder()
                .taskScheduler(params.getTaskScheduler())
                .evictionPeriod(params.getEvictionPeriod())
                .onClientConfigChanged(new SimpleListenable())
                .logger(logger)
                .build();
        // The factory method reads latestToggleState at call time rather than capturing a state.
        evictingLoaner = EvictingLoaner.create(evictorParams, this::createObjectManagerForCurrentState);
        evictingLoaner.start();
    }

    private EvictingLoaner.ObjectManager<T> createObjectManagerForCurrentState() {
        S toggleState = latestToggleState.get();
        logger.debug("Creating new manager for toggleState=" + toggleState);
        return params.getStateToObjectManagerSupplier().get(toggleState).get();
    }

    public static <S extends Enum<S>, T> FeatureToggleLoaner<S, T> create(@NonNull Params<S, T> params, @NonNull Class<S> stateType) {
        // Collects every enum constant without a supplier; for an enum {ON, OFF} with only ON
        // mapped, creation fails naming [OFF].
        Set<S> statesWithMissingObjectManagerSupplier = EnumSet.allOf(stateType).stream()
                .filter(s -> params.getStateToObjectManagerSupplier().get(s) == null)
                .collect(Collectors.toSet());
        Validate.isTrue(statesWithMissingObjectManagerSupplier.isEmpty(), "No object manager configurations for states=" + statesWithMissingObjectManagerSupplier);
        return new FeatureToggleLoaner<>(params);

    }

    @Override
    public <R> CompletableFuture<R> loan(CheckedFunction<T, CompletableFuture<R>, Exception> consumerFunc) {
        return fromCurrentlyToggled(loaner -> loaner.loan(consumerFunc));
    }

    private <R> CompletableFuture<R> fromCurrentlyToggled(Function<EvictingLoaner<T>, CompletableFuture<R>> loanerConsumer) {
        // After close, loans fail at once with IllegalArgumentException.
        Validate.isTrue(!isClosed.get(), "!isClosed.get()");
        S newToggleState = params.getCurrentStateSupplier().get();
        // This unlocked comparison can be stale; a thread seeing a difference still rechecks under
        // the write lock.
        if (latestToggleState.get() == newToggleState) {
            return loanFromCurrent(loanerConsumer);
        } else {
            return loanFromNew(loanerConsumer, newToggleState);
        }
    }

    private <R> CompletableFuture<R> loanFromCurrent(Function<EvictingLoaner<T>, CompletableFuture<R>> loanerConsumer) {
        readLock.lock();
        try {
            return loanerConsumer.apply(evictingLoaner);
        } finally {
            readLock.unlock();
        }
    }

    private <R> CompletableFuture<R> loanFromNew(Function<EvictingLoaner<T>, CompletableFuture<R>> loanerConsumer, S newToggleState) {
        writeLock.lock();
        try {
            // Another thread may already have switched to this state while this one waited for the
            // lock; the recheck avoids signalling the same change twice.
            if (latestToggleState.get() != newToggleState) {
                latestToggleState.set(newToggleState);
                evictingLoaner.onConfigurationChanged();
            }
            // The loan call itself runs under the write lock, but the lock is released as soon as
            // the future is returned, not when it completes.
            return loanerConsumer.apply(evictingLoaner);
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public void close() throws IOException {
        // compareAndSet lets only the first caller proceed, so repeated close calls are harmless.
        boolean wasInOpenState = isClosed.compareAndSet(false, true);
        logger.debug("close(): wasInOpenState=" + wasInOpenState);
        if (!wasInOpenState) {
            logger.debug("Already closed");
            return;
        }

        // Waiting for the write lock lets loan calls already holding the read lock return before
        // shutdown.
        writeLock.lock();
        try {
            evictingLoaner.shutdown();
        } finally {
            writeLock.unlock();
        }
    }
}
