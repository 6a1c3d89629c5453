package com.syratec.inf.fileTransfer.core;

import com.syratec.datamodel.CustomerInfo;
import com.syratec.inf.fileTransfer.common.Priority;
import com.syratec.inf.fileTransfer.core.interfaces.DBAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTTaskListener;
import com.syratec.inf.fileTransfer.interfaces.FTTaskBuffer;
import com.syratec.inf.fileTransfer.interfaces.LocalFile;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.upload.TransferCallback;
import com.syratec.upload.TransferStatus;
import com.syratec.util.FileUtils;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jboss.logging.Logger;

public abstract class FTTaskBufferDB extends FTTaskBufferCommonImpl implements FTTaskBuffer, FTTaskListener
{
	private static Logger s_log = Logger.getLogger(FTTaskBufferDB.class);
	
	/*
	 * Number of milliseconds between invalidating buffer from Database
	 */
	protected final static long invalidatePeriod =
			PropUtil.getSystemPropertyInt("com.syratec.fileTransfer.db.invalidateBufferPeriod",86400000);
	
	/*
	 * Time (in msecs), needed to get records, whose processed field is equals to N.
	 */
	protected final static long longestQueryToDB =
			PropUtil.getSystemPropertyInt("com.syratec.fileTransfer.db.longestQuery",30000);
			
	/*
	 * If it is true, than experimental section of code is used. In other case,
	 * experimental section of code is not used
	 */
	protected static boolean experimentalFlagSet = !PropUtil.getSystemPropertyBoolean("com.syratec.ftp.experimentalFlagOff", true, s_log);
	
	/*
	 * Max allowed time between generating callback for first task and
	 * time, when all callbacks must occur
	 */
	public final long requiredUpdateToCallback = PropUtil.getSystemPropertyLong("com.syratec.fileTransfer.report.maxDelayBeforeUpdate",80000L);
	
	/*
	 * Standard delay from DB
	 */
	public static final long GRACEFUL_DELAY_MS = PropUtil.getSystemPropertyLong("com.syratec.ftp.gracefulDelay", 300000L);
	
	/*
	 * By default waiting for the local file before adding a DB task to the buffer is enabled
	 */
	protected static final boolean isDE16380disabled = Boolean.getBoolean("com.syratec.inf.fileTransfer.core.FTTaskBufferDB.isDE16380disabled");
	
	/**
	 * Maximum time to wait for local file created
	 * on NFS to be visible on remote server
	 */
	protected static long maxNFSDelay = FileUtils.MAX_NFS_DELAY;
	
	/**
	 * Maximum time to sleep in one step waiting for local file created
	 * on NFS to be visible on remote server
	 */
	protected static long sleepNFSStep = FileUtils.MAX_NFS_DELAY / 8;
	
	private Map<Object, ScheduledFuture<?>> taskExpirationTimers = 
		Collections.synchronizedMap(new HashMap<Object, ScheduledFuture<?>>());
	
	private FTUtil.StatisticValueLong taskExecutionStatistics = new FTUtil.StatisticValueLong();
	
	protected Logger log = s_log;

	/*
	 * The index maps (dbRecord <-> FTTask, path <-> FTTask) are kept
	 * inside indicesLock.readLock() or .writeLock()
	 */
	private ReadWriteLock indicesLock = new ReentrantReadWriteLock();
	/**
	 * Each map is synchronized on its own, but updates that touch several maps rely on
	 * indicesLock.
	 */
	private Map<FTTask, Long> dbRecordIdByTask = Collections.synchronizedMap(new HashMap<FTTask, Long>());
	private Map<Long, FTTask> taskByDbRecordId = Collections.synchronizedMap(new HashMap<Long, FTTask>());
	private Map<FTTask, String> pathByTask = Collections.synchronizedMap(new HashMap<FTTask, String>());
	private Map<String, FTTask> taskByPath = Collections.synchronizedMap(new HashMap<String, FTTask>());

	
	
	protected final FTTaskBufferId bufferId;
	protected DBAssistant dbAssistant;
	protected FTAssistant assistant;
	
