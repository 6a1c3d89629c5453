/*
 * Counts dial failures within the current whole second; onDialFailed returns true from the third
 * failure in that second onward.
 */
package com.syratec.cc.acd.impl;

import com.syratec.time.SystemTime;

final class SingleSecondSlot {

    private static final long NUM_FAILURES_THRESHOLD = 3;    // dial failures within one second
    private long prevSecond = 0;
    private long failureCount = 0;

    boolean onDialFailed() {
        final long currSecond = SystemTime.asMillis() / 1000;
        if (currSecond == prevSecond) {
            ++failureCount;
        } else {
            prevSecond = currSecond;
            // A new second restarts the count at one, e.g. failures at 5.9s then 6.0s.
            failureCount = 1;
        }
        return failureCount >= NUM_FAILURES_THRESHOLD;
    }
}
