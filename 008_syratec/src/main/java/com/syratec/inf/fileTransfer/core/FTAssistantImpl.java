package com.syratec.inf.fileTransfer.core;

import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.Priority;
import com.syratec.inf.fileTransfer.core.connection.FTConnectionCommonImpl;
import com.syratec.inf.fileTransfer.core.connection.FTConnectionProxy;
import com.syratec.inf.fileTransfer.core.interfaces.DBAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTConnection;
import com.syratec.inf.fileTransfer.database.DBAssistantImpl;
import com.syratec.inf.fileTransfer.protocol.FTPConnectionImpl;
import com.syratec.inf.fileTransfer.protocol.SFTPConnectionImpl;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.upload.interfaces.TransferConstants;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

/**
 * Implements abstraction layer that provides functionality required by file transfer
 * to be executed but isolated the core transfer logic from the infrastructure:
 * <ul>
 * <li>obtain a network connection with expected network protocol</li>
 * <li>simple tasks execution </li>
 * <li>time adjustment and task scheduling facilities</li>
 * </ul>
 * Core classes are generic and abstract and any modifications can be
 * done individually in each implementer class.
 */

public class FTAssistantImpl implements FTAssistant {
	private static org.jboss.logging.Logger log = org.jboss.logging.Logger.getLogger(FTAssistantImpl.class);

	/**
	 * Each pool size can be overridden by a system property; the database pool takes the larger of
	 * the minimum pool size and the connection count unless set explicitly.
	 */
	private static final int minimumCorePoolThreads = PropUtil.getSystemPropertyInt("com.syratec.fileTransfer.executor.minimumCorePoolThreads", 80);
	private static final int dbConnections = PropUtil.getSystemPropertyInt("com.syratec.fileTransfer.db.connections", 20, log);
	private static final int dbQueryThreads = PropUtil.getSystemPropertyInt("com.syratec.fileTransfer.executor.dbQueryThreads", Math.max(minimumCorePoolThreads,dbConnections));
	public static final int keepAliveTime = PropUtil.getSystemPropertyInt("com.syratec.fileTransfer.executor.keepAliveTime",5*60*1000);
	public static final int lazyPurgeThreashold = PropUtil.getSystemPropertyInt("com.syratec.fileTransfer.ThreadPool.purgeThreshold", 1024);
	private static final String globalFive9KeyFile =
			PropUtil.getSystemPropertyString("com.syratec.fileTransfer.SFTP.hostKeyFile","/five9inf/ssl/five9_sftp_key");
	
	private final ScheduledExecutorService scheduledExecutor;
	private final ThreadPoolExecutor mainExecutor;
	private final ThreadPoolExecutor dbQueryExecutor;
	private DBAssistant dbAssistant;
	private int lazyPurgeCall = 0;
	/**
	 * Built when the class loads, so the thread pools exist before any caller asks for them.
	 */
	private static FTAssistantImpl defaultAssistant = new FTAssistantImpl();


	public static String getGlobalfive9keyfile() {
		return globalFive9KeyFile;
	}
	
	/**
	 * Creates a fixed-size pool whose core threads time out after {@link #keepAliveTime}.
	 */
	private static ThreadPoolExecutor getExecutorService(int threads, String threadFactoryName) {
		// Core and maximum sizes are equal with an unbounded queue, so the pool never grows past
		// the given size and surplus tasks queue instead of being rejected.
		ThreadPoolExecutor result = new ThreadPoolExecutor(threads,threads, keepAliveTime, TimeUnit.MILLISECONDS
				, new LinkedBlockingQueue<Runnable>(),F9ThreadFactoryFactory.newThreadFactory(threadFactoryName));
		// Lets idle core threads end after keepAliveTime, so a quiet pool shrinks to zero threads.
		result.allowCoreThreadTimeOut(true);
		return result;
	}
	
