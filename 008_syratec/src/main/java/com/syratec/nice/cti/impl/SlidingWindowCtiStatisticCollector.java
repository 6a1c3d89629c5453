package com.syratec.nice.cti.impl;

import com.syratec.nice.cti.CtiConnectionState;
import com.syratec.nice.imm.ImmPackage;
import com.syratec.time.SystemTime;
import com.google.common.base.Preconditions;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Maps;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Fully implemented and ready-to-use CTI statistic collector.
 * <p> 
 * SlidingWindowCtiStatisticCollector is a basic implementation of sliding-window concept
 * within a period of time with following functionalities:
 * <p>
 * 1. Returns how many times CTI link for an IMM package has gone down within a time window or for all IMM packages 
 * <p>
 * 2. Returns IMM packages that the CTI link collector controls
 * <p>
 * 3. Returns IMM packages that the corresponding CTI link has subscribed
 * <p>
 * SlidingWindowCtiStatisticCollector itself is thread safe. 
 * <p>
 * SlidingWindowCtiStatisticCollector uses recursively calling Scheduler.schedule to trigger timer events. 
 *
 */

public final class SlidingWindowCtiStatisticCollector implements CtiStatisticCollector {
	private final ScheduledExecutorService scheduler;
	private final long timeWindow_millisec;
	/**
	 * Per package, entries are kept in insertion order, which is time order because each entry is
	 * stamped with the clock reading taken under the lock.
	 */
	private final Map<ImmPackage, LinkedListMultimap<Long, CtiConnectionState>> stateHistory; //key: IMM package; value: Multimap <timestamp : Connection state>
	private final EnumSet<ImmPackage> subscribedPackages;
	private final EnumSet<ImmPackage> controlledPackages;
	private final Lock lock;
	/**
	 * Constructs SlidingWindowCtiStatisticCollector with specified time window and executor. 
	 * @param 	timeWindow the time interval in second that SlidingWindowCtiStatisticCollector expects to sample
	 * @param 	scheduler the service used to monitor & throw away old CTI connection state changes
	 */
	public SlidingWindowCtiStatisticCollector(long timeWindow, 
			ScheduledExecutorService scheduler) {
		this.scheduler = Preconditions.checkNotNull(scheduler);
		// Seconds are scaled to milliseconds here; every timestamp comparison and the timer delay
		// use this millisecond value.
		this.timeWindow_millisec = timeWindow * 1000; //convert to millisecond
		this.stateHistory = Maps.newHashMap();
		this.subscribedPackages = EnumSet.noneOf(ImmPackage.class);
		this.controlledPackages = EnumSet.noneOf(ImmPackage.class);
		this.lock = new ReentrantLock();
	}

	/**
	 * Associate SlidingWindowCtiStatisticCollector with a CTI link and begin to collect CTI link statistic.
	 * <p>
	 * bind(CtiLink) should only be invoked once with normal condition. But SlidingWindowCtiStatisticCollector will
	 * not prevent misuses.
	 * @param ctiLink CTI link needs to couple with SlidingWindowCtiStatisticCollector
	 */
	@Override
	public void bind(CtiLink ctiLink) {
		Preconditions.checkNotNull(ctiLink);
		final EnumSet<ImmPackage> ctiLinkSupportedPackages;
		lock.lock();
		try {
			// The supported set is read once and captured by the connection-state listener below,
			// so packages the link adds later are not recorded for state changes.
			ctiLinkSupportedPackages = ctiLink.getSupportedPackages();
			controlledPackages.addAll(ctiLinkSupportedPackages);
		} finally {
			lock.unlock();
		}
		// Listeners are registered outside the lock; callbacks take the lock themselves, so
		// registering while holding it is not needed.
		ctiLink.bind(new CtiSubscriptionListener() {  
			@Override
			public void onUnsubscribe(ImmPackage fromWhichPackage) {
				SlidingWindowCtiStatisticCollector.this.onUnsubscribe(fromWhichPackage);
			}

			@Override
			public void onSubscribe(ImmPackage fromWhichPackage) {
				SlidingWindowCtiStatisticCollector.this.onSubscribe(fromWhichPackage);
			}
		});

		ctiLink.bind(new CtiConnectionStateListener() {  
			@Override
			public void onConnectionStateChanged(CtiConnectionState state) {
				SlidingWindowCtiStatisticCollector.this.onConnectionStateChanged(state, ctiLinkSupportedPackages);
			}
		} );
	}