	private AtomicReference<CustomerInfo> custInfo;
	
	private Map<Long, com.syratec.upload.TransferCallback> callbacksByDBId =
			Collections.synchronizedMap(new HashMap<Long, com.syratec.upload.TransferCallback>());
	
	//////////////  indices  /////////////
	
	private void registerRecord(FTTask task, Long id)
	{
	    indicesLock.writeLock().lock();
	    try {
	        dbRecordIdByTask.put(task, id);
	        taskByDbRecordId.put(id, task);
            // Tasks are indexed by the local file name. A second task with the same name replaces
            // the first one in taskByPath but not in pathByTask.
            pathByTask.put(task, task.getLocalFile().getName());
            taskByPath.put(task.getLocalFile().getName(), task);
	    }
	    finally {
	        indicesLock.writeLock().unlock();
	    }
	}
	
	@Override
	protected void unregisterRecord(FTTask task)
	{
	    indicesLock.writeLock().lock();
	    try {
	        Long dbRecordId = dbRecordIdByTask.get(task);
	        dbRecordIdByTask.remove(task);
	        if (dbRecordId != null) {
	            taskByDbRecordId.remove(dbRecordId);
	        }
	        
	        pathByTask.remove(task);
	        // The two-argument remove only drops the entry if it still maps to this task, so a
	        // newer task registered under the same name is kept.
	        taskByPath.remove(task.getLocalFile().getName(), task);
	    }
	    finally {
	        indicesLock.writeLock().unlock();
	    }
	}
	
	/**
	 * @return true if passed record id is present inside
	 */
	protected boolean isRecordRegistered(Long id)
	{
	    indicesLock.readLock().lock();
	    try {
	        return taskByDbRecordId.containsKey(id);
	    } finally {
            indicesLock.readLock().unlock();
        }
	}

    protected boolean isPathRegistered(String path)
    {
        indicesLock.readLock().lock();
        try {
            return taskByPath.containsKey(path);
        } finally {
            indicesLock.readLock().unlock();
        }
    }
    
	
	///////////////////   indices  ////////////////////////////
	
	
	private void addListener(FTTask task, Long dbId)
	{
		final com.syratec.upload.TransferCallback tcb = this.callbacksByDBId.get(dbId);
		if (tcb == null)
			return;
		// The listener reports every execution result of the task to the client callback.
		task.addListener(new FTTaskListener() {
			
			@Override
			public void onTaskStateChanged(FTTask task, FTTask.TaskState oldState) {}
			
			@Override
			public void onTaskExecuted(FTTask task, FTTaskExecutionResult result)
			{
                try {
                	tcb.onFinish(result.getCode(), result.getCode().getMessage());
                } catch (RemoteException e) {
                    // The stack trace is logged only when debug is on, but always at info level.
                    if (getLogger().isDebugEnabled()) {
                        getLogger().info("exception while calling onFinish()", e);
                    }
                    else {
                        getLogger().info("exception while calling onFinish()");
                    }
                }
				
			}
		});
	}
	
	private final String getTimerId(Long dbId)
	{
		return "" + dbId;
	}
	
	/**
	 * @return true if task has type UPLOAD or DELETE
	 * False in other cases
	 */
	protected static boolean hasReplacableType(FTTask task)
	{
		/*
		 * Concurrent operations for DELETE and UPLOAD ftp tasks
		 * must be replaced with the one, which is created later
		 */
		return (task.getTaskType() == FTTask.TaskType.DELETE) || (task.getTaskType() == FTTask.TaskType.UPLOAD);
	}
	