	public FTAssistantImpl(){
			/// The main executor is sized by the number of file transfer connections
		int connectionPoolSize =(TransferConstants.simpleConnections+TransferConstants.priviledgedConnections)*2;
		mainExecutor = getExecutorService(connectionPoolSize, "FTAssitantImpl.connections");

		dbQueryExecutor = getExecutorService(dbQueryThreads, "FTAssistantImpl.dbQuery");

		scheduledExecutor = Executors.newScheduledThreadPool(minimumCorePoolThreads);
		// Keep-alive is applied only when the scheduled pool is a ThreadPoolExecutor; otherwise
		// its idle threads stay.
		if(scheduledExecutor instanceof ThreadPoolExecutor){
			ThreadPoolExecutor executor = (ThreadPoolExecutor)scheduledExecutor;
			executor.setKeepAliveTime(keepAliveTime, TimeUnit.MILLISECONDS);
			executor.allowCoreThreadTimeOut(true);
		}
	}

	public static FTAssistant getDefaultAssistant(){
		return defaultAssistant;
	}
	
	/* (non-Javadoc)
	 * @see com.syratec.inf.fileTransfer.core.interfaces.FTAssistant#getAvailablePoolSize(com.syratec.inf.fileTransfer.core.interfaces.FTAssistant.TaskSource)
	 */
	@Override
	public int getAvailablePoolSize(FTAssistant.TaskSource taskSource) {
		
		// The database branch subtracts from the configured thread count, which drifts from the
		// live maximum after setDbQueryExecutorMaximumPoolSize.
		if(taskSource == FTAssistant.TaskSource.NetworkConnection) 
			return mainExecutor.getMaximumPoolSize() - mainExecutor.getActiveCount();
		else 
			return dbQueryThreads - dbQueryExecutor.getActiveCount();
	}


	/**
	 * 
	 * @see com.syratec.inf.fileTransfer.core.interfaces.FTAssistant#execute(java.lang.Runnable, com.syratec.inf.fileTransfer.core.interfaces.FTAssistant.TaskSource)
	 */
	@Override
	public void execute(final Runnable runnable, FTAssistant.TaskSource taskSource) {
		if(taskSource == FTAssistant.TaskSource.NetworkConnection) {
			mainExecutor.execute(runnable);
			if(log.isDebugEnabled())
				log.debug("execute() mainExecutor ActiveCount/Maximum = " +mainExecutor.getActiveCount() +" / " +mainExecutor.getMaximumPoolSize());
		} else if(taskSource == FTAssistant.TaskSource.DBQuery) {
			dbQueryExecutor.execute(runnable);
			if(log.isDebugEnabled())
				log.debug("execute() dbQueryExecutor ActiveCount/Maximum = " +dbQueryExecutor.getActiveCount() +" / " +dbQueryExecutor.getMaximumPoolSize());
		} else {
			// A null task source throws a NullPointerException here, after missing both branches,
			// and the task is not run.
			log.warn("The unknown task source = " +taskSource.toString() +"; posted to the DBQuery executor");
			dbQueryExecutor.execute(runnable);
		}
	}

	/**
	 * 
	 * @param credentials needed to obtain an instance of
	 *            {@link FTConnection}
	 *            that can communicate with given host by ony of underlying protocols.
	 * @return an instance of {@link FTConnection} that can communicate with
	 *         given
	 *         host by given protocol, or null for an unknown protocol.
	 * @see com.syratec.inf.fileTransfer.core.interfaces.FTAssistant#getConnection(com.syratec
	 *      .inf.fileTransfer.common.FTCredentials)
	 */
	@Override
	public FTConnection getConnection(FTCredentials credentials) {
		FTConnectionCommonImpl base;
		switch (credentials.getProtocol()) {
		case FTP:
			base =  new FTPConnectionImpl(this);
			break;
		case SFTP:
			// Every SFTP connection uses the same host key file taken from the system property.
			base =  new SFTPConnectionImpl(this,new File(globalFive9KeyFile));
			break;
		default:
			FTAssistantImpl.log.error("unknown protocol");
			return null;
		}
		return new FTConnectionProxy(base, this);
	}

