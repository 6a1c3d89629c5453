/*
 * Supplies limits through two layers: a CachedValue calls the reader again only after the refresh
 * period, timed by the injected clock, and a HoldOnSupplier wraps that cache with a hold-on period
 * and logger. get only delegates to the outer layer.
 */
package com.syratec.cc.campaign.lf.impl;

import com.syratec.cc.conf.CachedValue;
import com.syratec.util.interfaces.Logger;
import lombok.Builder;

import java.time.Duration;
import java.util.function.Supplier;

public class LFLimitsCachedReader implements Supplier<LFLimits>{
    public static final Duration REFRESH_TIMEOUT = Duration.ofMinutes(30);
    public static final Duration HOLD_ON_PERIOD = Duration.ofMinutes(15);

    private final HoldOnSupplier<LFLimits> holdOnSupplier;

    /**
     * Package-private so callers can choose both periods; the public builder constructor fixes
     * them.
     */
    LFLimitsCachedReader(Supplier<LFLimits> reader, Supplier<Long> timeProvider,
                         Duration refresh, Duration holdOn, Logger logger) {
        // The refresh period goes to CachedValue in milliseconds, next to the same time provider
        // that HoldOnSupplier gets.
        CachedValue<LFLimits> cachedLimits = new CachedValue<>(refresh.toMillis(), reader, timeProvider);
        this.holdOnSupplier = HoldOnSupplier.<LFLimits>builder()
                .currentTimeProvider(timeProvider)
                .holdOnPeriod(holdOn)
                .supplier(cachedLimits)
                .logger(logger)
                .build();

    }

    @Builder
    public LFLimitsCachedReader(Supplier<LFLimits> reader, Supplier<Long> timeProvider, Logger logger) {
        // Builder path that uses the defaults: a 30-minute refresh and a 15-minute hold-on.
        this(reader, timeProvider, REFRESH_TIMEOUT, HOLD_ON_PERIOD, logger);
    }

    @Override
    public LFLimits get() {
        return this.holdOnSupplier.get();
    }
}
