/*
 * Read-write lock whose autoReadLock and autoWriteLock take the chosen lock and return a handle
 * that releases that same lock on close.
 */
package com.syratec.util;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CloseableReentrantReadWriteLock extends ReentrantReadWriteLock {

    private static final long serialVersionUID = 1L;

	public CloseableReentrantReadWriteLock() {
        super();
    }

    public CloseableReentrantReadWriteLock(boolean fair) {
        super(fair);
    }
    
    /**
     * Blocks until the read lock is held; the handle unlocks only this read lock.
     */
    public AutoUnlock autoReadLock() {
    	ReadLock myReadLock = readLock();
		myReadLock.lock();
        return myReadLock::unlock;
    }
    
    public AutoUnlock autoWriteLock() {
    	WriteLock myWriteLock = writeLock();
		myWriteLock.lock();
        return myWriteLock::unlock;
    }

}
