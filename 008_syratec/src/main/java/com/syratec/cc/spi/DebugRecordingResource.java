/*
 * Counts free recording slots: get takes one when the count is above zero and reports whether it
 * did, and release gives one back.
 */
package com.syratec.cc.spi;

import java.util.concurrent.atomic.AtomicInteger;

public class DebugRecordingResource {
    private final AtomicInteger counter;

    public DebugRecordingResource(int size) {
        this.counter = new AtomicInteger(size);
    }

    public boolean get() {
        if (counter.get() > 0) {
            counter.decrementAndGet();
            return true;
        } else
            return false;
    }
    public void release() {
        counter.incrementAndGet();
    }
}
