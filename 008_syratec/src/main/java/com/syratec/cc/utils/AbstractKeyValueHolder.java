/*
 * Caches one lazily computed value per key, made by the subclass's getNewValue, and drops entries
 * whose value is older than a timeout. getValue first runs a throttled sweep, then finds or
 * registers a Holder under the map lock, then computes the value under that holder's own lock.
 * Slow computation for one key therefore does not block lookups of other keys.
 */
package com.syratec.cc.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Thread-safe key-value holder with time expiration capability.
 * Key-value pairs can be cleared when 'isInit' property becomes older than the expiration timeout  specified in constructor.
 * When removal occurs 'onRemove' method is invoked.
 */
public abstract class AbstractKeyValueHolder<K, V> {

    /**
     * Computes its value at most once until it succeeds; if getNewValue throws, isInit stays false
     * and the next call retries.
     */
    public final class Holder {
        private V value;
        private final K key;
        private volatile long nanoTime;
        private volatile boolean isInit = false;

        private Holder(K key) {
            this.key = key;
        }

        /**
         * Uninitialized holders report Long.MIN_VALUE, which is never at or above a positive
         * timeout, so the sweep keeps holders whose value is still being created.
         */
        public long getTimeSinceInitInNanos(long nanoNow) {
            return isInit ? nanoNow - nanoTime : Long.MIN_VALUE;
        }

        private synchronized V getValue() {
            if (!isInit) {
                this.value = getNewValue(key);
                this.nanoTime = System.nanoTime();
                this.isInit = true;
            }
            return this.value;
        }
    }

    protected final Map<K, Holder> holders = new HashMap<K, Holder>();
    private final long expirationNanoTimeout;
    private final long sweepNanoTimeout;
    private int maxSize;
    private long nextSweepNanoTime = System.nanoTime();  // no sense to do it at the very beginning

    public AbstractKeyValueHolder(long expirationTimeoutMs) {
        this(expirationTimeoutMs, Integer.MAX_VALUE);
    }

    public AbstractKeyValueHolder(long expirationTimeoutMs, int maxSize) {
        expirationNanoTimeout = expirationTimeoutMs * 1000L * 1000L;  // convert to nanoseconds
        // Example: 60000 ms gives a 60,000,000,000 ns expiry and a sweep at most every
        // 6,000,000,000 ns, so an entry can outlive its timeout by up to a tenth.
        sweepNanoTimeout = expirationNanoTimeout / 10;           // 10% of the actual timeout
        this.maxSize = maxSize;
    }

    private void sweepByNanoTime(long nanoNow) {
        // Subtracting before comparing keeps the test correct when System.nanoTime wraps; the
        // check is repeated under the lock so only one thread sweeps per interval.
        if (nanoNow - nextSweepNanoTime >= 0) {
            synchronized (this) {
                if (nanoNow - nextSweepNanoTime >= 0) {
                    if (!holders.isEmpty()) {
                        Iterator<Map.Entry<K, Holder>> it = holders.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<K, Holder> e = it.next();
                            Holder holder = e.getValue();
                            if (holder.getTimeSinceInitInNanos(nanoNow) >= expirationNanoTimeout) {
                                it.remove();
                                // Runs while holding this object's lock.
                                onRemove(e.getKey());
                            }
                        }
                    }
                    nextSweepNanoTime = nanoNow + sweepNanoTimeout;
                }
            }
        }
    }

    protected abstract V getNewValue(K key);

    protected void onRemove(K key) {
    }

    protected void onAdd(K key) {
    }

    protected void onOverflow(K key) {
    }

    private synchronized Holder getHolderByKey(K key) {
        Holder holder = holders.get(key);
        if (holder == null) {
            holder = new Holder(key);
            // When the map is full, the new holder is not stored, so each call for that key
            // computes a fresh value.
            if (holders.size() < maxSize) {
                holders.put(key, holder);
                onAdd(key);
            } else {
                onOverflow(key);
            }
        }
        return holder;
    }

    public final V getValue(K key) {
        long nanoTime = System.nanoTime();
        sweepByNanoTime(nanoTime);

        Holder holder = getHolderByKey(key);
        V value = holder.getValue();

        return value;
    }

    /**
     * Neither clear nor setSize calls onRemove for the keys it drops.
     */
    public final synchronized void clear() {
        holders.clear();
    }

    public final synchronized void setSize(int maxSize) {
        this.holders.clear();
        this.maxSize = maxSize;
    }
}
