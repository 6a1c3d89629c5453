/*
 * Accepts connector work per call event and runs it on a bounded worker pool. processConnectors()
 * drops events that no connector needs and appends a ConnectorExecutorImpl to a FIFO queue capped
 * at MAX_QUEUE_SIZE; when the queue is full it first evicts and cancels the oldest task. It then
 * starts a WorkingThread if fewer than MAX_ACTIVE_TASKS are running, and each WorkingThread takes
 * tasks from the head, cancels expired ones and runs the rest until the queue is empty. The queue,
 * the running-worker count and the shutdown flag change only while lock is held; cancellations and
 * results go to a StatsManager, and all tasks share one HttpConnectionPool.
 */
package com.syratec.cc.connectors.manager;

import com.syratec.cc.campaign.impl.util.SystemProperty;
import com.syratec.cc.connectors.ConnectorEvent;
import com.syratec.cc.connectors.ConnectorEventContext;
import com.syratec.cc.connectors.ConnectorEventHandler;
import com.syratec.cc.connectors.ConnectorExecutionResultInfo;
import com.syratec.cc.connectors.ConnectorExecutionUtil;
import com.syratec.cc.connectors.manager.httpconnection.HttpConnectionPool;
import com.syratec.cc.connectors.manager.httpconnection.HttpConnectionPoolImpl;
import com.syratec.cc.eventLog.EventLogger;
import com.syratec.cc.interfaces.ConnectorValue;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.concurrent.locks.ReentrantPriorityLock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import javax.net.ssl.SSLContext;

import org.jboss.logging.Logger;

public class ConnectorManagerImpl implements ConnectorManager
{
	private static final String PREFIX_FOR_FIVE9_PROPERTY_NAME = "com.syratec.cc.connectors.mgr.";
	private static final String MAX_ACTIVE_TASKS_FIVE9_PROPERTY_NAME = "MaxActiveTasks";
	private static final String MAX_QUEUE_SIZE_PER_ROUTE_FIVE9_PROPERTY_NAME = "MaxQueueSize";

	/**
	 * Queued tasks older than this (600000 ms) are cancelled instead of run;
	 * ConnectorExecutorImpl.doesExpired() reads it.
	 */
	static final long TASK_EXPIRATON_TIME = 10 * 60 * 1000L;
	private static final String LOG_PREFIX = ConnectorManagerImpl.class.getPackage().getName() + ".";
	private static final long LOGGING_INTERVAL = 15 * 60 * 1000L;		// 15 minutes
	private static final int MAX_LOGGED_REASON = 3;

	/**
	 * Bounded to the range 500–10000 with a default of 1000. The value comes from the system
	 * property com.syratec.cc.connectors.mgr.MaxQueueSize.
	 */
	private static final int MAX_QUEUE_SIZE = getInt(500, 10000, 1000, MAX_QUEUE_SIZE_PER_ROUTE_FIVE9_PROPERTY_NAME);
	/**
	 * Worker limit from the MaxActiveTasks property, with min 5, max 100 and default 10; it serves
	 * as both the pool size and the cap on activeTasksCount.
	 */
	private static final int MAX_ACTIVE_TASKS = getInt(5, 100, 10, MAX_ACTIVE_TASKS_FIVE9_PROPERTY_NAME);

	private final Logger log;
	private final long domainId;

	/**
	 * Guards taskQueue, activeTasksCount and isShutdown; the HTTP work itself runs outside this
	 * lock.
	 */
	private final Lock lock = new ReentrantPriorityLock(1000, null, "Connector executor layer");

	private final StatsManager statsManager;
	private final ExecutorService executorService;
	private final HttpConnectionPool cm;

	/**
	 * The oldest task is at the head; overflow eviction and getTask() both take from the head.
	 */
	private final LinkedList<ConnectorExecutorImpl> taskQueue = new LinkedList<ConnectorExecutorImpl>();
	private boolean isShutdown;
	/**
	 * Number of WorkingThread runnables handed to the pool that have not yet exited;
	 * checkActiveTasksCount() raises it, and a worker lowers it when it finds the queue empty.
	 */
	private int activeTasksCount;

