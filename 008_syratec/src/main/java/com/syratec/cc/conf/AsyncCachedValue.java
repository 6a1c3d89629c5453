package com.syratec.cc.conf;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import lombok.NonNull;

import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang.Validate;

/**
 * A thread-safe implementation of cached value that is calculated asynchronously. Value calculation can be triggered by calling {@link #refresh()},
 * which has no effect if value has been initiated recently. {@link #get()} returns current value that can be
 * already staled by long running calculation and can be null if it has never been initialized.
 */
@ThreadSafe
public class AsyncCachedValue<V> implements RefreshableSupplier<V> {
    /**
     * Holds the pending or finished calculation; CachedValue decides when refresh starts a new
     * one.
     */
    private final CachedValue<CompletableFuture<V>> cachedValue;
    /**
     * Keeps reference to the last successfully calculated value.
     */
    private V lastValue;

    private AsyncCachedValue(Builder<V> builder) {
        this.cachedValue = createCachedValue(builder.refreshTimeoutMillis, builder.valueSupplier, builder.timeSupplier, builder.executor);
    }

    private static <V> CachedValue<CompletableFuture<V>> createCachedValue(long refreshTimeoutMillis, Supplier<V> valueSupplier,
            Supplier<Long> timeSupplier, Executor executor) {
        Supplier<CompletableFuture<V>> futureSupplier = () -> CompletableFuture.supplyAsync(valueSupplier::get, executor);
        return new CachedValue<>(refreshTimeoutMillis, futureSupplier, timeSupplier);
    }

    @Override
    public V get() {
        // lastValue also stays null after a failed first calculation, so the next get blocks again
        // on the cached future.
        if (lastValue == null) {
            // first read blocks until the value is calculated
            lastValue = getWhenSuccessful(cachedValue.get());
        } else {
            // keep the previous value until a newer one is ready
            lastValue = getIfReady(cachedValue.get(), lastValue);
        }
        return lastValue;
    }

    @Override
    public void refresh() {
        cachedValue.refresh();
    }

    private static <V> V getWhenSuccessful(CompletableFuture<V> future) {
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // a failed calculation yields no value
        }
        return null;
    }

    private static <V> V getIfReady(CompletableFuture<V> future, V defaultValue) {
        // A future that is still running or failed leaves the previous value in place; join cannot
        // block here because the future is done.
        return isReady(future) ? future.join() : defaultValue;
    }

    private static boolean isReady(@NonNull CompletableFuture<?> future) {
        return future.isDone() && !future.isCompletedExceptionally();
    }

    public static <V> Builder<V> builder() {
        return new Builder<>();
    }

    public static class Builder<V> {
        private long refreshTimeoutMillis;
        private Supplier<V> valueSupplier;
        private Supplier<Long> timeSupplier;
        private Executor executor;

        /**
         * Durations below one millisecond become 0 and are rejected by build().
         */
        public Builder<V> withRefreshTimeout(long duration, TimeUnit timeUnit) {
            Validate.notNull(timeUnit, "timeUnit");
            this.refreshTimeoutMillis = timeUnit.toMillis(duration);
            return this;
        }

        public Builder<V> withTimeSupplier(Supplier<Long> timeSupplier) {
            this.timeSupplier = timeSupplier;
            return this;
        }

        public Builder<V> withValueSupplier(Supplier<V> valueSupplier) {
            this.valueSupplier = valueSupplier;
            return this;
        }

        public Builder<V> withExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public AsyncCachedValue<V> build() {
            // Every setting is required, and the timeout must be positive.
            Validate.isTrue(refreshTimeoutMillis > 0L, "refreshTimeoutMillis > 0L");
            Validate.notNull(valueSupplier, "valueSupplier");
            Validate.notNull(timeSupplier, "timeSupplier");
            Validate.notNull(executor, "executor");
            return new AsyncCachedValue<>(this);
        }
    }
}
