/*
 * Expands object types and lock flags into one batch of read/write locks sorted by ObjectType
 * order, acquires the batch front to back and returns it as a LockStub. Children and parents to
 * lock come from Relations. LockStub releases the batch and reports back through
 * reportTicksSpentUnderLocks, so both timing counters are shared by every caller of this instance.
 */
package com.syratec.cc.di;

import com.syratec.cc.spi.CallCenterService;
import com.syratec.concurrent.locks.ReentrantReadWritePriorityLock;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicLong;

import org.jboss.logging.Logger;

/**
 * Default implementation of DependManager interface.
 */
public class DependManagerImpl implements DependManager {
	private Logger log;
	/**
	 * Cumulative milliseconds spent acquiring batches, including time blocked waiting.
	 */
	private volatile AtomicLong totalTicksSpentWaitingForLocks = new AtomicLong(0);
	private volatile AtomicLong totalTicksSpentUnderLocks = new AtomicLong(0);
	
	public DependManagerImpl(CallCenterService ccs) {
		// Field initializers run before this body, so allLocks already exists here; initLocks must
		// not log, because log is assigned only afterwards.
		initLocks();
		log = Logger.getLogger(this.getClass().getName(), 
				ccs.getDomainId()+"."+ccs.getDomainName());
		log.info("Instance created");
	}

	/** 
	 * One priority read/write lock per object type. Each may be held
	 *  by a max of one Writer thread.
	 *  The lock may be acquired multiple times by the same Writer thread. 
	 *  Or may be acquired concurrently by any number of Reader threads.
	 */
	private HashMap<ObjectType, ReentrantReadWritePriorityLock> allLocks = 
		new HashMap<ObjectType, ReentrantReadWritePriorityLock>();

	/**
	 * One lock per ObjectType constant, built from that type's order, so every valid type has an
	 * entry.
	 */
	private void initLocks() {
	    for (ObjectType ot : ObjectType.values()) {
	        allLocks.put(ot, new ReentrantReadWritePriorityLock(ot.getOrder(), null, "LOCK_TYPE_"+ot));
	    }
    }

    @Override
	public Releasable lock(ObjectType[] typesToLock, int[] lockFlags) {
        // lockFlags[i] applies to typesToLock[i], so both arrays must be non-null, non-empty and
        // the same length.
        if (typesToLock==null || lockFlags==null || typesToLock.length==0 || 
                lockFlags.length==0 || typesToLock.length != lockFlags.length)
            throw new IllegalArgumentException("Invalid usage of DependManager.lock() method! " + 
                    "Params passed: typesToLock=" + typesToLock + ", flags=" + lockFlags);
        
        
        // Built only when debug is on; otherwise null reaches the LockStub.
        String debugStr = null;
	    if (log.isDebugEnabled()) {
	        if (typesToLock.length==1) {
                debugStr = "object: " + typesToLock[0] + " with flags:" + getFlagsString(lockFlags[0]);
	            log.debug("Locking " + debugStr);
	        } else {
	            StringBuffer buf = new StringBuffer("objects: [");
	            for (int i=0; i<typesToLock.length; i++) {
	                if (i>0)
	                    buf.append(", ");
	                buf.append(typesToLock[i]);
	                buf.append(" for ").append(getFlagsString(lockFlags[i]));
	            }
	            buf.append("]");
                debugStr = buf.toString();
	            log.debug("Locking " + debugStr);
	        }
	    }
		    
		// find affected locks
		List<LockInfo> locks = new LinkedList<LockInfo>();
		for (int i=0; i<typesToLock.length; i++) {
		    // With both SELF bits set, as in LOCK_FOR_ALL, only the write lock is queued;
		    // overwriteSame true keeps it even when a read entry of the same order is already
		    // queued.
		    if ((lockFlags[i] & 
		            (DependManager.LOCK_SELF_FOR_WRITE | DependManager.LOCK_SELF_FOR_READ)) != 0) {
		        addIntoSortedList(locks, 
		                new LockInfo(typesToLock[i],
		                   (lockFlags[i] & DependManager.LOCK_SELF_FOR_WRITE) !=0 ? 
		                       allLocks.get(typesToLock[i]).writeLock() : allLocks.get(typesToLock[i]).readLock()), 
		                   (lockFlags[i] & DependManager.LOCK_SELF_FOR_WRITE) !=0 );
		    }
		    // Example: lock(CAMPAIGN, LOCK_FOR_SAVE) queues CAMPAIGN(120) for write; CAMPAIGN is
		    // its own child and parent, and those read entries are dropped as order 120 is
		    // present, so the list begins AUTO_RULE(105), CALLBACK(110), CAMPAIGN(120) write,
		    // CONNECTOR(130).
		    if ((lockFlags[i] & DependManager.LOCK_CHILDREN_FOR_READ) != 0) {
		        List<ObjectType> children = Relations.getChildren(typesToLock[i]);                
		        if (log.isTraceEnabled())
		            log.trace("Children to be locked: " + children);
		        if (children != null)
		            for (ObjectType t : children)
		                addIntoSortedList(locks, new LockInfo(t, allLocks.get(t).readLock()), false);
		    }
		    if ((lockFlags[i] & DependManager.LOCK_PARENTS_FOR_READ) != 0) {
		        List<ObjectType> parents = Relations.getParents(typesToLock[i]);
		        if (log.isTraceEnabled())
	                log.trace("Parents to be locked: " + parents);
				if (parents != null)
					for (ObjectType t : parents)
					    addIntoSortedList(locks, new LockInfo(t, allLocks.get(t).readLock()), false);
			}
		}
		     
		// apply locks in sorted list
	    long ticks = System.currentTimeMillis();
	    // Every batch takes its locks in ascending order, the shared ordering ObjectType relies on
	    // to avoid deadlocks.
	    boolean trace = log.isTraceEnabled();
		ListIterator<LockInfo> listIt = locks.listIterator(); 
		while (listIt.hasNext()) {
		    LockInfo li = listIt.next();
		    if (trace)
                log.trace("Applying lock: " + li.toString());
            // On failure, previous() first steps back over the failing entry, then earlier locks
            // are unlocked newest first and the Throwable is rethrown, so no partial batch stays
            // held.
            try {
                li.lock.lock();
            } catch (Throwable e) {
                // rollback: release only the locks that were actually acquired
                listIt.previous();
                while (listIt.hasPrevious()) {
                    LockInfo prev = listIt.previous();
                    log.debug("Rollback lock: " + prev);
                    prev.lock.unlock();
                }
                throw e;
            }		    
		}
		ticks = System.currentTimeMillis() - ticks;
		long total = totalTicksSpentWaitingForLocks.addAndGet(ticks);
		if (log.isDebugEnabled()) {
            log.debug("All locks are locked in "+ticks+
                    " ms (Total time spend waiting for locks: "+total+" ms)");
		}

		// Flags of 0 queue nothing and give a stub that unlocks nothing.
		return new LockStub(locks.toArray(new LockInfo[locks.size()]), log, debugStr, this);
	}
	
