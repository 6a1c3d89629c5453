/*
 * Keeps one RefreshableSupplier per constant of an enum and serves feature values from them. A
 * staged builder takes a default loader function (with optional executor and refresh interval),
 * then a time source, then optional per-feature loaders or intervals, and build fills every
 * constant that has no entry with a supplier wrapping the default loader. Each entry is an
 * AsyncCachedValue made from the chosen executor, time source, refresh timeout and a lambda that
 * passes the constant to its loader. getFeature and refreshFeature only look up the entry and
 * delegate to get or refresh, and the map is wrapped unmodifiable, so the set of entries is fixed
 * once built.
 */
package com.syratec.cc.conf;

import com.syratec.cc.conf.interfaces.RefreshableFeatureStore;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang.Validate;

/**
 * Feature cache that refreshes feature values in time intervals.
 * Create your feature store:
 * EnumFeatureStore<Features, Feature> featureStore = EnumFeatureStore
 *         .builderFor(Features.class) //enum class
 *         .setDefaultFeatureSupplier(this::dummyFeatureLoader,10, TimeUnit.SECONDS)
 *         .setTimeSupplier(() -> System.currentTimeMillis())
 *         .setFeatureSupplier(Features.FEATURE_1, x -> someFeatureLoad(x), 10, TimeUnit.SECONDS)
 *         .setFeatureSupplier(Features.FEATURE_1, x -> someFeatureLoad(x), patientPool, 10, TimeUnit.SECONDS)
 *         .build();
 * Get value of specific feature:
 * getFeature(Features.FEATURE_1)
 * Refresh feature value.
 * refreshFeature(Features.FEATURE_1);
 */

@ThreadSafe
public class EnumFeatureStore<T extends Enum<T>, V> implements RefreshableFeatureStore<T, V> {

    /**
     * Unmodifiable view built by Builder.build, which holds an entry for every constant of the
     * enum.
     */
    private final Map<T, RefreshableSupplier<V>> cachedFeatures;

    private EnumFeatureStore(Map<T, RefreshableSupplier<V>> cachedFeatures) {
        this.cachedFeatures = cachedFeatures;
    }

    /**
     * Returns only the first stage interface, so through this entry point the default loader must
     * be set, then the time source, before per-feature calls or build become reachable.
     */
    public static <T extends Enum<T>, V> DefaultFeatureSupplierStep<T, V> builderFor(Class<T> enumClass) {
        return new Builder<>(enumClass);
    }


    @Override
    public V getFeature(T feature) {
        // A null feature yields null without touching the map.
        if (feature == null) {
            return null;
        }
        // Because build adds an entry for every enum constant, any non-null constant finds a
        // supplier here.
        RefreshableSupplier<V> cachedValue = cachedFeatures.get(feature);
        return cachedValue.get();
    }


    @Override
    public void refreshFeature(T feature){
        // A null feature is ignored.
        if (feature == null) {
            return;
        }
        RefreshableSupplier<V> cachedValue = cachedFeatures.get(feature);
        cachedValue.refresh();
    }


    /**
     * Builder must create tie between refresh time and executors for features operation
     */
    public static class Builder<T extends Enum<T>, V> implements DefaultFeatureSupplierStep<T, V>, TimeSupplierStep<T, V>, BuilderStep<T, V> {
        /**
         * EnumMap keyed by the enum class; per-feature calls put into it, and a second call for
         * the same constant replaces the first entry.
         */
        private final Map<T, RefreshableSupplier<V>> cache;
        /**
         * Every constant of the enum, used by build to find those still missing an entry.
         */
        private final EnumSet<T> allFeatures;
        private Function<T, V> defaultFeatureSupplier;
        private Executor defaultExecutor;
        private Supplier<Long> timeSupplier;
        /**
         * Starting values only; setDefaultFeatureSupplier replaces both with its own arguments.
         */
        private long defaultRefreshTimeout = 5;
        private TimeUnit defaultRefreshTimeUnit = TimeUnit.MINUTES;

        private Builder(Class<T> enumClass) {
            this.cache = new EnumMap<T, RefreshableSupplier<V>>(enumClass);
            this.allFeatures = EnumSet.allOf(enumClass);
        }

        public Builder<T, V> setDefaultFeatureSupplier(Function<T, V> supplier, long refreshTimeout, TimeUnit timeUnit) {
            // The direct executor runs loading tasks on the thread that submits them.
            return setDefaultFeatureSupplier(supplier, MoreExecutors.directExecutor(), refreshTimeout, timeUnit);
        }

        public Builder<T, V> setDefaultFeatureSupplier(Function<T, V> supplier, Executor executor, long refreshTimeout, TimeUnit timeUnit) {
            Validate.notNull(supplier, "supplier");
            Validate.notNull(executor, "executor");
            // Timeouts must be strictly positive; zero or negative fails here rather than when the
            // value is built.
            Validate.isTrue(refreshTimeout > 0, "refreshTimeout > 0L");
            Validate.notNull(timeUnit, "timeUnit");
            this.defaultFeatureSupplier = supplier;
            this.defaultExecutor = executor;
            this.defaultRefreshTimeout = refreshTimeout;
            this.defaultRefreshTimeUnit = timeUnit;
            return this;
        }

