package com.syratec.db.replication;

/**
 * Abstraction over a pause of a given number of milliseconds, so callers can be handed a different
 * implementation.
 */
public interface Sleeper {
    public void sleep(long millis) throws InterruptedException;
}
