package com.syratec.cc.utils;

/**
 * Thread-safe holder of one value with time expiration: the value is built by getNewValue on first
 * use and built again on the first use after it has become older than the expiration timeout given
 * in the constructor.
 */
public abstract class AbstractValueHolder<T> {

    private final long expirationNanoTimeout;
    private T value;
    private long nanoTime;
    private boolean isInit = false;

    /**
     * Above about 9.2e12 ms the product overflows long; zero or less rebuilds on every call.
     */
    public AbstractValueHolder(long expirationTimeoutMs) {
        // Milliseconds to nanoseconds, e.g. 60000 ms becomes 60,000,000,000 ns.
        this.expirationNanoTimeout = expirationTimeoutMs * 1000L * 1000L;
    }

    /**
     * Runs under the holder's lock; if it throws, the old value and time stay and the next call
     * tries again.
     */
    protected abstract T getNewValue();

    public final synchronized T getValue() {
        long nanoNow = System.nanoTime();
        // Differences of nanoTime values are compared, so the check stays correct if the counter
        // wraps.
        if (!isInit || nanoNow - nanoTime >= expirationNanoTimeout) {
            value = getNewValue();
            nanoTime = nanoNow;
            // A flag instead of a zero time, since nanoTime may truly be zero.
            isInit = true;
        }
        return value;
    }
}
