/*
 * Wraps Guava's RateLimiter in a check that never waits.
 */
package com.syratec.cc.geo.dataset;

@SuppressWarnings("WeakerAccess")
public class NonBlockingRateLimiter implements RateLimiter
{
    private final com.google.common.util.concurrent.RateLimiter rateLimiter;

    public NonBlockingRateLimiter(double permitsPerSecond) {
        this.rateLimiter = com.google.common.util.concurrent.RateLimiter.create(permitsPerSecond);
    }

    @Override
    public boolean limit() {
        // True when a permit is free right now, false otherwise; at 2.0 permits per second, calls
        // about 500 ms apart succeed.
        return rateLimiter.tryAcquire();
    }
}
