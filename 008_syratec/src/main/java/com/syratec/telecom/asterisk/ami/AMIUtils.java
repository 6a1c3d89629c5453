package com.syratec.telecom.asterisk.ami;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Ids of actions and requests, unique in this JVM.
 */
public final class AMIUtils {

    /**
     * Seeded with the clock, so ids are unlikely to repeat those of an earlier run.
     */
    private static final AtomicLong COUNTER = new AtomicLong(System.currentTimeMillis());

    private AMIUtils() {
    }

    public static long getUniqueId() {
        return COUNTER.incrementAndGet();
    }

    public static String getUniqueId(String prefix) {
        return prefix + getUniqueId();
    }
}