	/**
	 * @param moment
	 *            time in milliseconds derived from start of epoch time (
	 *            <code>System.currentTimeMillis()</code>
	 * @return Priority
	 * @see com.syratec.inf.fileTransfer.core.interfaces.FTAssistant#getPriorityByTime(long)
	 */
	@Override
	public Priority getPriorityByTime(long moment) {
		return FTUtil.getPriorityByTime(moment, true);
	}

	/**
	 * Schedules a task of type Callable to be executed after the given delay
	 * by the scheduled executor.
	 * @param callable
	 *            object which client provide to execute as a task.
	 * @return {@link ScheduledFuture} of the task
	 * 
	 */
	@Override
	public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
		return scheduledExecutor.schedule(callable, delay, unit);
	}

	/**
	 * Schedule task to be executed type Runnable
	 */
	@Override
	public ScheduledFuture<?> schedule(Runnable runnable, long delay, TimeUnit unit) {
		return scheduledExecutor.schedule(runnable, delay, unit);
	}

	@Override
	public void lazyPurge(){
		// Only every lazyPurgeThreashold-th call purges; for example, with 1024 that is the
		// 1024th, 2048th and so on. The counter is not synchronized.
		lazyPurgeCall = (lazyPurgeCall +1) % lazyPurgeThreashold;
		if(lazyPurgeCall == 0){
			if(scheduledExecutor instanceof ThreadPoolExecutor){
				((ThreadPoolExecutor)scheduledExecutor).purge();
			}else{
				log.warn("scheduledExecutor has unexpected (not 'ThreadPoolExecutor') type: "+scheduledExecutor.getClass().getName());
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.syratec.inf.fileTransfer.core.interfaces.FTAssistant#getDBAssistant()
	 */
	@Override
	public DBAssistant getDBAssistant() {
		// Created lazily on first use without locking, so concurrent first calls may each create
		// one.
		if(dbAssistant == null)
			dbAssistant = new DBAssistantImpl();
		return dbAssistant;
	}

	public void setDBAssistant(DBAssistant assistant){
		dbAssistant = assistant;
	}

	public static void logExecutor(StringBuilder buf, String name, ExecutorService executor) {
		if(executor != null && executor instanceof ThreadPoolExecutor){
			ThreadPoolExecutor exec = (ThreadPoolExecutor)executor;
			buf.append(name);
			buf.append("{ active count=").append(exec.getActiveCount());
			buf.append(", CompletedTaskCount=").append(exec.getCompletedTaskCount());
			buf.append(", PoolSize=").append(exec.getPoolSize());
			buf.append(", CorePoolSize=").append(exec.getCorePoolSize());
			buf.append(", LargestPoolSize=").append(exec.getLargestPoolSize());
			buf.append(", MaximumPoolSize=").append(exec.getMaximumPoolSize());
			buf.append(", TaskCount=").append(exec.getTaskCount());
			buf.append("}");
		}
	}
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		logExecutor(buf,"executor", mainExecutor);
		logExecutor(buf,"\nscheduled executor", scheduledExecutor);
		logExecutor(buf,"\ndbQuery executor", dbQueryExecutor);
		return buf.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.syratec.inf.fileTransfer.core.interfaces.FTAssistant#domainSync()
	 */
	@Override
	public void domainSync() {
	}

	@Override
	public ScheduledExecutorService getScheduledExecutor() {
		return scheduledExecutor;
	}

	@Override
	public int getDbQueryExecutorMaximumPoolSize() {
		return dbQueryExecutor.getMaximumPoolSize();
	}

	@Override
	public void setDbQueryExecutorMaximumPoolSize(int size) {
		// A ThreadPoolExecutor rejects a core size above the maximum and a maximum below the core
		// size, so when raising the size the maximum is set first, otherwise the core size.
		if (size > dbQueryExecutor.getMaximumPoolSize()) {
			dbQueryExecutor.setMaximumPoolSize(size);
			dbQueryExecutor.setCorePoolSize(size);
		} else {
			dbQueryExecutor.setCorePoolSize(size);
			dbQueryExecutor.setMaximumPoolSize(size);
		}
	}
}
