package com.syratec.tts.statistic.impl;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class get some values and stores max value and average value (median)
 *
 */
public final class MaxAndMedian {
    private final String name;
    /**
     * Volatile so readers can skip the lock; max and mean may be read from different updates.
     */
    private volatile long maxValue;
    private volatile double medianValue;
    private long count;
    private final Lock lock;

    /**
     * Creates instance of the given name
     */
    public MaxAndMedian(String name) {
        super();
        this.name = name;

        this.maxValue = 0;
        this.medianValue = 0;
        this.count = 0;
        this.lock = new ReentrantLock();
    }

    /**
     * Add new value.
     */
    public void addValue(long value) {
        lock.lock();
        try {
            ++this.count;
            // The first value sets the mean directly; after that the mean updates incrementally.
            // For example, a mean of 10 over 2 values plus 40 gives (10*2+40)/3 = 20.
            if (this.count == 1) {
                medianValue = value;
            } else {
                medianValue = ((medianValue * (this.count - 1) + value) / this.count);
            }
            // maxValue starts at 0, so negative inputs never become the max.
            if (value > maxValue) {
                this.maxValue = value;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Return max value
     *
     * @return max value
     */
    public long getMaxValue() {
        return this.maxValue;
    }

    /**
     * Return median value
     *
     * @return median value
     */
    public double getMedianValue() {
        return this.medianValue;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Max ");
        sb.append(name);
        sb.append(": ");
        sb.append(maxValue);
        sb.append("\n");

        sb.append("Median ");
        sb.append(name);
        sb.append(": ");
        sb.append(medianValue);
        return sb.toString();
    }
}
