/*
 * Pauses the current thread with Thread.sleep and reports an interrupt as InterruptedException.
 */
package com.syratec.db.replication;

public class SleeperImpl implements Sleeper{
    @Override
    public void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }
}
