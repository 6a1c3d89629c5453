/*
 * Lets a caller block until a B channel restart ends: onResult stores the result and wakes any
 * thread in getResult, which gives up with TIMEOUT after 30 s.
 */
package com.syratec.telecom.ac.tasks;

import com.syratec.telecom.ac.interfaces.ACTaskResult;

import org.jboss.logging.Logger;

/**
 * Waits for the end of a B channel restart.
 */
public class BChannelRestartListener {

    private static final long TIMEOUT_MS = 30000;

    private final Logger log;
    private ACTaskResult result;

    public BChannelRestartListener(Logger log) {
        this.log = log;
    }

    public synchronized void onResult(ACTaskResult result) {
        this.result = result;
        notifyAll();
    }

    /** The result, waiting for it up to 30 s; TIMEOUT when none came. */
    public synchronized ACTaskResult getResult() {
        // The wait runs to a fixed deadline, so early wake-ups only shorten what is left; woken
        // after 12 s with no result, the next wait is about 18 s.
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (result == null) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                log.warn("No result of the B channel restart");
                return ACTaskResult.TIMEOUT;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the caller still sees it.
                Thread.currentThread().interrupt();
                return ACTaskResult.TIMEOUT;
            }
        }
        return result;
    }
}