	public ConnectorManagerImpl(long domainId, F9ThreadFactory threadFactory, EventLogger eventLogger)
	{
		this.domainId = domainId;
		this.isShutdown = false;
		this.log = getLogger(ConnectorManagerImpl.class.getSimpleName());
		// The executor's own queue holds at most MAX_ACTIVE_TASKS workers; pending work waits in
		// taskQueue instead. A worker handed over while every pool thread is still finishing waits
		// in that queue, so execute() is not rejected.
		ThreadPoolExecutor pool = new ThreadPoolExecutor(MAX_ACTIVE_TASKS, MAX_ACTIVE_TASKS, 300L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
														threadFactory.newThreadFactory("ConnectorsExecutorPool"));
		// Idle pool threads end after 300 seconds, even though they are core threads.
		pool.allowCoreThreadTimeOut(true);
		this.executorService = pool;

		this.cm = new HttpConnectionPoolImpl(domainId, threadFactory, getLogger(HttpConnectionPoolImpl.class.getSimpleName()));
		this.statsManager = new StatsManager(LOGGING_INTERVAL, MAX_LOGGED_REASON, eventLogger, threadFactory, log);
	}

	private Logger getLogger(String subComponentName)
	{
		// For example, domain 42 and ConnectorManagerImpl give the logger name
		// com.syratec.cc.connectors.manager.42.ConnectorManagerImpl.
		return Logger.getLogger(LOG_PREFIX + domainId + "." + subComponentName);
	}

	/**
	 * Do we need to process any of the given connectors for the given event.
	 * @param connectors
	 * @param event
	 * @return
	 */
	private boolean doesProcessingNeeded(Collection<ConnectorValue> connectors, ConnectorEvent event)
	{
		// Stops at the first connector that needs the event; an empty collection yields false.
		for (ConnectorValue connector : connectors)
		{
			if (ConnectorEventHandler.doesProcessingNeeded(connector.getFlags(), connector.getPDDispositions(), event))
				return true;
		}
		return false;
	}

	/**
	 * Execute connectors with flag POST if dispositionIds contains call's disposition ID.
	 * If this layer is not available at the moment, the task is skipped.
	 * @param connectors
	 * @param context
	 * @param event
	 */
	@Override
	public void processConnectors(Collection<ConnectorValue> connectors, ConnectorEventContext context, ConnectorEvent event)
	{
		// Events that no connector needs are dropped before the lock is taken, so they never
		// occupy queue space.
		if (!doesProcessingNeeded(connectors, event))
		{
			if (log.isDebugEnabled()) log.info("processConnectors for call " + event.getCallSessionId() + " skipped");
			return;
		}

		if (log.isDebugEnabled()) log.info("processConnectors for call " + event.getCallSessionId());
			
		ConnectorExecutorImpl task;
		lock.lock();
		try
		{
			if (isShutdown)
			{
				log.warn("Connection executor is stopped.");
				return;
			}

			// With the default cap of 1000, a new task that arrives while 1000 are pending evicts
			// the head, which is cancelled with reason -2, so the queue never grows past the cap.
			if (taskQueue.size() == MAX_QUEUE_SIZE)
			{		
				task = null;
				try
				{
					task = taskQueue.remove();
				}
				catch (NoSuchElementException e)
				{}
				
				if (task != null)
				{
					if (log.isDebugEnabled())
					{
						log.debug("Queue overflow. Remove task " + task.getSessionId());
					}

					cancelTask(task, -2);
				}
			}
			
			// Queuing the task and possibly starting a worker happen in one locked section, so a
			// worker about to exit either sees this task or has already lowered the count that
			// lets a new worker start.
			taskQueue.offer(new ConnectorExecutorImpl(domainId, connectors, context, event, cm, statsManager, log));

			checkActiveTasksCount();
		}
		finally
		{
			lock.unlock();
		}
	}
	
	/**
	 * Processes result of POST connectors execution.
	 * @param result 
	 */
	@Override
	public void processExecutionResult(ConnectorExecutionResultInfo result)
	{
		statsManager.onExecutionResult(result, true);
	}
	
	public boolean isShutdowned()
	{
		return isShutdown;
	}
	
