package com.syratec.cc.geo.dataset;

/**
 * Limits number of actions to be executed.
 */
public interface RateLimiter {
    /**
     * Applies the limit.
     *
     * @return true if limited
     */
    @SuppressWarnings("UnusedReturnValue")
    boolean limit();
}
