/*
 * Limits concurrent holders of one named resource by dividing a pool of 10,000 permits among
 * handles. Each handle takes 10000/limit permits, fixed when the handle is created; with a limit
 * of 4 that is 2500 each, so four handles fill the pool. A handle's acquire polls tryAcquire in
 * one-second steps, so a cancel() from another thread is noticed within about a second. Each
 * release records wait and lock durations into counters guarded by statsLock, and getStats takes a
 * snapshot of them.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.ReportExecutionCancelledException;
import com.syratec.util.InvalidStateException;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Semaphore for a single resource name, allowing up to limit concurrent holders.
 * The primary working method is acquire() returning a semaphore handle.
 */
public class ResourceSemaphore
{
	@SuppressWarnings("unused")
	private static final String RCSID = "$Id: $";

	/**
	 * Total permits; each handle takes PERMITS_COUNT_MULT/limit of them.
	 */
	private static final int PERMITS_COUNT_MULT=10000;

	private final String resourceName;
	private final Semaphore semaphore;
	/**
	 * Volatile so that handles created after setLimit see the new value; existing handles keep the
	 * permit count they were built with.
	 */
	private volatile int limit;

	public ResourceSemaphore(String resourceName, int limit){
		this.limit = limit;
		this.resourceName = resourceName;
		this.semaphore = new Semaphore(PERMITS_COUNT_MULT);
	}

	public String getResourceName()
	{
		return resourceName;
	}

	/**
	 * The snapshot is built under statsLock, so the sums, the count and the maxima are read
	 * together.
	 */
	public SemaphoreStats getStats()
	{
		SemaphoreStats stats;
		synchronized( statsLock )
		{
			stats = new SemaphoreStats();
		}
		return stats;
	}

	public SemaphoreHandle acquire() throws ReportExecutionCancelledException
	{
		SemaphoreHandle handle = new SemaphoreHandle();
		handle.acquire();
		return handle;
	}

	public int getLimit() { return limit; }
	public void setLimit( int limit ) { this.limit = limit; }

	/**
	 * Snapshot taken from the outer semaphore's fields at construction. Averages use integer
	 * division of a sum by the count, so a wait sum of 2500 over 3 releases gives 833. They are
	 * zero when no release has been recorded.
	 */
	public class SemaphoreStats
	{
		private final String name;
		private final int count;
		private final long avgWait;
		private final long avgLock;
		private final long maxWait;
		private final long maxLock;

		public SemaphoreStats()
		{
			this.name = resourceName;
			this.count = statsCount;
			this.avgWait = count>0 ? waitDurationSum/count : 0L;
			this.avgLock = count>0 ? lockDurationSum/count : 0L;
			this.maxWait = maxWaitDuration;
			this.maxLock = maxLockDuration;
		}

		public String getName() { return name; }
		public int getCount() { return count; }
		public long getAvgWait() { return avgWait; }
		public long getAvgLock() { return avgLock; }
		public long getMaxWait() { return maxWait; }
		public long getMaxLock() { return maxLock; }

		@Override
		public String toString()
		{
			return
				"[name=" + name +
				", count=" + count +
				", avgWait=" + avgWait +
				", avgLock=" + avgLock +
				", maxWait=" + maxWait +
				", maxLock=" + maxLock + "]";
		}
	}

	public class SemaphoreHandle
	{
		private long waitStartTimestamp;
		private long lockStartTimestamp;
		private long lockEndTimestamp;
		private volatile boolean acquired;
		private volatile boolean cancelled;

		private final int permits;

		/**
		 * Synchronized and guarded by acquired, so repeated calls return the permits and record
		 * stats only once.
		 */
		public synchronized void release()
		{
			if(acquired){
				semaphore.release(permits);
				lockEndTimestamp=System.currentTimeMillis();

				updateStats(getWaitTime(), getLockTime());
				acquired=false;
			}
		}

		public void cancel()
		{
			this.cancelled = true;
		}

		/**
		 * Before the lock is obtained, measures from the start of waiting to now; after that, from
		 * the start of waiting to the start of the lock.
		 */
		public long getWaitTime()
		{
			return
				this.lockStartTimestamp>0 ?
				this.lockStartTimestamp - this.waitStartTimestamp :
				System.currentTimeMillis() - this.waitStartTimestamp;
		}

		public long getLockTime()
		{
			if(this.lockStartTimestamp==0)
				return 0;
			else
				return this.lockEndTimestamp>0 ?
					this.lockEndTimestamp - this.lockStartTimestamp :
					System.currentTimeMillis() - this.lockStartTimestamp;
		}

		public boolean isCancelled() { return cancelled; }

		@Override
		public String toString()
		{
			return
				"[waitTime=" + getWaitTime() +
				", lockTime=" + getLockTime() +
				", cancelled=" + cancelled + "]";
		}

		public SemaphoreStats getStats()
		{
			return ResourceSemaphore.this.getStats();
		}

		private SemaphoreHandle()
		{
			this.permits=PERMITS_COUNT_MULT/limit;
		}

		/**
		 * One-shot: a non-zero wait start shows that acquire has already been called.
		 */
		private void acquire() throws ReportExecutionCancelledException
		{
			if(this.waitStartTimestamp>0)
				throw new InvalidStateException("SemaphoreHandle.acquire() can be called only once");

			waitStartTimestamp=System.currentTimeMillis();
			while(!acquired && !cancelled){
				try
				{
					// The one-second timeout lets the loop check cancelled again.
					if(semaphore.tryAcquire(permits,1,TimeUnit.SECONDS)){
						lockStartTimestamp=System.currentTimeMillis();
						acquired=true;
					}
				}
				catch ( InterruptedException e )
				{
					if(Thread.interrupted()){
						throw new ReportExecutionCancelledException();
					}
				}
			}

			// If cancellation came after the lock was obtained, release returns the permits; if
			// the lock was never obtained, release does nothing.
			if(cancelled){
				release();
				throw new ReportExecutionCancelledException();
			}
		}
	}

	/*
	 * Stats collection
	 */

	private final Object statsLock = new Object();

	/**
	 * Running totals across all releases, guarded by statsLock.
	 */
	private long waitDurationSum;
	private long lockDurationSum;
	private int statsCount;

	@SuppressWarnings("unused")
	private int maxWaitSize;
	@SuppressWarnings("unused")
	private int maxLockSize;
	private long maxWaitDuration;
	private long maxLockDuration;

	/**
	 * Queue length and used slots come from the live semaphore, read outside statsLock. Example:
	 * with a limit of 4 and 5000 permits free, 2 slots are available and 2 are used.
	 */
	private void updateStats(long waitTime, long lockTime){
		final int queueLength = semaphore.getQueueLength();
		final int div=PERMITS_COUNT_MULT/limit;
		final int available=semaphore.availablePermits()/div;
		final int used=limit-available;

		synchronized(statsLock){
			waitDurationSum+=waitTime;
			lockDurationSum+=lockTime;

			if(maxWaitDuration<waitTime)
				maxWaitDuration=waitTime;
			if(maxLockDuration<lockTime)
				maxLockDuration=lockTime;

			statsCount++;

			if(maxWaitSize<queueLength)
				maxWaitSize=queueLength;
			if(maxLockSize<used)
				maxLockSize=used;
		}
	}
}