	private void cancelTask(ConnectorExecutorImpl executor, int reason)
	{
		if (log.isDebugEnabled())
			log.debug("Cancel connector task: " + executor.debugStrUrlOfConnectors() + " for sessionId " + executor.getSessionId() +
					  " by reason " + ConnectorExecutionUtil.getReasonMessage(reason) + "(id=" + reason + ")");

		// Reports a FAILED result that carries a single reason code; the cancelled task itself is
		// never run.
		List<Integer> reasons = new ArrayList<Integer>();
		reasons.add(reason);
		ConnectorExecutionResultInfo result = new ConnectorExecutionResultInfo(executor.getSessionId(), ConnectorExecutionResultInfo.ResultCode.FAILED, reasons);
		statsManager.onExecutionResult(result, false);
	}

	/**
	 * Remove all pending tasks from the queue and shutdown the thread pool.
	 */
	@Override
	public void shutdown()
	{
		lock.lock();
		try
		{
			if (isShutdown)
				return;

			isShutdown = true;

			// Each cancellation has its own catch, so one failure does not stop the remaining
			// tasks from being reported.
			for (ConnectorExecutorImpl executor : taskQueue)
			{
				try
				{
					cancelTask(executor, -1);
				}
				catch (Throwable th)
				{
					log.error("Error when cancel task " + this, th);
				}
			}

			taskQueue.clear();
			statsManager.shutdown();
			// shutdownNow() interrupts running workers; the queue is already cleared, so a worker
			// that keeps looping finds nothing and exits.
			executorService.shutdownNow();
		}
		finally
		{
			lock.unlock();
		}

		// This runs outside the lock and only on the first shutdown call, because repeat calls
		// return inside the try.
		cm.shutdown();
	}

	/**
	 * The caller must hold lock. Expired tasks found at the head are cancelled with reason -2 and
	 * skipped; null means the queue is empty.
	 */
	private ConnectorExecutorImpl getTask()
	{
		while(taskQueue.size() > 0)
		{
			ConnectorExecutorImpl executor = taskQueue.remove(0);
			if (!executor.doesExpired())
				return executor;
			else
				cancelTask(executor, -2);
		}

		return null;
	}
	
	private void checkActiveTasksCount()
	{
		// With 10 workers running, the new task just waits in the queue until a running worker
		// picks it up in its next getTask().
		if(activeTasksCount < MAX_ACTIVE_TASKS)
		{
			executorService.execute(new WorkingThread());
			onNewTaskAdded();
		}
	}

    private void onNewTaskAdded()
    {
        activeTasksCount++;
    }

    private void onTaskCompleted()
    {
        activeTasksCount--;
    }

	private class WorkingThread implements Runnable
	{
        /**
         * The last task this worker took; it stays set after that task finishes, until the next
         * one is taken.
         */
        ConnectorExecutorImpl executor = null;

        @Override
		public void run()
		{
			// Only the queue lookup holds the lock; executor.run() is called after unlocking, so
			// new tasks can be queued during long HTTP calls.
			while (true)
			{
                try {
                    lock.lock();
                    try {
                        executor = getTask();
                        if (executor == null) // no more tasks in the queue
                        {
                            // The count is lowered in the same locked section that saw the empty
                            // queue, which keeps it in step with processConnectors().
                            onTaskCompleted();
                            return;
                        }
                    } finally {
                        lock.unlock();
                    }
                        
                    executor.run();
                }
                catch (Throwable th) {
                    // A failing task is logged, and the loop moves on to the next task instead of
                    // ending the worker.
                    log.error("Error when execute task " + executor, th);
                }
			}
		}
		
		public ConnectorExecutorImpl getActiveTask()
		{
			return executor;
		}
	}

    @Override
    public void reinitialize(SSLContext sslcontext)
    {
        // re-initialize the connection pool with new SSL context.
        cm.reinitialize(sslcontext);
    }
    
    private static int getInt(int min, int max, int def, String name)
	{
		// The full property name is the prefix plus the short name, for example
		// com.syratec.cc.connectors.mgr.MaxQueueSize.
		return new SystemProperty.IntegerSystemProperty(PREFIX_FOR_FIVE9_PROPERTY_NAME + name, min, max, def).get();
	}
}