	/**
	 * Returns how many times CTI link has gone down for a specified IMM package within time window, 
	 * returns 0 if CTI link does not control this IMM package.
	 * @param immPackage IMM package needs to be examined
	 * @return how many times CTI link has gone down within a time window.
	 */
	@Override
	public int getLinkDownNumber(ImmPackage immPackage) {
		lock.lock();
		int linkDownNumber;
		try {
			long currentTime = SystemTime.asMillis();
			// Old entries are pruned before counting so only transitions inside the window are
			// seen; the timer is then rescheduled a full window ahead.
			resetStateHistory(currentTime);
			linkDownNumber = calcLinkDownNumber(immPackage);
			resetTimer();
		} finally {
			lock.unlock();
		}
		return linkDownNumber;
	}


	/**
	 * Returns how many times CTI link has gone down within a time window.
	 * @return how many times CTI link has gone down within a time window.
	 */
	@Override
	public int getLinkDownNumber() { 
		lock.lock();
		int linkDownNumber;
		try {
			long currentTime = SystemTime.asMillis();
			int totalDownNumber=0;
			resetStateHistory(currentTime);
			// The total is the sum of per-package counts, so one link outage affecting three
			// controlled packages counts as three.
			for (ImmPackage immPackage: controlledPackages) {
				totalDownNumber += calcLinkDownNumber(immPackage);
			}
			linkDownNumber = totalDownNumber;
			resetTimer();
		} finally {
			lock.unlock();
		}
		return linkDownNumber;
	}

