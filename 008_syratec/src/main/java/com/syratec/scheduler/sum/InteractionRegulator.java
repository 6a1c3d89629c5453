package com.syratec.scheduler.sum;

import com.syratec.util.NamedThreadFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Holds back schedule removals for suspended partitions and runs them when the partition is
 * unsuspended.
 */
public class InteractionRegulator {
	///	FIELDS
	
	private final ScheduledExecutorService jobExecutor;
	private final CoreHostInteraction coreHostInteraction;
	
	private final Set<Long> suspendedLists = new HashSet<Long>();
	private final Set<Long> suspendedPartitions = new HashSet<Long>();
	private final Map< Long, Queue<Runnable> > workPool = new HashMap< Long, Queue<Runnable> >();
	
	
	/// 	CONSTRUCTORS

	public InteractionRegulator(CoreHostInteraction coreHostInteraction) {
		super();
		this.coreHostInteraction = coreHostInteraction;
		// A single thread runs delayed jobs one at a time, in the order they were released.
		this.jobExecutor = Executors.newScheduledThreadPool(1, new NamedThreadFactory("sum-interact"));
	}
	
	
	///			METHODS
    
	
	/// public info methods 
	
	public boolean partitionSuspended(Long partitionId){
		return (partitionId != null) && suspendedPartitions.contains(partitionId);
	}
	
	
	public boolean listSuspended(Long listId){
		return (listId != null) && suspendedLists.contains(listId);
	}
	
	
	/**
	 * Returns the live set and not a copy; callers share its unsynchronized state.
	 */
	public Set<Long> getSuspendedPartitions() {
		return this.suspendedPartitions;
	}


	/**
	 * Suspends/unsuspends the specified partition; on unsuspending runs the jobs delayed for it.
	 * @return <code>true</code> if the partition was suspended before the call or <code>false</code> otherwise.
	 */
	public boolean regulatePartition( long partitionId, boolean suspend ) {
		try {
			boolean wasSuspended;
			// The workPool lock nests inside the suspendedPartitions lock; keep this order
			// everywhere to avoid deadlock.
			synchronized (this.suspendedPartitions) {
				wasSuspended = this.suspendedPartitions.contains( partitionId );
				if (suspend) {
					if (!wasSuspended) this.suspendedPartitions.add(partitionId);
				} else {
					if (wasSuspended) {
						this.suspendedPartitions.remove(partitionId);
						// UNSUSPENDED - execute delayed jobs in one thread \ runnable
						synchronized (this.workPool) {
							// The queue is removed before it runs, so jobs queued after this point
							// run right away instead of being delayed.
							final Queue<Runnable> jobs = this.workPool.remove(partitionId);
							if (null != jobs) {
								this.jobExecutor.execute( () -> {
									// One failing job is logged and does not stop the rest of the
									// queue.
									for (Runnable job : jobs) {
										try {
											job.run();
										} catch (Exception e) {
											SumUtils.error("Delayed notification job has thrown an exception", e);
										}
									}
									SumUtils.debug("Previously delayed, " + jobs.size() + " jobs were executed.");
								});
							}
						}
					}
				}
			}
			return wasSuspended;
		} catch (Exception e) {
			// On an unexpected exception it reports false, the same as "was not suspended".
			SumUtils.warn("Exception during suspending/unsuspending domain-related sum operations", e);
			return false;
		}

	}


	/**
	 * Returns the set of lists suspended by this instance.
	 */
	public Set<Long> getSuspendedLists() {
		return this.suspendedLists;
	}
	

	/**
	 * Adds/removes specified <code>listId</code> to the list of regulated lists.
	 * @return <code>true</code> if <code>listId</code> was regulated by this instance before the call or <code>false</code> otherwise.
	 */
	public boolean regulateList( long listId, boolean suspend ) {
		// Unlike partitions, list state has no lock and no delayed work; it is only a membership
		// set.
		final boolean wasSuspended = this.suspendedLists.contains( listId );
		if (suspend) {
			if (!wasSuspended) this.suspendedLists.add(listId);
		} else {
			if (wasSuspended) this.suspendedLists.remove(listId);
		}
		return wasSuspended;
	}

	
	
	public void execRemoveSchedule(final SumAppClasses.SumSchedule schedule, final boolean ignoreStatus) {
			SumUtils.debug("Starting removeSchedule() interaction for schedule %s", schedule.debugName());
			Runnable job = () -> {				
				this.coreHostInteraction.removeSchedule(schedule, ignoreStatus);		
				SumUtils.debug("Excess schedule %s has been removed from DB.", schedule.debugName());				
			};			
			// The check and the queueing are made under the suspendedPartitions lock, so an
			// unsuspend cannot drain the queue between them; the job itself runs outside the lock.
			boolean delayed;
			synchronized (this.suspendedPartitions) {
				delayed = this.suspendedPartitions.contains( schedule.getPartitionId() );
				if( delayed ) {
					// DELAYED
					synchronized( this.workPool ) {
						if( !workPool.containsKey( schedule.getPartitionId() ) ) {
							workPool.put( schedule.getPartitionId(), new LinkedList<>() );
						}
						workPool.get( schedule.getPartitionId() ).add(job);
					}
				}
			}
			if( !delayed ) {
				// NOT DELAYED
				job.run();
			}							 
		
	}
	
	
}
