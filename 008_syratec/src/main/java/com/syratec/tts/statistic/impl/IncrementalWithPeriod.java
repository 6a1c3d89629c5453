package com.syratec.tts.statistic.impl;

import com.syratec.time.SystemTime;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class get incremental values and calculates some statistics according to these increments:
 * max or sum from last period.
 *
 */
public final class IncrementalWithPeriod {
    private final String name;
    /**
     * Volatile so getTotalValue can read it without taking the lock.
     */
    private volatile long currentValue;
    private long maxValue;
    private long sumValue;
    private final long period;
    private final Lock lock;
    private final Queue<Item> queue;
    private final boolean isToStringPrintSum;
    private final ScheduledExecutorService executror;

    /**
     * Create new instance. <br>
     * Max value from last period calculates, if isToStringPrintSum is false <br>
     * Sum value from last period calculates, if isToStringPrintSum is true
     */
    public IncrementalWithPeriod(String name, long currentValue, long period, boolean isToStringPrintSum) {
        super();
        this.name = name;
        this.period = period;
        this.isToStringPrintSum = isToStringPrintSum;

        this.currentValue = currentValue;
        this.maxValue = 0;
        this.sumValue = 0;
        this.lock = new ReentrantLock();

        queue = new LinkedList<>();

        // One thread per instance prunes old items every period ms, so the queue stays bounded
        // even when nobody reads; a period of zero or less makes scheduleAtFixedRate throw.
        executror = Executors.newScheduledThreadPool(1);
        executror.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                clearQueue();
            }
        }, 0, period, TimeUnit.MILLISECONDS);

    }

    /**
     * Records the new total, e.g. 4 becomes 5, and stores it as an item flagged as an increment.
     */
    public void increment() {
        lock.lock();
        try {
            currentValue++;
            queue.add(new Item(currentValue, true));
        } finally {
            lock.unlock();
        }
    }

    public void decrement() {
        lock.lock();
        try {
            currentValue--;
            queue.add(new Item(currentValue, false));
        } finally {
            lock.unlock();
        }
    }

    /**
     * Return max value from last period (period in milliseconds).
     *
     * @return max value
     */
    public long getMaxFromLastPeriod() {
        lock.lock();
        try {
            // Prunes first so the value only reflects items younger than period.
            clearQueue();
            return maxValue;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Return sum value from last period (period in milliseconds).
     *
     * @return sum value
     */
    public long getSumFromLastPeriod() {
        lock.lock();
        try {
            clearQueue();
            return sumValue;
        } finally {
            lock.unlock();
        }
    }

    public long getTotalValue() {
        return currentValue;
    }

    public boolean isToStringPrintSum() {
        return isToStringPrintSum;
    }

    @Override
    public String toString() {
        // Reports the sum or the max according to isToStringPrintSum fixed at construction.
        return name + ": " + (isToStringPrintSum ? getSumFromLastPeriod() : getMaxFromLastPeriod());
    }

    /**
     * Drops items older than period and recomputes over the rest. For example, +1,+1,-1 within the
     * window from a start of 0 gives max 2 and sum 1. A negative sum is clamped to 0, and with an
     * empty window the sum is 0 and the max is the current value (or 0 if lower).
     */
    private void clearQueue() {
        lock.lock();
        try {
            // Starts at the current value (or 0 if lower), so a level held all window long counts.
            long newMaxValue = currentValue > 0 ? currentValue : 0;
            long newSumValue = 0;

            Iterator<Item> iter = queue.iterator();
            while (iter.hasNext()) {
                Item i = iter.next();
                if (i.isItemOld(period)) {
                    iter.remove();
                } else {
                    if (i.getValue() > newMaxValue) {
                        newMaxValue = i.getValue();
                    }
                    if (i.isIncremented()) {
                        ++newSumValue;
                    } else {
                        --newSumValue;
                    }
                }
            }

            maxValue = newMaxValue;
            sumValue = newSumValue < 0 ? 0 : newSumValue;
        } finally {
            lock.unlock();
        }
    }

    private static final class Item {
        private final long value;
        private final long timeStamp;
        private final boolean isInc;

        public Item(long value, boolean isIncremented) {
            super();
            this.value = value;
            this.timeStamp = SystemTime.asMillis();
            this.isInc = isIncremented;
        }

        /**
         * Strictly greater, so an item exactly period ms old still counts.
         */
        public boolean isItemOld(long period) {
            return SystemTime.asMillis() > timeStamp + period;
        }

        public long getValue() {
            return value;
        }

        public boolean isIncremented() {
            return this.isInc;
        }
    }
}
