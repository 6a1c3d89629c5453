package com.syratec.cc.vm;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntUnaryOperator;

/**
 * Caches the last retrieved voicemail count and re-queries it through the counting function on demand.
 */
public class VmCounter {
    /**
     * Holds the last count; it starts at zero and is filled by the first query in the constructor.
     */
    private final AtomicInteger counter;
    private final IntUnaryOperator vmCountingFunction;

    public VmCounter(IntUnaryOperator countVMs) {
        vmCountingFunction = countVMs;
        counter = new AtomicInteger();
        actualize();
    }

    public int getCached() {
        return counter.get();
    }

    /**
     * Queries afresh through the counting function, which receives the previous value as fallback.
     */
    public int getActual() {
        return counter.updateAndGet(vmCountingFunction);
    }

    void actualize() {
        // just get rid of the return value
        getActual();
    }

    @Override
    public String toString() {
        return String.valueOf(counter.get());
    }
}