	public void reportTicksSpentUnderLocks(long ticks) {
	    long total = totalTicksSpentUnderLocks.addAndGet(ticks);
        if (log.isDebugEnabled()) {
            log.debug("Reported time spent under locks: "+ticks+
                " ms, overall underlocks time: "+total+" ms");
        }
	}

    @Override
    public Releasable lock(ObjectType typeToLock, int lockFlags) {
        // Wraps both arguments in one-element arrays so validation and ordering stay in one place.
        return lock(new ObjectType[] {typeToLock}, new int[] {lockFlags});
    }
    
    /**
     * Inserts before the first entry whose order is not lower; orders are distinct per type, so
     * matching by order matches by type. Example: with [105,120,130], a new 120 with overwriteSame
     * false stops at index 1 and is discarded; with true it goes in at index 1.
     */
    private static void addIntoSortedList(List<LockInfo> list, LockInfo lock, boolean overwriteSame) {
        // finds an element where to insert new item
        int idx=0; 
        while ( idx<list.size() && 
                ( lock.type.getOrder() > list.get(idx).type.getOrder() ) )
            idx++;
        
        // if an element with the same order is already present, keep only the existing one
        // unless overwriteSame is set, in which case the new one is inserted before it
        if ((idx<list.size()) && 
                (list.get(idx).type.getOrder() == lock.type.getOrder()) && !overwriteSame)
            return;
        
        list.add(idx, lock);
    }
    
    /**
     * E.g. LOCK_FOR_REMOVE gives " SELF_FOR_WRITE PARENTS_FOR_READ", leading space included.
     */
    private static String getFlagsString(int flags) {
        StringBuffer result = new StringBuffer();
        if ((flags & DependManager.LOCK_SELF_FOR_READ) != 0)
            result.append(" SELF_FOR_READ");
        if ((flags & DependManager.LOCK_SELF_FOR_WRITE) != 0)
            result.append(" SELF_FOR_WRITE");
        if ((flags & DependManager.LOCK_PARENTS_FOR_READ) != 0)
            result.append(" PARENTS_FOR_READ");
        if ((flags & DependManager.LOCK_CHILDREN_FOR_READ) != 0)
            result.append(" CHILDREN_FOR_READ");
        return result.toString(); 
    }    
}