	/**
	 * This method performs tasks concurrency handling - if conditions are met - discard one of two tasks.
	 * @return true if a new Task should be discarded, false if task should be processed as always
	 * 
	 * @param taskNew - registering new task
	 * @param taskOld - existing enqueued task with similar path
     * 
     * @note CAUTION! parameters can be NOT ordered by created TS
	 */
	private boolean handleConcurrentOperation(FTTask taskNew, FTTask taskOld)
	{
		if (hasReplacableType(taskNew) && false != hasReplacableType(taskOld))
		{
			/*
			 * All files with similar path must be processed in order specified
			 * in the respective DB records
			 */
			FTTask taskFirst, taskSecond;
			boolean result;
			
			// Created times decide which task is kept, not arrival order. On equal times the new
			// task counts as the older one and is discarded.
			if (taskNew.getCreated() > taskOld.getCreated())
			{
				
	    	    taskFirst = taskOld;
	    	    taskSecond = taskNew;
	    	    result = false;
			}
			else {
	    		 taskFirst = taskNew;
	    		 taskSecond = taskOld;
	    		 // The discarded new task gets this buffer as a listener, so finishing it below
	    		 // runs onTaskFinished and updates its DB record.
	    		 taskNew.addListener(this);
	    		 result = true;
	    	 }
		

	    	 log.info("Attempting to finish the task " + taskFirst + ", because of existing next task: " + taskSecond);
	    	 // The older task is always finished with OK, whichever of the two it is.
	    	 taskFirst.taskFinished(new FTTaskExecutionResult(TransferStatus.OK, 0));

			 return result;
		}
			
		return false;
	}

	protected void addDBTaskToBuffer(final FTTask task,
			 final Long dbId,
			 Priority priority)
			
	{
		
		// This wait happens before the write lock is taken, so sleeping here does not block index
		// access from other threads.
		if (!isDE16380disabled) {
			/**
			 * these lines are made in order to prevent
			 * sending a file with 0 size in the case of
			 * NFS mount for two servers - during processing
			 * FTTask, it could differ
			 */
			waitForFile(task);
		}
		
		indicesLock.writeLock().lock();
		try {
			
			/*
			 * Now, verify, the task does not already present in the buffer
			 */
			if (isRecordRegistered(dbId)) {
				log.debug("don't add the recordId#" + dbId + " twice");
				
				incrementRejected();
				return;
			}
	
			// now compare the task against currently present in 
			// the same source folder
			
			String path = task.getLocalFile().getName();
			if (isPathRegistered(path)) {
				 /*
		          *  We reject this out-of box 
		          */

				if (this.handleConcurrentOperation(task, this.taskByPath.get(path))) {
			    	 incrementRejected();
			    	 return;
				}
				else {
			    	   log.debug("file "
			    			 + path
			    			 + " already has another operation - wait for it");
			    	   
			    	  incrementRejected();
			    	  return;
			    }
			}
			
			if (isDE16380disabled && waitForFile(new File(path), task.getCreated())) {
				log.debug("file "
						+ path
						+ " possibly has problem because of NFS; wait");
				
				com.syratec.util.FileUtils.waitNFSFileOk(task.getCreated(), log);
			}
			
			this.registerRecord(task, dbId);
		} finally {
			indicesLock.writeLock().unlock();
		}
		
		if (this.callbacksByDBId.containsKey(dbId)) {
			addListener(task, dbId);
		}
		
		/*
		 * An upload task whose local file is missing is finished right away
		 */
		if (task.getTaskType() == FTTask.TaskType.UPLOAD) {	
			// The task is registered before it is finished. This lets onTaskFinished find its
			// record id and clean the indices.
			if (false == task.getLocalFile().exists() && (false == task.isFinished()))
			{      
				 log.debug("file not found: " + task.getLocalFile());
				 task.addListener(this);
				 
				// This buffer is registered as a listener, so finishing the task
				// updates its DB record and issues the callback to a client.
	    	     task.taskFinished(new FTTaskExecutionResult(TransferStatus.FILE_DOES_NOT_EXIST, 0));
	    	     
	    	     return;
			}
		}
		
		
		
		
		addTaskToBuffer(task, priority);
		if (task.isDeadLineSet())
		{
			long expireTimeout = task.getDeadLine()
					- System.currentTimeMillis();
			// The task is already in the buffer, so an elapsed deadline finishes it through the
			// normal path instead of skipping it.
			if (expireTimeout <= 0)
			{
				task.taskFinished(new FTTaskExecutionResult(TransferStatus.EXPIRED, 0));
				return;
			}

			synchronized (this.taskExpirationTimers)
			{
				ScheduledFuture<?> schedule = this.getAssistant().schedule(new FTCommonInterface.TaskExpiration(task),
						expireTimeout, TimeUnit.MILLISECONDS);
				this.taskExpirationTimers.put(task, schedule);
			}
			if (log.isTraceEnabled())
				log.trace("addDBTaskToBuffer: set expiration timer ("
						+ expireTimeout + "ms) for task " + task);
			
			final String timerId = getTimerId(dbId);
			// The final EXPIRED callback is scheduled only once per record id, keyed by its String
			// timer id.
			if (callbacksByDBId.containsKey(dbId) && !taskExpirationTimers.containsKey(timerId))
			{
				Runnable finalNotification = new Runnable() {
					
					@Override
					public void run() {
						getLogger().debug("started runnable expiration callback for task with dbId=" + dbId);
						callback(dbId, new FTTaskExecutionResult(TransferStatus.EXPIRED, 0), false);
						taskExpirationTimers.remove(timerId);
						getLogger().debug("finished runnable expiration callback for task with dbId=" + dbId);
					}
				};
				ScheduledFuture<?> schedule = this.getAssistant().schedule(finalNotification,
						expireTimeout, TimeUnit.MILLISECONDS);
				this.taskExpirationTimers.put(timerId, schedule);
				if (log.isTraceEnabled())
					log.trace("addDBTaskToBuffer: set expiration timer ("
							+ expireTimeout + "ms) for callback and id " + dbId);
			}
		}
	}
	

