/*
 * Gathers every constructor and static helper that DCComRmqService needs into one injected object:
 * thread groups, thread factories, executors, queues, the connector, transactions and provider and
 * host lookups. Each method only forwards to a constructor or a static call, so the service
 * reaches them only through this instance.
 */
package com.syratec.dccom.impl.rmq;

import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.concurrent.NamedThreadPoolExecutor;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class DCComRmqServiceContext
{
	/**
	 * Obtains the Id of this provider.
	 *
	 * @return the Id of this provider
	 */
	public Long getThisProviderId()
	{
		return EJBUtils.getThisProviderId();
	}

	public ThreadGroup createThreadGroup(String name) {
		return new ThreadGroup(name);
	}

	public F9ThreadFactory newThreadFactory(ThreadGroup threadGroup, String threadNamePrefix) {
		return F9ThreadFactoryFactory.newThreadFactory(threadGroup, threadNamePrefix);
	}

	public ThreadPoolExecutor createNamedThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory)
	{
		// Used for the delivery pool, while createThreadPoolExecutor builds a plain
		// ThreadPoolExecutor for the client pool.
		return new NamedThreadPoolExecutor(
				corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
	}

	public BlockingQueue<Runnable> createLinkedBlockingQueue()
	{
		// The queue is unbounded, so a pool whose core equals its maximum never grows past the
		// core size and queues every extra task instead of rejecting it.
		return new LinkedBlockingQueue<Runnable>();
	}

	public ThreadPoolExecutor createThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
			TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory)
	{
		return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
	}

	public ScheduledExecutorService newSingleThreadScheduledExecutor(ThreadFactory threadFactory)
	{
		// The single scheduler thread is made by the given factory, so it joins the caller's
		// thread group and naming prefix.
		return Executors.newSingleThreadScheduledExecutor(threadFactory);
	}

	public DCComRmqConnector createDCComRmqConnector(
			Logger log,
			ThreadGroup threadGroup,
			ThreadFactory threadFactory,
			ExecutorService deliveryExecutor,
			ExecutorService rmqExecutor,
			ScheduledExecutorService heartbeatExecutor)
	{
		return new DCComRmqConnector(
				log, threadGroup, threadFactory, deliveryExecutor, rmqExecutor, heartbeatExecutor);
	}

	public Transaction beginJoinableTransaction()
	{
		return TransactionUtils.beginJoinableTransaction();
	}

	/**
	 * @see EJBUtils#getThisHost(boolean)
	 */
	public HostLocal getThisHost(boolean readWrite)
			throws NamingException, FinderException
	{
		// The service passes false for readWrite when it only reads the configuration during sync.
		return EJBUtils.getThisHost(readWrite);
	}
}