        public Builder<T, V> setTimeSupplier(Supplier<Long> timeSupplier) {
            Validate.notNull(timeSupplier, "timeSupplier");
            this.timeSupplier = timeSupplier;
            return this;
        }

        public BuilderStep<T, V> useSystemTimeSupplier() {
            // Time source returns milliseconds since the epoch.
            this.timeSupplier = System::currentTimeMillis;
            return this;
        }

        public Builder<T, V> setRefreshTimeoutFor(T feature, long refreshTimeout, TimeUnit timeUnit) {
            Validate.notNull(feature, "feature");
            Validate.isTrue(refreshTimeout > 0, "refreshTimeout > 0L");
            Validate.notNull(timeUnit, "timeUnit");
            // The entry is built immediately from the default loader, executor and time source, so
            // all three must already be set; the staged interfaces guarantee this when the builder
            // is reached through builderFor.
            Validate.notNull(defaultFeatureSupplier, "defaultFeatureSupplier");
            Validate.notNull(defaultExecutor, "defaultExecutor");
            Validate.notNull(timeSupplier, "timeSupplier");
            // put default supplier behaviour for feature with specific refresh time
            RefreshableSupplier<V> cachedValue = AsyncCachedValue.<V>builder()
                    .withExecutor(defaultExecutor)
                    .withTimeSupplier(timeSupplier)
                    .withRefreshTimeout(refreshTimeout, timeUnit)
                    .withValueSupplier(() -> defaultFeatureSupplier.apply(feature))
                    .build();
            // Replaces any earlier entry for this feature, so the last setting call for a constant
            // wins.
            cache.put(feature, cachedValue);
            return this;
        }

        public Builder<T, V> setFeatureSupplier(T feature, Function<T, V> supplier, long refreshTimeout, TimeUnit timeUnit) {
            return setFeatureSupplier(feature, supplier, MoreExecutors.directExecutor(), refreshTimeout, timeUnit);
        }

        public Builder<T, V> setFeatureSupplier(T feature, Function<T, V> supplier, Executor executor, long refreshTimeout, TimeUnit timeUnit) {
            Validate.notNull(feature, "feature");
            Validate.notNull(supplier, "supplier");
            Validate.notNull(executor, "executor");
            Validate.isTrue(refreshTimeout > 0, "refreshTimeout > 0L");
            Validate.notNull(timeUnit, "timeUnit");
            // Uses the time source currently held by the builder together with this feature's own
            // loader, executor and timeout.
            RefreshableSupplier<V> cachedValue = AsyncCachedValue.<V>builder()
                    .withExecutor(executor)
                    .withTimeSupplier(timeSupplier)
                    .withRefreshTimeout(refreshTimeout, timeUnit)
                    .withValueSupplier(() -> supplier.apply(feature))
                    .build();
            cache.put(feature, cachedValue);
            return this;
        }

        public EnumFeatureStore<T, V> build() {
            Validate.notNull(defaultFeatureSupplier, "defaultFeatureSupplier");
            Validate.notNull(defaultExecutor, "defaultExecutor");
            Validate.notNull(timeSupplier, "timeSupplier");
            // Fills gaps only: constants already configured keep their own entry, the rest get the
            // default loader, executor and timeout.
            for (T feature: allFeatures) {
                if (!cache.containsKey(feature)) {
                    RefreshableSupplier<V> cachedValue = AsyncCachedValue.<V>builder()
                            .withExecutor(defaultExecutor)
                            .withTimeSupplier(timeSupplier)
                            .withRefreshTimeout(defaultRefreshTimeout, defaultRefreshTimeUnit)
                            .withValueSupplier(() -> defaultFeatureSupplier.apply(feature))
                            .build();
                    cache.put(feature, cachedValue);
                }
            }
            // Wrapped so the store cannot add or remove entries after construction.
            return new EnumFeatureStore<>(Collections.unmodifiableMap(cache));
        }

    }

    /**
     * First stage: the default loader and its refresh timing, with or without an explicit
     * executor.
     */
    public interface DefaultFeatureSupplierStep<T extends Enum<T>, V> {
        TimeSupplierStep<T, V> setDefaultFeatureSupplier(Function<T, V> supplier, long refreshTimeout, TimeUnit timeUnit);
        TimeSupplierStep<T, V> setDefaultFeatureSupplier(Function<T, V> supplier, Executor executor, long refreshTimeout, TimeUnit timeUnit);
    }

    /**
     * Second stage: choosing the time source used by every cached value.
     */
    public interface TimeSupplierStep<T extends Enum<T>, V> {
        BuilderStep<T, V> setTimeSupplier(Supplier<Long> timeSupplier);
        BuilderStep<T, V> useSystemTimeSupplier();
    }

    /**
     * Final stage: any number of per-feature overrides, then build.
     */
    public interface BuilderStep<T extends Enum<T>, V> {
        BuilderStep<T, V> setRefreshTimeoutFor(T feature, long refreshTimeout, TimeUnit timeUnit);
        BuilderStep<T, V> setFeatureSupplier(T feature, Function<T, V> supplier, long refreshTimeout, TimeUnit timeUnit);
        BuilderStep<T, V> setFeatureSupplier(T feature, Function<T, V> supplier, Executor executor, long refreshTimeout, TimeUnit timeUnit);
        EnumFeatureStore<T, V> build();
    }
}