	public FTTaskBufferDB(FTAssistant assistant, FTTaskBufferId bufferId, AtomicReference<CustomerInfo> custInfo)
			throws IllegalArgumentException
	{
		this.bufferId = bufferId;
		this.assistant = assistant;
		this.dbAssistant = assistant.getDBAssistant();
		this.custInfo = custInfo;
		// Unless loggers are minimized, each buffer logs under its own category named by its id.
		if (!FTUtil.minimizeNumberOfLoggers) {
			this.log = Logger.getLogger(FTTaskBufferDB.class,bufferId.toString());
		}
	}
	
	public FTTaskBufferDB(FTAssistant assistant, FTTaskBufferId bufferId)
			throws IllegalArgumentException{
		this(assistant,bufferId,null);
	}

	protected FTTaskBufferId getTaskBufferId() {
		return bufferId;
	}

	
	protected CustomerInfo getCustomerInfo()
	{
		// This throws when no CustomerInfo was supplied or its reference holds null.
		if(this.custInfo != null && this.custInfo.get() != null)
			return this.custInfo.get();
		throw new NullPointerException("the cusomerInfo must be not null when calling the getCustomerInfo()");
			
	}
	
	@Override
	protected Logger getLogger()
	{
		return log;
	}
	
	protected abstract void updateTask(FTTask task, FTTaskExecutionResult result, Long dbRecordId);

