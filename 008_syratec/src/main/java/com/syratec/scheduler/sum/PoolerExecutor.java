package com.syratec.scheduler.sum;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs one fixed-rate pooler per Domain Server and hands partitions to it; a single core thread
 * means poolers never overlap.
 */
class PoolerExecutor< PoolerThread extends PoolerExecutor.Pooler > extends ScheduledThreadPoolExecutor {

	private static final Random RANDOM = new Random();
	

/// internal classes

	public interface PoolerFactory< PoolerThread extends Runnable> {
		PoolerThread createPooler( String dsName );
	}

	
	/**
	 * Scheduled pooler augmented with a <code>dsName</code> field 
	 * (used as a key in the poolers map).
	 */
	public interface Pooler extends Runnable {
		public boolean addPartition(Long partitionId);	
		public boolean removePartition(Long partitionId);
		public boolean hasPartitions();

		/** A name of Domain Server all partitions served by this instance reside on. */
		public String dsName();
	}


	private class PoolerInfo {
		public final PoolerThread pooler; 
		public final ScheduledFuture<?> future;
		public PoolerInfo( PoolerThread pooler, ScheduledFuture<?> future ) {
			super();
			this.pooler = pooler;
			this.future = future;
		}
	}

	
///  fields

	/**
	 * A map of Pooler thread instances served by this Executor, keyed by DS name.  
	 */
	private final Map< String, PoolerInfo > poolers = new HashMap< String, PoolerInfo >(); 
	
	/**
	 * A set of partitions being currently served by this Executor. 
	 */
	private final Set< Long > partitions = new HashSet<>(1024 * 4);  // for quick membership check
	private final PoolerFactory<PoolerThread> poolerFactory;
	
	private final VccObjectsInfo.VccObjectsInfoCache infoCache;
	private final long startDelay;
	private final long timing;
	private final double randomShiftFactor;
	

///	methods 

	public PoolerExecutor(ThreadFactory threadFactory, PoolerFactory<PoolerThread> poolerFactory, VccObjectsInfo.VccObjectsInfoCache infoCache, long startDelay, long timing, double randomShiftFactor) {
		super( 1, threadFactory );
		this.poolerFactory = poolerFactory;
		this.infoCache = infoCache;
		this.startDelay = startDelay;
		this.timing = timing;
		this.randomShiftFactor = randomShiftFactor;
	}
	
	
	public void servePartition(Long partitionId) {
		if (partitionId == null) return;
		final String dsName = this.infoCache.getInfoByPartition( partitionId ).dbInfo.dsName;
		
		synchronized (this.poolers) {
			PoolerInfo poolerInfo = this.poolers.get(dsName);
			if (poolerInfo == null) {
				// No runnable yet - initialize
				final PoolerThread pooler = this.poolerFactory.createPooler(dsName);
				try {
					// Random jitter of up to randomShiftFactor periods spreads pooler starts out;
					// e.g. timing 60000 with factor 0.5 shifts by 0 to 30000 ms.
					final long startRandomShift = Math.round( RANDOM.nextDouble() * this.randomShiftFactor * this.timing ); 
					final long totalDelay = this.startDelay + startRandomShift;
					final ScheduledFuture<?> future = this.scheduleAtFixedRate(pooler, totalDelay, this.timing, TimeUnit.MILLISECONDS);
					// The arguments are indexed, so the rate (3$) and delay (2$) appear out of
					// argument order.
					SumUtils.info("Pooler for DS %1$s scheduled at the rate of %3$g seconds with %2$g seconds delay",
							dsName, totalDelay / 1000.0, this.timing / 1000.0);
					poolerInfo = new PoolerInfo(pooler, future);
					this.poolers.put(dsName, poolerInfo);
				} catch (RejectedExecutionException e) {
					SumUtils.error("Error initializing pooler", e);
					// Rethrown after logging, so no pooler entry is recorded and a later call
					// tries again.
					throw e;
				}
			}
			this.partitions.add(partitionId);
			final boolean chg = poolerInfo.pooler.addPartition(partitionId);
			SumUtils.debug("servePartition: partition #%d is %s served by Pooler \"%s\"", partitionId, (chg ? "now" : "already"), dsName);			
		}
	}
	

	/**
	 * Cancel this partition serving (if it was served) and cancel the pooler when it has no partitions left.
	 */	
	public void unservePartition(Long partitionId){
		if (partitionId == null) return;
		final String dsName = this.infoCache.getInfoByPartition( partitionId ).dbInfo.dsName;
		
		synchronized (this.poolers) {
			final PoolerInfo poolerInfo = this.poolers.get(dsName);
			if (poolerInfo == null) {
				SumUtils.debug("unservePartition: Pooler for partition #%d (DS \"%s\") is not scheduled", 
						partitionId, dsName);
				return;
			}
			final boolean chg = poolerInfo.pooler.removePartition(partitionId); 
			this.partitions.remove(partitionId);
			SumUtils.debug("unservePartition: partition #%d %s unserved by Pooler \"%s\"", 
					partitionId, (chg ? "becomes" : "was not"), dsName);			
			// A pooler with no partitions left is cancelled without interrupting a run in
			// progress, and its entry is dropped so the next serve creates a new one.
			if (!poolerInfo.pooler.hasPartitions()) {
				poolerInfo.future.cancel(false);
				SumUtils.info("Pooler for DS \"%s\" became unneeded and was removed", dsName);
				this.poolers.remove(dsName);
			}
		}
	}
	

	/**
	 * return all the partitions this Executor is serving currently.
	 */
	public Set<Long> getServedPartitions() {
		synchronized (this.poolers) {
			// Returns a snapshot copy taken under the lock, so callers may iterate it freely.
			return new HashSet<Long>( this.partitions);
		}
	}

}
