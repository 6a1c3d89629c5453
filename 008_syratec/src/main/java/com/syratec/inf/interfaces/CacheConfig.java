/*
 * Describes the sizing, refresh and clock settings of a cache and supplies an immutable default
 * implementation, generated by Lombok, through the static builder method. Any setting left unset
 * on the builder takes the default declared on its field.
 */
package com.syratec.inf.interfaces;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Value;

import java.time.Duration;
import java.util.function.Supplier;

/**
 * Cache config interface
 *
 */
public interface CacheConfig {
    /**
     * Initial capacity of the cache
     */
    int getInitialCapacity();

    /**
     * Number of buckets in the cache
     */
    int getNumberOfBuckets();

    /**
     * Maximal size of cache
     */
    long getMaxSize();

    /**
     * Timeout after which value will be refreshed
     */
    Duration getRefreshTimeout();

    Supplier<Long> getNanoTimeSupplier();

    /**
     * Returns the builder of DefaultCacheConfig, so callers can write
     * CacheConfig.builder().maxSize(...).build().
     */
    static CacheConfig.DefaultCacheConfig.DefaultCacheConfigBuilder builder() {
        return CacheConfig.DefaultCacheConfig.builder();
    }

    @Value
    @Builder
    class DefaultCacheConfig implements CacheConfig {
        @Builder.Default
        private int initialCapacity = 16;
        /**
         * With Builder.Default the initializer runs when build is called without this value, so
         * the default follows the processor count at that moment.
         */
        @Builder.Default
        private int numberOfBuckets = Runtime.getRuntime().availableProcessors();
        @Builder.Default
        private long maxSize = 4000;
        @Builder.Default
        private Duration refreshTimeout = Duration.ofSeconds(15);
        /**
         * Excluded from equals and hashCode, so two configs that differ only in their time source
         * compare equal; replacing it lets a caller supply a clock other than System.nanoTime.
         */
        @Builder.Default
        @EqualsAndHashCode.Exclude
        private Supplier<Long> nanoTimeSupplier = new Supplier<Long>() {
            @Override
            public Long get() {
                return System.nanoTime();
            }
        };
    }
}