	/**
	 * Returns all IMM packages that the CTI link collector and links control including unsubscribed packages.
	 * @return all IMM packages that the CTI link collector and links control
	 */
	@Override
	public EnumSet<ImmPackage> getPackageUnderControl() { 
		lock.lock();
		try {
			return EnumSet.copyOf(controlledPackages);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Returns all IMM packages that the CTI link has subscribed to.
	 * @return all IMM packages that the CTI link has subscribed to
	 */
	@Override
	public EnumSet<ImmPackage> getSubscribedPackages() {
		lock.lock();
		try {
			return EnumSet.copyOf(subscribedPackages);
		} finally {
			lock.unlock();
		}
	}

	private void onConnectionStateChanged(final CtiConnectionState state, final EnumSet<ImmPackage> immPackages) {
		lock.lock();
		try {
			long currentTime = SystemTime.asMillis();
			// Pruning happens before the new point is appended, so the shifted boundary point
			// always precedes the new entry.
			resetStateHistory(currentTime);
			for(ImmPackage immPackage : immPackages) {
				updateStateHistory(currentTime, state, immPackage);
			}
			resetTimer();
		} finally {
			lock.unlock();
		}
	}

	private void onSubscribe(ImmPackage immPackage) {
		lock.lock();
		try {
			subscribedPackages.add(immPackage);
		} finally {
			lock.unlock();
		}
	}

	private void onUnsubscribe(ImmPackage immPackage){
		lock.lock();
		try {
			subscribedPackages.remove(immPackage);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public String toString() {
		StringBuilder statisticBuilder = new StringBuilder("Subscribed packages: " + getSubscribedPackages() + "\n");
		statisticBuilder.append("Number of times CTI link went down: "+ getLinkDownNumber() + "\n");
		// Each getLinkDownNumber call takes the lock separately, so the total and per-package
		// lines may reflect slightly different moments.
		for (ImmPackage immPackage : controlledPackages) {
			statisticBuilder.append("Number of times CTI link went down for " + immPackage + ": " + getLinkDownNumber(immPackage) + "\n");
		}
		return statisticBuilder.toString();
	}

	private ScheduledFuture<?> timerTask = null;
	
	/**
	 * Only one pending timer exists at a time; any caller that prunes cancels the old task and
	 * schedules a new one a full window later.
	 */
	private void resetTimer() {
		if (timerTask != null) {
			timerTask.cancel(false);
			timerTask = null;
		}
		// Once the scheduler is shut down no further task is scheduled, and pruning then happens
		// only on queries and state changes.
		if (! scheduler.isShutdown()) {
			timerTask = scheduler.schedule(new Runnable() {
				@Override
				public void run() {
					lock.lock();
					try {
						long currentTime = SystemTime.asMillis();
						resetStateHistory(currentTime);
						// The task reschedules itself, so pruning keeps running for as long as the
						// scheduler is alive.
						resetTimer();
					} finally {
						lock.unlock();
					}
				}
			},timeWindow_millisec, TimeUnit.MILLISECONDS);
		}
	}

    //Count how many times CTI link went down for an IMM package within the recorded history
	private int calcLinkDownNumber(ImmPackage immPackage) {
		int downTimes = 0;
		if (! stateHistory.containsKey(immPackage)) {
			return downTimes;
		}
		boolean isOnDownState = false;
		for (CtiConnectionState historyState : stateHistory.get(immPackage).values()) {
			if (historyState == CtiConnectionState.CONNECTED) {
				isOnDownState = false;
			} else {
				if (! isOnDownState) {
					isOnDownState = true;
					downTimes++;
				}
			}
		}
		return downTimes;
	}

	/**
	 * History for a package starts only with a CONNECTED state; earlier non-CONNECTED states are
	 * dropped, so a link that has never connected reports 0 downs.
	 */
	private void updateStateHistory(long currentTime, CtiConnectionState currentState, ImmPackage immPackage) {
		LinkedListMultimap<Long, CtiConnectionState> packageDedicatedHistory;
		if (stateHistory.containsKey(immPackage)) {
			packageDedicatedHistory = stateHistory.get(immPackage);
			packageDedicatedHistory.put(currentTime, currentState);
		} else {
			if (currentState == CtiConnectionState.CONNECTED) { 
				packageDedicatedHistory = LinkedListMultimap.create();
				packageDedicatedHistory.put(currentTime, currentState);
				stateHistory.put(immPackage, packageDedicatedHistory);
			}
		}
	}

	private void resetStateHistory(long currentTime) {
		for (ImmPackage immPackage : stateHistory.keySet()) {
			LinkedListMultimap<Long, CtiConnectionState> packageDedicatedHistory = stateHistory.get(immPackage);
			CtiConnectionState lastOldState = null;
			Iterator<Map.Entry<Long, CtiConnectionState>> historyIter = packageDedicatedHistory.entries().iterator();
			while (historyIter.hasNext()) {
				Map.Entry<Long, CtiConnectionState> historyPoint = historyIter.next();
				// Entries are time ordered, so the scan stops at the first one inside the window;
				// for example, with a 60000 ms window at time 100000, entries before 40000 are
				// removed.
				if (historyPoint.getKey() >= currentTime-timeWindow_millisec) {
					break;
				} 
				lastOldState = historyPoint.getValue();
				historyIter.remove();
			}
			// The last removed state is reinserted at the window's start so the state in force
			// when the window opens is kept; without it, a down run that began earlier would lose
			// its context.
			if (lastOldState != null) {
				CtiConnectionState shiftedPoint = lastOldState;
				LinkedListMultimap<Long, CtiConnectionState> newPackageDedicatedHistory = LinkedListMultimap.create();
				newPackageDedicatedHistory.put(currentTime-timeWindow_millisec, shiftedPoint);
				newPackageDedicatedHistory.putAll(packageDedicatedHistory);
				// A new multimap is built because the boundary point has to go first; the original
				// keeps insertion order and cannot be prepended to.
				stateHistory.put(immPackage, newPackageDedicatedHistory);
			}
		}
	}

}
