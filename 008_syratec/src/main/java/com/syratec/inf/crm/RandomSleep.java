/*
 * Sleeps the calling thread for a random time from min up to, but not including, min plus max
 * milliseconds; nextInt needs max to be positive.
 */
package com.syratec.inf.crm;

import java.util.Random;

class RandomSleep {

    private final Random random = new Random();
    private final int min;
    private final int max;

    RandomSleep(int min, int max) {
        this.min = min;
        this.max = max;
    }

    private long getSleepTime() {
        long timeout;
        synchronized (random) {
            timeout = random.nextInt(max);
        }
        return min + timeout;
    }

    void sleep() throws InterruptedException {
        Thread.sleep(getSleepTime());
    }
}
