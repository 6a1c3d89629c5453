/*
 * Keeps a value from a supplier for a fixed timeout and reloads it lazily: get reloads when the
 * timestamp is unset or older than the timeout, and refresh only clears the timestamp so that the
 * next get reloads. Reloads synchronize on the timestamp holder and check staleness again inside
 * the lock, so callers that were waiting do not each call the supplier. The clock can be replaced
 * through the three-argument constructor.
 */
package com.syratec.cc.conf;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

public class CachedValue<ValueType> implements RefreshableSupplier<ValueType> {

    /**
     * A timestamp of zero means the value was never loaded or was invalidated, so a clock
     * returning zero would make every get reload.
     */
    private static final long UNDEFINED_TIMESTAMP = 0;

    private final AtomicLong valueTimestamp = new AtomicLong();
    private final long timeoutMillis;
    private ValueType value;
    private Supplier<ValueType> valueSupplier;
    private final Supplier<Long> timeSupplier;

    public CachedValue(long timeoutMillis, Supplier<ValueType> valueSupplier) {
        this(timeoutMillis, valueSupplier, System::currentTimeMillis);
    }

    public CachedValue(long timeoutMillis, Supplier<ValueType> valueSupplier, Supplier<Long> timeSupplier) {
        this.timeoutMillis = timeoutMillis;
        this.valueSupplier = valueSupplier;
        this.timeSupplier = timeSupplier;
    }

    protected boolean needRefresh() {
        final long refreshTimestamp = valueTimestamp.get();
        // With a timeout of 1000 and a load at 5000, a get at 6000 (difference 1000, not greater)
        // keeps the cached value, while one at 6001 reloads.
        return refreshTimestamp == UNDEFINED_TIMESTAMP || (timeSupplier.get() - refreshTimestamp) > timeoutMillis;
    }

    @Override
    public ValueType get() {
        if (needRefresh()) {
            internalRefresh();
        }

        return value;
    }

    @Override
    public void refresh() {
        valueTimestamp.set(UNDEFINED_TIMESTAMP);
    }

    /**
     * Check whether refresh is still needed after synchronization.
     * It is possible that another thread already refreshed the value.
     */
    protected void internalRefresh() {
        synchronized (this.valueTimestamp) {

            if (needRefresh()) {
                supplyFreshValue();
            }
        }
    }

    protected final void supplyFreshValue() {
        this.value = valueSupplier.get();
        // The timestamp is taken after the supplier returns, so the timeout counts from the end of
        // the load; if the supplier throws, the timestamp is unchanged and the next get tries
        // again.
        this.valueTimestamp.set(timeSupplier.get());
    }
}