	@Override
	protected void onTaskFinished(final FTTask task, final FTTaskExecutionResult result)
	{
		// Timers in this map use three kinds of key: the FTTask for task expiry, the String from
		// getTimerId for the final expiry callback, and the Long record id for the first callback
		// check. For record 42 the keys are the task, "42" and 42L, and these never collide.
		ScheduledFuture<?> future = this.taskExpirationTimers.remove(task);
		Long dbRecordId;
		indicesLock.writeLock().lock();
		try {
			dbRecordId = this.dbRecordIdByTask.get(task);
			// Path entries are dropped at once so a new task for the same file can be accepted,
			// while the record id stays mapped until the delayed unregister. A re-read of the same
			// DB record in that window is rejected as a duplicate.
			String path = pathByTask.remove(task);
			taskByPath.remove(path);
		}
		finally {
			indicesLock.writeLock().unlock();
		}
		
		if (future != null)
		{
			future.cancel(false);
			log.trace("timer canceled for " + task);
		}
		try
		{
			updateTask(task, result, dbRecordId);
			if(result.getCode() == TransferStatus.OK){
				long taskExecutionTime = System.currentTimeMillis() - task.getCreated();
				log.info("executed for " + taskExecutionTime + "ms");
				taskExecutionStatistics.addValue(taskExecutionTime);
				// Statistics are logged at the 63rd, 191st, 319th ... successful task, once per
				// 128.
				if(taskExecutionStatistics.getCount() % 128 == 63){
					log.info("task execution statistics: " + taskExecutionStatistics);
				}
			}
			// remove is false, so the callback stays registered after this notification.
			callback(dbRecordId, result, false);
		} catch (Throwable e) {
			log.warn("failed to update database on task finished", e);
			// The finally block still schedules the unregister after this return.
			return;
		}
		finally
		{
			/*
			* The Task can be unregistered from buffer 
			* after limited delay.
			*/
			assistant.schedule(new Runnable() {
				
				@Override
				public void run() {
					getLogger().trace("started runnable inner updater");
					// Unregistering is delayed by longestQueryToDB (30000 ms by default). This
					// keeps the record id known while a DB query that started before the finish
					// may still return it.
					unregisterRecord(task);
					notifyListeners();
					getLogger().trace("finished runnable inner updater");
				}
			}, longestQueryToDB, TimeUnit.MILLISECONDS);
		}
	}
	
	@Override
	protected long getIdleBeforeDie(){
		// One hour is 3,600,000 ms.
		return 60 * 60 * 1000; // one hour 
	}
	
	@Override
	public String toString(){
	    return "address: " + bufferId.toString() + ", " + super.toString();
	}

	
	@Override
	public void onChange()
	{
		try {
			if (log.isTraceEnabled())
				log.trace("onChange");
			if (!isEnabled())
				return;
			
			// The task count is raised by one only while the inner count does not exceed the
			// buffered count.
			if(getTaskCountInner() <= getTaskCountInnerBuffer())
				setTaskCount(getTaskCountInner() + 1);
			
			if (getTaskCountInnerBuffer() == 0)
			{
				// With nothing buffered, the next update is postponed by the NFS delay.
				this.postponeUpdate(FileUtils.MAX_NFS_DELAY);
			}
		} finally {
			super.onChange();
		}
	}
	
	/*
	 *  Need to check results of upload for particular records, 
	 * which were previously put into buffer after invoking of .upload() method.
	 */
	protected void registerCallbackImpl(final com.syratec.upload.TransferCallback callback, final Long dbRecordId)
	{
		this.getLogger().debug("register callback for dbId#" + dbRecordId);
		callbacksByDBId.put(dbRecordId, callback);
		
		// The first check runs after requiredUpdateToCallback (80000 ms by default). It reports
		// only if the task is still indexed and has a last error, and it leaves the callback
		// registered.
		synchronized (this.taskExpirationTimers) {
			Runnable initialNotification = new Runnable() {

				@Override
				public void run() 
				{
					getLogger().debug("started runnable callback");
					FTTask task = taskByDbRecordId.get(dbRecordId);
					
					getLogger().debug("callback for task with dbId=" + dbRecordId);
					if (task != null && task.getLastError() != null)
					{
						callback(dbRecordId, new FTTaskExecutionResult(task.getLastError(), 0), false);
					}
					
					// This removes only the Long-keyed entry; the String-keyed expiry timer stays.
					taskExpirationTimers.remove(dbRecordId);
					getLogger().debug("finished runnable callback");
				}
			};
		
			final ScheduledFuture<?> schedule = getAssistant().schedule(initialNotification
					, requiredUpdateToCallback, TimeUnit.MILLISECONDS);
			
			taskExpirationTimers.put(dbRecordId, schedule);
		}
		
	}
	
	protected boolean hasCallback(Long dbRecord)
	{
		return this.callbacksByDBId.containsKey(dbRecord);
	}
	
