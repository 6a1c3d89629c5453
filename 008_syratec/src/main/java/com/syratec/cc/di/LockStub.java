/*
 * Holds one acquired batch in acquisition order and undoes it once: release unlocks from the last
 * entry back to the first and reports the held time to the owning DependManagerImpl.
 */
package com.syratec.cc.di;

import org.jboss.logging.Logger;

/**
 * Realization of "stub for locked objects"
 *  
 */
class LockStub implements Releasable {
	
	LockInfo[] locks;
    private boolean released = false;
    private Logger log;
    private DependManagerImpl owner;
    private long lockingTime;
    String debugStr;

	LockStub(LockInfo[] locks, Logger log, String debugStr, DependManagerImpl owner) {
		this.locks = locks;
		this.log = log;
		this.debugStr = debugStr;
		this.owner = owner;
		// Held time starts here, right after the whole batch has been acquired.
		lockingTime = System.currentTimeMillis();
	}

	/*
	 * Unlocks each locked entity starting from the last locked.
	 * @see Releasable#release()
	 */
	public void release() {
	    // Later calls do nothing, as released stays true after the first.
	    if (!released) {
	        owner.reportTicksSpentUnderLocks(System.currentTimeMillis() - lockingTime);
	        if (log.isDebugEnabled()) {
	            log.debug("Releasing " + debugStr);
	        }
	        boolean tracing = log.isTraceEnabled();
    	    for (int i=locks.length-1; i>=0; i--) {
    	        if (tracing)
    	            log.trace("Releasing lock: " + locks[i].toString());
                
    		    locks[i].lock.unlock();
    		}
	    }
		released = true;
	}

	public boolean isReleased() {
		return released;
	}

    /**
     * A stub finalized while still held is logged as an error, then released.
     */
    protected void finalize() throws Throwable {
        if (!released)
            log.error("LockStub is not released when finalize() called! "+this.toString());
        release();        
        super.finalize();
    }
    
    public String toString() {
        return "Releasable LockStub: released="+released+
            " consist of: " + locks + " debugStr="+debugStr;
        
    }		
}
