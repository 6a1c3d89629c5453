package com.syratec.tts.statistic.impl;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A running count (like open speech sessions): incremented and decremented, reported as
 * "name: value".
 */
public final class Incremental {
    private final String name;
    /**
     * AtomicLong, so counts from several threads are not lost; no lower bound is kept.
     */
    private final AtomicLong value = new AtomicLong();

    public Incremental(String name) {
        this.name = name;
    }

    public void increment() {
        value.incrementAndGet();
    }

    public void decrement() {
        value.decrementAndGet();
    }

    @Override
    public String toString() {
        return name + ": " + value.get();
    }
}
