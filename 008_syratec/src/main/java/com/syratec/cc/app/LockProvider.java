package com.syratec.cc.app;

import java.util.concurrent.locks.Lock;

/**
 * This interface provide lock that have been used by object to control access 
 * to its internal data.
 */
public interface LockProvider {
    /**
     * Method is used to lock access to internal locks of provider.
     * @return lock that have been used by object.
     */
    Lock lockAndGet();
    /**
     * Merge lock with specified provider.
     */
    void mergeLocks(LockProvider provider);
    
    /**
     * Tells whether this provider and the given one share the same lock, for example after
     * mergeLocks.
     */
    boolean hasTheSameLock(LockProvider provider);
}
