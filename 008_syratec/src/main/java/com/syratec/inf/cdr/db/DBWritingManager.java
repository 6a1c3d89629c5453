/*
 * Buffers DBValue records in one DBTableQueue per ValueKind and writes them out on demand. post
 * routes each value to its kind's queue. flush drains the high-priority queues, then the others
 * unless restricted, and finally releases the updater's connection. When a logger exists, queue
 * sizes are logged before each flush, with fuller counts at most once a minute.
 */
package com.syratec.inf.cdr.db;

import java.util.HashMap;

import org.jboss.logging.Logger;

public class DBWritingManager {
	static final int INFO_QUEUE_SIZE_LOG_MESSAGE_THRESHOLD = 500;
	static final int FULL_FLUSH_STATISTICS_MIN_INTERVAL_MILLIS = 60_000;
	
	/**
	 * Starts at 0, so the first logged flush includes full statistics.
	 */
	private long lastFlushStatisticsLogTime = 0;
	private HashMap<ValueKind, DBTableQueue> map = new HashMap<ValueKind, DBTableQueue>();
	private DBUpdater updater;
	private ValueKind[] valueKinds;
	protected Logger log;
	
	/**
	 * The value's kind must be one given to the constructor, or map.get returns null and this
	 * throws NullPointerException.
	 */
	public void post(DBValue value) {
		map.get(value.getKind()).post(value);
		value.setWritingManager(this);
	}
	
	private void dumpFlushStatisticsToLog(boolean highPriorityOnly, boolean force)
	{
		long ts = System.currentTimeMillis();
		StringBuilder msg = new StringBuilder();
		msg.append("DBWritingManager.flush(")
				.append(highPriorityOnly ? "high priority" : "all")
				.append(force ? " force" : " normal")
				.append(")");
		// Example: last full log at 100_000 and now 170_000 gives 160_000 < 170_000, so full
		// counts are gathered. The timestamp advances even if nothing ends up logged.
		boolean fullStatistics = ( lastFlushStatisticsLogTime + FULL_FLUSH_STATISTICS_MIN_INTERVAL_MILLIS < ts );
		if (fullStatistics)
			lastFlushStatisticsLogTime = ts;
		int nonClosedCount = 0;
		int modifiedCount = 0;
		int forInsertCount = 0;
		int forUpdateCount = 0;
		
		int highPriorityQueueSize = 0;
		int normalQueueSize = 0;
		
		for(ValueKind kind : valueKinds) {
			DBTableQueue queue = map.get(kind);
			int sz = queue.getQueueSize();
			
			if ( kind.isHighPriority() ) {
				highPriorityQueueSize += sz;
			}else{
				normalQueueSize += sz;
			}
			
			if ( fullStatistics ) {
				DBTableQueue.QueueStats stats = queue.getStats();
				nonClosedCount += stats.nonClosedItemCount;
				modifiedCount += stats.modifiedItemCount;
				forInsertCount += stats.forInsertCount;
				forUpdateCount += stats.forUpdateCount;
			}
		}
		int queueSize = highPriorityQueueSize + normalQueueSize;
		msg.append(": CDR DB Queues size=")
			.append(queueSize)
			.append(" highPriorityQueueSize=")
			.append(highPriorityQueueSize)
			.append(" normalPriorityQueueSize=")
			.append(normalQueueSize);
		if (fullStatistics) {
			msg.append(" modified=")
				.append(modifiedCount)
				.append(" nonClosed=")
				.append(nonClosedCount)
				.append(" forUpdate=")
				.append(forUpdateCount)
				.append(" forInsert=")
				.append(forInsertCount);
		}
		// Example: 300 high-priority plus 250 normal items make 550, which is logged at info. An
		// empty total logs nothing.
		if ( queueSize > INFO_QUEUE_SIZE_LOG_MESSAGE_THRESHOLD)
			log.info(msg);
		else
		if ( queueSize > 0)
			log.debug(msg);
	}
	
	public void flush(boolean highPriorityOnly, boolean force) {
		// dumpFlushStatisticsToLog calls log without its own null check.
		if (log != null)
			dumpFlushStatisticsToLog(highPriorityOnly, force);
		for(ValueKind kind : valueKinds) {
			if ( kind.isHighPriority() ) {
				map.get(kind).flush(force);
			}
		}
		if ( !highPriorityOnly ) {
			for(ValueKind kind : valueKinds) {
				if ( !kind.isHighPriority() ) {
					map.get(kind).flush(force);
				}
			}
		}
		updater.freeConnection();
	}
	
	public DBWritingManager(long ownerId, DBUpdater updater, ValueKind[] valueKinds, Logger log) {
		this.updater = updater;
		this.valueKinds = valueKinds;
		this.log = log;
		// A kind listed twice replaces its first queue in map but stays twice in valueKinds, so
		// flush and logging visit that queue twice.
		for(ValueKind v : valueKinds) {
			map.put(v, new DBTableQueue(v, ownerId, updater, log));
		}
	}

	public long getCarrierId(String carrierName) {
		return updater.getCarrierId(carrierName);
	}
}