	protected void callback(Long dbRecordId, FTTaskExecutionResult result, boolean remove)
	{
		this.getLogger().trace("callback for DBRecord#"+dbRecordId);
		// first of all, check that a callback exists for the DB record -
		// it can be for another container
		if (!this.hasCallback(dbRecordId))
			return;
		
		com.syratec.upload.TransferCallback cb;

		synchronized (callbacksByDBId) {
			
			// Choosing between get and remove under the map's own lock means only one caller with
			// remove=true receives the callback.
			if (remove)
				cb = this.callbacksByDBId.remove(dbRecordId);
			else
				cb = this.callbacksByDBId.get(dbRecordId);
		}
			
		if (cb == null)
			return;
		
		// When the callback is removed, both the first-check timer (Long key) and the final expiry
		// timer (String key) are cancelled.
		if(remove){
			ScheduledFuture<?> schedule = this.taskExpirationTimers.remove(dbRecordId);
			if (schedule != null)
				schedule.cancel(false);
			
			schedule = this.taskExpirationTimers.remove(getTimerId(dbRecordId));
			if (schedule != null)
				schedule.cancel(false);			
		}
		
		try
		{
			this.getLogger().info("going to call callback for DBRecord#"+dbRecordId+" with result " + result);
			cb.onFinish(result.getCode(), result.getCode().getMessage());
			
		} 
		catch (RemoteException e) {
			this.getLogger().debug("exception while calling callback for database record #" + dbRecordId, e);
		}
	}		

    @Override
    public Set<FTTask> clearAwaitingTasks() {
        this.getLogger().debug("FTTaskBufferDB clearAwaitingTasks() entering");

        this.getLogger().debug("FTTaskBufferDB clearAwaitingTasks() going to clear awaitingTasks, headOfAwaitingTasks ");

        Set<FTTask> awaitingTasks = super.clearAwaitingTasks();
        
        this.getLogger().debug("FTTaskBufferDB clearAwaitingTasks() awaitingTasks.size()=" + awaitingTasks.size()
        		+ ", going to unregister tasks");

        // Awaiting tasks are unregistered at once, without the delay used after a task finishes.
        for (FTTask t : awaitingTasks) {
            unregisterRecord(t);
        }
        this.getLogger().debug("FTTaskBufferDB clearAwaitingTasks() exiting");

        return awaitingTasks;
    }
	
	/*
	 * Check the upload task's local file
	 * before entering into taskRepository;
	 * this method returns true if it actually waited for the file
	 */
	protected boolean waitForFile(FTTask task)
	{
		if (task.getTaskType() != FTTask.TaskType.UPLOAD)
			return false;
		
		// Transcript uploads and non-upload tasks are never waited for.
		if (task.getTaskTable() == FTTask.TaskTable.DB_TRANSCRIPTS)
			return false;
		
		long waitTs = task.getCreated() + maxNFSDelay;
		
		long ts = System.currentTimeMillis();
		// Tasks created more than maxNFSDelay ago are not waited for.
		if (ts > waitTs)
			return false;
		
		LocalFile file = task.getLocalFile();

		String path = file.getName();
		log.debugf("waitForFile(localFile=%s) checking if local file exists on NFS; wait up to %d ms", path
				, waitTs - ts);

		long t = ts;
		long sleepTs = 0;
		try {
			// The loop keeps going while the file is missing or empty, and never past created +
			// maxNFSDelay. Each sleep is at most maxNFSDelay / 8, so a fresh task is checked about
			// eight times.
			while (t < waitTs && (!file.exists() || file.length() <=0))
			{
				sleepTs = waitTs - t;
				if (sleepTs > sleepNFSStep)
					sleepTs = sleepNFSStep;
				Thread.sleep(sleepTs);
				t = System.currentTimeMillis();
			}
		} catch (InterruptedException e) {
			log.info("waitForFile(localFile=" + path + ") InterruptedException", e);
		}

		log.debugf("waitForFile(localFile=%s) slept for %d ms, localFile=%s ", path, t - ts);
		// This is true only if at least one sleep finished. An interrupt during the first sleep
		// returns false.
		return t != ts;
	}

}
