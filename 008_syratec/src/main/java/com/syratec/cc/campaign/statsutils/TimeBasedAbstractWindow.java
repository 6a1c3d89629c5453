package com.syratec.cc.campaign.statsutils;

import com.syratec.util.Pair;

/**
 * A window of timed samples bounded both by count (the capacity of the buffer) and by age (the
 * time interval). Subclasses keep their own counters and learn of every sample that leaves the
 * window through {@link #onFirstRemove(Object)}.
 *
 * @param <T> the kind of sample
 */
public abstract class TimeBasedAbstractWindow<T> {

    /** Samples as (time in ms, value), oldest first. */
    protected final RingBuffer<Pair<Long, T>> buffer;
    /** How long a sample stays in the window, in ms. */
    protected final long timeIntervalMs;

    protected TimeBasedAbstractWindow(int capacity, long timeIntervalMs) {
        this.buffer = new RingBuffer<Pair<Long, T>>(capacity);
        this.timeIntervalMs = timeIntervalMs;
    }

    /**
     * Called for every sample that leaves the window, whether pushed out by a newer sample of a
     * full buffer or swept out by age.
     */
    protected abstract void onFirstRemove(T element);

    /**
     * Adds a sample; when the buffer is full the oldest sample leaves the window.
     */
    public void add(long time, T value) {
        // A non-null result is the oldest sample, pushed out because the buffer was full, and it
        // must still reach onFirstRemove.
        Pair<Long, T> removed = buffer.add(new Pair<Long, T>(time, value));
        if (removed != null) {
            onFirstRemove(removed.getB());
        }
    }

    /**
     * Removes the samples older than the time interval before the given time; a sample exactly at
     * the boundary stays.
     */
    protected void sweep(long time) {
        // For example, time 10000 and interval 3000 give 7000: a sample at 6999 goes and one at
        // 7000 stays. add never sweeps, so subclasses call this before reading their counters.
        long minAllowed = time - timeIntervalMs;
        // Stops at the first sample young enough, so samples must be added in non-decreasing time
        // for every old one to be reached.
        while (buffer.size() > 0 && buffer.first().getA() < minAllowed) {
            onFirstRemove(buffer.removeFirst().getB());
        }
    }

    public int size() {
        return buffer.size();
    }

    @Override
    public String toString() {
        return "size=" + buffer.size() + ", capacity=" + buffer.capacity() + ", interval=" + timeIntervalMs + "ms";
    }
}
