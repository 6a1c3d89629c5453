/*
 * Declares a shared service for running work tagged by TaskSource, scheduling delayed Runnables or
 * Callables, mapping a time to a Priority, and handing out FTConnection objects and the
 * DBAssistant.
 */
package com.syratec.inf.fileTransfer.core.interfaces;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.Priority;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public interface FTAssistant {
	int getAvailablePoolSize(TaskSource taskSource);
	void execute(Runnable runnable, TaskSource taskSource);
	<V> ScheduledFuture<V> schedule(Callable<V> tCallable, long delay, TimeUnit unit);
	ScheduledExecutorService getScheduledExecutor();
	void lazyPurge();
	ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit);
	
	/**
	 * Both execute and getAvailablePoolSize take this tag, naming the work as a network connection
	 * or a database query.
	 */
	public static enum TaskSource {
		NetworkConnection, DBQuery
	};
	
	Priority getPriorityByTime(long time);
	
	FTConnection getConnection(FTCredentials credentials);
	DBAssistant getDBAssistant();
	
	void domainSync();
	int getDbQueryExecutorMaximumPoolSize();
	void setDbQueryExecutorMaximumPoolSize(int newMaximumPoolSize);
}
