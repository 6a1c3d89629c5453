/*
 * Reentrant lock whose autoLock acquires it and returns a handle that releases it when closed.
 */
package com.syratec.util;

import java.util.concurrent.locks.ReentrantLock;

public class CloseableReentrantLock extends ReentrantLock {

    private static final long serialVersionUID = 1L;

    public CloseableReentrantLock() {
        super();
    }

    public CloseableReentrantLock(boolean fair) {
        super(fair);
    }
    
    /**
     * Blocks until the lock is held; close the handle once per call.
     */
    public AutoUnlock autoLock() {
    	super.lock();
        return this::unlock;
    }

}
