/*
 * Runs file-transfer tasks for one set of credentials by pooling the tasks of registered task
 * buffers and opening connections to serve them. It asks the line-manager assistant for permission
 * through a single pending RequestForConnection. When the assistant allows it, it logs in and
 * hands the connection to a ConnectionControl runnable. That runnable repeatedly takes the best
 * task until none is left, an error occurs or the per-connection file limit is reached. Login and
 * task failures lower this line's priority through a negative shift, and a successful task resets
 * the shift. notify wakes a waiting last connection and may queue a new request, while shutdown
 * sets stopped and logs out whatever is still running.
 */
package com.syratec.inf.fileTransfer.core.connection;

import com.syratec.inf.fileTransfer.common.FTCreateConnectionException;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.FTException;
import com.syratec.inf.fileTransfer.common.Priority;
import com.syratec.inf.fileTransfer.core.FTAssistantImpl;
import com.syratec.inf.fileTransfer.core.FTTask;
import com.syratec.inf.fileTransfer.core.FTTaskExecutionResult;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTConnection;
import com.syratec.inf.fileTransfer.core.interfaces.FTLineManager;
import com.syratec.inf.fileTransfer.core.interfaces.RequestForConnection;
import com.syratec.inf.fileTransfer.interfaces.FTLineManagerAssistant;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteDir;
import com.syratec.inf.fileTransfer.interfaces.FTTaskBuffer;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.upload.TransferStatus;
import com.syratec.upload.interfaces.TransferConstants;
import com.syratec.util.InvalidStateException;
import com.syratec.util.Pair;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jboss.logging.Logger;

/**
 * One instance serves one credential; the connections set, currentRequest and priorityShift are
 * shared between the caller threads and every ConnectionControl thread.
 */
public class FTLineManagerImpl implements FTLineManager {

	/**
	 * sources of the tasks for this line
	 */
	private Set<FTTaskBuffer> taskSources = new CopyOnWriteArraySet<FTTaskBuffer>();

	/**
	 * Collects the time from task creation to successful execution; run logs it when the count
	 * modulo 128 equals 63, that is after the 63rd, 191st, 319th success and so on.
	 */
	private FTUtil.StatisticValueLong taskExecutionStatistics = new FTUtil.StatisticValueLong();

	/**
	 * Strategy how to create, how to close connections for the line
	 */
	private StrategyOpen lineCreatingStrategy = StrategyOpen.Logarithmic;
	/**
	 * With UnknownServer executeTask always changes directory step by step; with any other value,
	 * a connection still at FTConnectionCommonImpl.startingPath transfers by absolute path
	 * instead.
	 */
	private StrategyClose lineClosingStrategy = StrategyClose.UnknownServer;

	/**
	 * Set to true if all connections are to be closed
	 */
	private boolean stopped = false;

	private final com.syratec.inf.fileTransfer.common.FTCredentials credential;
	private final FTLineManagerAssistant lmAssistant;
	private final FTConnectionConfig connectionConfig;
	
	private static final Logger slog = Logger.getLogger(FTLineManagerImpl.class);
	private final Logger      log;
	/**
	 * Holds only logged-in connections: startConnection adds one after a successful login, and
	 * onConnectionFinished removes it; its size drives the open, wait and shutdown decisions.
	 */
	private Set<FTConnection> connections = Collections.synchronizedSet(new HashSet<FTConnection>());
	
	/**
	 * Current request for connection from this line, null if there is none
	 */
	private volatile RequestForConnection currentRequest = null;

	/*
	 * Objects used by the last connection to wait for more tasks before it is closed when no task is available
	 */
	private Object waitingConnectionLock = new Object();
	/**
	 * Lets at most one connection at a time do the idle wait in run; notify checks it before
	 * signalling waitingConnectionLock.
	 */
	private AtomicBoolean hasWaitingConnection = new AtomicBoolean(false); 
	
	
	private TransferStatus lastError;
	/**
	 * Time of the last error counted by adjustPriorityOnError; starting at zero makes the first
	 * error always count.
	 */
	private long errorMoment;
	private static long periodTreatErrorsAsASingleError = PropUtil.getSystemPropertyLong("com.syratec.fileTransfer.periodTreatErrorsAsASingleError", 3 * 60 * 1000L);// 3 minutes
	private String  lastErrorText;
	/**
	 * Consecutive login failures, reset to zero by a successful login in startConnection.
	 */
	private int    serialErrors = 0;

	/**
	 * Added to the top priority in getTopPriority; adjustPriorityOnError lowers it and
	 * clearPriorityShift resets it to zero after a successful task.
	 */
	private volatile long priorityShift = 0;
	private static int priorityShiftForError = PropUtil.getSystemPropertyInt("com.syratec.fileTransfer.LineManager.priorityShiftForError",   24 * 60 * 60 * 1000);// 1 day
	private static int priorityShiftForFirstError = PropUtil.getSystemPropertyInt("com.syratec.fileTransfer.LineManager.priorityShiftForFirstError", 10 * 60 * 1000);// 10 minutes
	private static int priorityShiftForLeadTenErrors = PropUtil.getSystemPropertyInt("com.syratec.fileTransfer.LineManager.priorityShiftForLeadTenErrors", 30 * 60 * 1000);// 30 minutes

	/**
	 * Refreshed on listener changes and when a connection starts; isObsolete compares it with
	 * FTAssistantImpl.keepAliveTime.
	 */
	private long lastAccess = System.currentTimeMillis();


	
	
	/**
	 * When FTUtil.minimizeNumberOfLoggers is set, all instances share the class logger; otherwise
	 * each gets a logger named after its credential.
	 */
	public FTLineManagerImpl(FTLineManagerAssistant slave,FTConnectionConfig connectionConfig,FTCredentials credential) {
		this.credential = credential;
		this.lmAssistant = slave;
		this.connectionConfig = connectionConfig;
		if(FTUtil.minimizeNumberOfLoggers){
			log = slog;
		}else{
			log = Logger.getLogger(FTLineManagerImpl.class,credential.toString());
		}
	}

	public FTCredentials getCredential() {
		return credential;
	}

	/**
	 * CopyOnWriteArraySet keeps insertion order and ignores a duplicate add, so the remove first
	 * moves the listener to the end of the iteration order, and getTask breaks priority ties in
	 * favour of earlier sources.
	 */
	@Override
	public void addListener(FTTaskBuffer listener) {
		taskSources.remove(listener);
		taskSources.add(listener);
		lastAccess = System.currentTimeMillis();
	}

	@Override
	public void removeListener(FTTaskBuffer listener) {
		taskSources.remove(listener);
		lastAccess = System.currentTimeMillis();
	}

	/**
	 * Takes the highest non-null top priority over all sources, or null when none has a task; a
	 * non-zero shift wraps it, for example a shift of -600000 yields new Priority(best, -600000).
	 */
	private Priority getTopPriority() {
		Priority result = null;
		if (taskSources.size() > 0) {
			for (FTTaskBuffer taskSource : taskSources) {
				final Priority taskTopPriority = taskSource.getTopPriority();
				if (taskTopPriority == null) {
					continue;
				} else if (result == null) {
					result = taskTopPriority;
				} else if (result.compareTo(taskTopPriority) < 0) {
					result = taskTopPriority;
				}
			}
		}
		if (result != null) {
			if (getPriorityShift() != 0) {
				result = new Priority(result, getPriorityShift());
			}
		}
		return result;
	}

	/**
	 * Sums the task counts of all sources; zero when there are none.
	 */
	private int getTaskCount() {
		int result = 0;
		if (taskSources.size() > 0) {
			for (FTTaskBuffer taskSource : taskSources) {
				result += taskSource.getTaskCount();
			}
		}
		return result;
	}

	/**
	 * Decides whether one more connection is wanted. Example with Logarithmic: 20 tasks gives
	 * (int)ln(22) = 3, so up to 3 connections; 5 tasks gives (int)ln(7) = 1. Since ln(3) > 1, any
	 * non-empty line with no connection passes this test.
	 */
	private boolean needCreateNewConnection() {
		if (stopped) {
			return false;
		}
		final int maxConnectionsPerLine = connectionConfig.getMaxConnectionsPerLine(credential);
		final int taskCount = getTaskCount();

		if (log.isTraceEnabled()) {
			log.trace("needCreateNewConnection(): number of connections = " + connections.size() + ", maxConnectionsPerLine=" + maxConnectionsPerLine + ", taskCount=" + taskCount + ", strategy=" + lineCreatingStrategy);
		}

		// The configured maximum is a hard limit, checked before any other rule.
		if (maxConnectionsPerLine <= connections.size()) {
			return false;
		}
		// wait some time because of first error or problems
		if (getPriorityShift() < 0 && connections.size() > 0) {
			// The penalty only blocks extra connections, so a line with no connection may still
			// open one.
			return false;
		}

		// Never more connections than tasks.
		if (taskCount <= connections.size()) {
			return false;
		}
		if (lineCreatingStrategy == StrategyOpen.Logarithmic) {
			return (int) Math.log(taskCount + 2) > connections.size() && (getTopPriority() != null);
		} else {
			return (getTopPriority() != null);
		}
	}

	/**
	 * Example: with 0 tasks, (int)ln(9) = 2, so this returns true when more than two connections
	 * exist; with the configured maximum exceeded it is true regardless of tasks.
	 */
	private boolean needCloseConnection() {
		final int maxConnectionsPerLine = connectionConfig.getMaxConnectionsPerLine(credential);
		final int taskCount = getTaskCount();
		if (log.isTraceEnabled()) {
			log.trace("needCloseConnection(): number of connections = " + connections.size() + ", maxConnectionsPerLine=" + maxConnectionsPerLine + ", taskCount=" + taskCount);
		}
		if (maxConnectionsPerLine < connections.size()) {
			return true;
		} else {
			return ((int) Math.log(getTaskCount() + 9) < connections.size());
		}
	}

	/**
	 * The check and the store happen under the manager's monitor so only one request is ever
	 * pending. The assistant call is made outside the lock.
	 */
	private void createNewRequestForConnection() {

		RequestForConnection newRequest = null;
		synchronized (this) {
			if (getCurrentRequest() != null) {
				if (log.isTraceEnabled()) {
					log.trace("createNewRequestForConnection(): request already exists:" + getCurrentRequest());
				}
				return;
			}
			newRequest = new RequestForConnectionImpl();
			setCurrentRequest(newRequest);
		}
		lmAssistant.addRequestForConnection(newRequest);


	}

	/**
	 * Picks the source with the strictly highest top priority, so an earlier source wins a tie,
	 * and takes that source's top task. It uses the unshifted priorities and returns null when no
	 * source has a task or the chosen source yields none.
	 */
	private FTTask getTask() {
		Priority bestPriority = null;
		FTTaskBuffer bestSource = null;

		for (FTTaskBuffer taskSource : taskSources) {
			final Priority taskTopPriority = taskSource.getTopPriority();
			if (taskTopPriority == null)
				continue;
			if (bestPriority == null) {
				bestPriority = taskTopPriority;
				bestSource   = taskSource;
			} else if (bestPriority.compareTo(taskTopPriority) < 0) {
				bestPriority = taskTopPriority;
				bestSource = taskSource;
			}
		}
		if (bestSource != null) {
			Pair<FTTask, Priority> bestResult = bestSource.getTopTask();
			return bestResult != null ? bestResult.first : null;
		} else{
			return null;
		}
	}

	/**
	 * Stands for the single pending request of this line; the assistant answers it with
	 * allowConnection or denyConnection.
	 */
	private class RequestForConnectionImpl implements RequestForConnection {

		public RequestForConnectionImpl() {
		}

		/**
		 * Clears currentRequest only when it still points to this request, so a newer request
		 * created by the same line is kept.
		 */
		private void clearRequest() {
			synchronized (FTLineManagerImpl.this) {
				if (FTLineManagerImpl.this.currentRequest == this)
					FTLineManagerImpl.this.currentRequest = null;
				else
					FTLineManagerImpl.this.log.error("Must be one RequestForConnectionImpl per LineManager - program error for " + FTLineManagerImpl.this);
			}
		}

		/**
		 * Opens a connection when the assistant allows it. A slot is given back at once unless a
		 * connection actually started; a started one gives it back later in onConnectionFinished.
		 */
		@Override
		public void allowConnection() {
			boolean dontClearRequest = false;
			boolean connectionStarted = false;
			
			try {
				if (FTLineManagerImpl.this.log.isTraceEnabled()) {
					FTLineManagerImpl.this.log.trace("allowConnection(" + FTLineManagerImpl.this.credential + ")");
				}

				if (FTLineManagerImpl.this.stopped) {
					FTLineManagerImpl.this.log.info("allowed connection during stopped state - don't create connection");
					return;
				}
				
				// With no task sources left the request ends without logging in; the finally block
				// still releases the slot and clears the request.
				if(FTLineManagerImpl.this.taskSources.size() == 0){
					FTLineManagerImpl.this.log.info("No more task sources for credential " + FTLineManagerImpl.this.credential + ": stop");
					return;
				}

				if (FTLineManagerImpl.this.startConnection()) {
					FTLineManagerImpl.this.log.debug("startConnection: started successfully");
					connectionStarted = true;
					FTLineManagerImpl.this.lastAccess = System.currentTimeMillis();
					// do NOT release connection in this point...
					if (FTLineManagerImpl.this.needCreateNewConnection()) {
						// Cleared before the new request is created, because
						// createNewRequestForConnection returns early while a request is still
						// pending.
						clearRequest();
						dontClearRequest = true;
						FTLineManagerImpl.this.createNewRequestForConnection();
					}
					return;
				} else { // if startConnection() failed then
					FTLineManagerImpl.this.log.debug("startConnection: fail to start");
					// if this line manager is not stopped then start new request after this one
					if (!FTLineManagerImpl.this.stopped) {
						// sleep before retrying the connection so as not to flood the server
						FTUtil.sleepIgnoreExceptions(TransferConstants.sleepBetweenRetries.intValue());
						// After the pause the request is cleared first, so a retry request can
						// take its place; none is made when no tasks remain.
						clearRequest();
						dontClearRequest = true;
						if(FTLineManagerImpl.this.getTaskCount() > 0){
							FTLineManagerImpl.this.createNewRequestForConnection();
							FTLineManagerImpl.this.log.debug("startConnection: the new request was created after the fail");
						}
						return;
					}
				}
			} finally {
				// Runs on every exit path, including early returns and exceptions from
				// startConnection.
				if(!connectionStarted){
					FTLineManagerImpl.this.lmAssistant.releaseConnection(getLineManager());
				}
				
				// Also clears when stopped, so a stopped line does not keep a pending request.
				if(!dontClearRequest || FTLineManagerImpl.this.stopped){
					clearRequest();
				}
			}
		}

		/**
		 * Frees the slot for a later request; no connection is opened and no slot is released.
		 */
		@Override
		public void denyConnection() {
			FTLineManagerImpl.this.log.trace("denyConnection(" + FTLineManagerImpl.this.credential + ")");
			clearRequest();
		}

		/**
		 * Reports the line's shifted top priority, or null when no source has a task.
		 */
		@Override
		public Priority getPriority() {
			return FTLineManagerImpl.this.getTopPriority();
		}

		@Override
		public FTLineManager getLineManager() {
			return FTLineManagerImpl.this;
		}

		@Override
		public String toString() {
			return "RequestForConnection{" + FTLineManagerImpl.this.credential.toString() + '}';
		}
	}

	/**
	 * Owns one logged-in connection and runs its task loop on an assistant thread; it ends by
	 * removing the connection and logging it out.
	 */
	private class ConnectionControl implements Runnable {

		private FTConnection connection;

		public ConnectionControl(FTConnection connection) {
			this.connection = connection;
		}

		/**
		 * Walks up with cdParent from the current depth to the length of the common part, then
		 * changes to the desired directory. Example: depth 3 with a common part of 1 needs two
		 * cdParent calls. Failures come back as a status, not an exception.
		 */
		private TransferStatus cd(FTRemoteDir current, FTRemoteDir desired, boolean createIfNeed) {
			final int lengthOfCommonPart = FTUtil.getLengthOfCommonPart(current.getDirs(), desired.getDirs());
			int iCurrent = current.getDirs().length;
			TransferStatus result = TransferStatus.UNABLE_TO_CHANGE_DIR;
			
			Exception ex = null; 
			try {
				// When stopped, nothing is tried and the result stays UNABLE_TO_CHANGE_DIR.
				if(!stopped){
					while (iCurrent > lengthOfCommonPart) {
						if (!connection.cdParent()){
							FTLineManagerImpl.this.log.debug("cd parent failed");
							break;
						}
						--iCurrent;
						FTLineManagerImpl.this.log.trace("cdParent");
					}
					// A failed cdParent leaves iCurrent above the common part, so the final cd is
					// skipped and the result stays a failure.
					if(iCurrent <= lengthOfCommonPart){
						if (connection.cd(desired, createIfNeed)){
							if(FTLineManagerImpl.this.log.isDebugEnabled()) FTLineManagerImpl.this.log.debug("current directory " + connection.getRemoteDir() + ", desired was = " + desired);
							result = TransferStatus.OK;
						}
					}
				}
			} catch (FTException e) {
				ex = e;
				// FTException causes other than the two mapped here keep the default
				// UNABLE_TO_CHANGE_DIR.
				if(e.getFailCause() == FTException.FailCause.FAILED_TO_CREATE_DIRECTORY){
					result = TransferStatus.UNABLE_TO_CREATE_DIR;
				}else if(e.getFailCause() == FTException.FailCause.FAILED_TO_CHANGE_DIRECTORY){
					result = TransferStatus.UNABLE_TO_CHANGE_DIR;
				}
			} catch (Exception e) {
				ex = e;
			}
			
			if(result != TransferStatus.OK){
				final String message = "failed to change directory to '" + desired + "' from '"+current.toString()+"' while executing transfer task"; 
				// The stack trace is logged only at debug level; otherwise only the message is
				// logged at info level.
				if(FTLineManagerImpl.this.log.isDebugEnabled() && ex != null){
					FTLineManagerImpl.this.log.debug(message,ex);
				}else{	
					FTLineManagerImpl.this.log.info(message);
				}
			}
			
			return result;
		}
		
		/**
		 * Returns a status instead of throwing, so run can requeue the task and adjust the
		 * priority.
		 */
		private TransferStatus executeTask(FTTask task) {
			task.enterState(FTTask.TaskState.QUEUE);
			// Absolute-path branch: used when the closing strategy is not UnknownServer and the
			// connection is still at the starting path. It tries the transfer directly, and if
			// needed creates the directory and tries once more.
			if(!FTLineManagerImpl.this.lineClosingStrategy.equals(StrategyClose.UnknownServer) && false != this.connection.getRemoteDir().equals(FTConnectionCommonImpl.startingPath)){
				boolean success = false;
				try {
					success =  connection.transfer(task, task.getRemoteFile().getFullName());
					if(success){
						return TransferStatus.OK;
					}else if(false == task.needCreateDirectoryIfNotExists()){
						return TransferStatus.FAIL;
					}
				} catch (Throwable e) {
					// A thrown error on a DELETE fails at once, without creating a directory.
					if(task.getTaskType() == FTTask.TaskType.DELETE){
						return TransferStatus.FAIL;
					}
					FTLineManagerImpl.this.log.info("failed to transfer task " + task + "; assuming the directory doesn't exist, trying to create", e);
				}

				// if transfer failed, assume the directory doesn't exist
				// create it by the absolute path and transfer the file
				try {
					// A failure to create the directory is only logged; the second transfer is
					// still tried.
					boolean directoryCreated = connection.mkdir(task.getRemoteFile().getDirectory());
					if(!directoryCreated){
						FTLineManagerImpl.this.log.info("failed to create the parent directory");
					}
				} catch (Throwable e) {
					FTLineManagerImpl.this.log.warn("task " + task +": failed to create directory",e);
				}
			
				try {
					// The connection error is cleared and the local file reset before the second
					// attempt.
					connection.clearError();
					task.getLocalFile().reset();
					success =  connection.transfer(task, task.getRemoteFile().getFullName());
					if(!success){
						FTLineManagerImpl.this.log.info("failed to transfer task " + task);
					}
				} catch (Throwable e) {
					FTLineManagerImpl.this.log.info("failed to transfer task " + task, e);
				}
				return success ? TransferStatus.OK : TransferStatus.FAIL;
			}
			
			// Relative branch: changes directory only when the connection is not already in the
			// task's directory.
			if (!connection.getRemoteDir().equals(task.getRemoteFile().getDirectory())) {
				TransferStatus cdResult;
				try {
					cdResult = cd(connection.getRemoteDir(), task.getRemoteFile().getDirectory(), task.needCreateDirectoryIfNotExists());
				} catch (Throwable e) {
					FTLineManagerImpl.this.log.warn("task " + task + ": failed to change directory",e);
					cdResult = TransferStatus.UNABLE_TO_CHANGE_DIR;
				}
					// The directory might have been removed from the FTP at the same time the ACD is trying to upload a
					// file. In that case, we should mark the delete as successful regardless.
				if (cdResult != TransferStatus.OK){
					if(task.getTaskType() == FTTask.TaskType.DELETE){
						FTLineManagerImpl.this.log.info("task to DELETE file is marked as successful because of absent directory: " + task);
						return TransferStatus.OK;
					}
					FTLineManagerImpl.this.log.info("failed to change directory, task isn't completed");
					return cdResult;
				}
			}
			
			// Checked after the directory change so a shutdown during cd does not start a
			// transfer.
			if(FTLineManagerImpl.this.stopped){
				return TransferStatus.FAIL;
			}
			try {
				return connection.transfer(task) ? TransferStatus.OK : TransferStatus.FAIL; 
			} catch (Throwable e) {
				FTLineManagerImpl.this.log.info("failed to transfer task " + task,e);
				return TransferStatus.FAIL;
			}
		}

		 
		/**
		 * Loops over tasks until stopped, none is found, an error breaks the loop, the connection
		 * drops or the file limit is reached. The finally block always removes and logs out the
		 * connection.
		 */
		@Override
		public void run() {
			int nFilesForThisConnection = 0;
			try {
				FTLineManagerImpl.this.log.debug("started runnable connectionControl");
				while (true) {
					if (FTLineManagerImpl.this.stopped) {
						return;
					}
					FTTask task = getTask();
					if (task == null) {
						// Only a connection that is one of fewer than two, and that wins the
						// compare-and-set, waits for new tasks; any other connection ends when the
						// sources are empty.
						if (connections.size() < 2 && hasWaitingConnection.compareAndSet(false, true)) {
							try{
								// the last connection waits a while for new tasks before it is closed;
								// the waiting time shrinks as more requests for connection are queued
								long time2wait = (TransferConstants.waitingForNextFTPTask * 10) / (lmAssistant.getNumberOfRequestsInQueue() + 10);
								// for next iteration
								long endMoment = System.currentTimeMillis() + time2wait;

								if (log.isTraceEnabled()) {
									log.trace("last connection, waiting for task for " + time2wait + "ms before closing");
								}
								// Example: with 10 requests in the queue, time2wait is half of
								// waitingForNextFTPTask. The remaining time is recomputed after
								// each wake-up, so a notify that brings no task does not restart
								// the full wait.
								while(time2wait > 0 && task == null){

									synchronized (waitingConnectionLock) {
										try {
											waitingConnectionLock.wait(time2wait);
										} catch (InterruptedException ignore) {
										}
									}

									task = getTask();
									time2wait = endMoment - System.currentTimeMillis();
								}
							}finally {
								// Reset in finally so an exception cannot leave the flag set and
								// block later waits.
								hasWaitingConnection.compareAndSet(true,false);
							}
							if (log.isTraceEnabled()) {
								log.debug("last connection, " + (task != null ? ("found task " + task) : "task not found"));
							}
						}
						if(task == null){
							FTLineManagerImpl.this.log.debug("terminate connection : task not found");
							break;
						}
					}

					if(FTLineManagerImpl.this.log.isDebugEnabled()){
						FTLineManagerImpl.this.log.debug("task going to execute: " + task);
					}
					TransferStatus taskResult;
					try {
						taskResult = executeTask(task);
					} catch (Throwable e) {
						FTLineManagerImpl.this.log.info("failed to execute the task " + task, e);
						taskResult = TransferStatus.FAIL;
					}
					// Recorded on the task before either branch, so failures are recorded too.
					task.setLastError(taskResult);
					if (taskResult == TransferStatus.OK) {
						long taskExecutionTime = System.currentTimeMillis() - task.getCreated();
						FTLineManagerImpl.this.log.info("task executed: " + task);
						// One success removes the whole error penalty.
						clearPriorityShift();

						FTLineManagerImpl.this.log.info("executed for " + taskExecutionTime + "ms");
						taskExecutionStatistics.addValue(taskExecutionTime);
						if (taskExecutionStatistics.getCount() % (128L) == (64L - 1)) {
							FTLineManagerImpl.this.log.info("task execution statistics: "+taskExecutionStatistics);
							FTLineManagerImpl.this.log.info("assitant statistics: "+lmAssistant.getAssistant().toString());
						}
						task.taskFinished(new FTTaskExecutionResult(TransferStatus.OK, 0L));
					} else {
						boolean isError = true;
						
						// A task is requeued only when it is not finished and not already in
						// REQUEUE state.
						if(!task.isFinished() && task.getTaskState() != FTTask.TaskState.REQUEUE){
							task.taskRequeued(taskResult);
						}
						// Because the marker file must always be written, we will ignore DELETE errors due to
						// the directory being removed from the FTP server.
						if (task.getTaskType() == FTTask.TaskType.DELETE) {
							FTLineManagerImpl.this.log.info("failed DELETE task");
							// A DELETE failing for a reason that is not about the connection is
							// not counted as an error, so the loop goes on to the next task.
							if (connection.isLastErrorConnectionUnrelated()) {
								isError = false;
							}
						}
						// A real error lowers the priority, pauses to spare the server and ends
						// this connection.
						if (isError) {
							adjustPriorityOnError();
							FTLineManagerImpl.this.log.debug("break connection because of failed to execute task");
							FTUtil.sleepIgnoreExceptions(TransferConstants.sleepBetweenRetries.intValue());
							break;
						}
					}
					
					// the connection may have been closed while executing the task
					if(!connection.isLoggedIn()){
						FTLineManagerImpl.this.log.debug("break connection because of :-) it was closed by executeTask internally");
						break;
					}
					
					// Counts each task that reaches this point, successes and non-error DELETE
					// failures alike; when the count reaches the maximum, the connection is
					// closed.
					if(++nFilesForThisConnection >= FTLineManagerImpl.this.connectionConfig.getMaxFilesPerConnection()){
						FTLineManagerImpl.this.log.debug("break connection because of exceeding the maximum number of files per connection");
						break;
					}
					
				}

			} catch (Throwable th) {
				String message = "fail while executing tasks on connection";
				// An unexpected throwable is penalised like a task error.
				adjustPriorityOnError();
				if(FTLineManagerImpl.this.log.isDebugEnabled()){
					FTLineManagerImpl.this.log.info(message, th);
				}else{
					FTLineManagerImpl.this.log.info(message);
				}
			} finally {
				if(nFilesForThisConnection > 0 && FTLineManagerImpl.this.log.isDebugEnabled())
					FTLineManagerImpl.this.log.debug("connection transfered " + nFilesForThisConnection + " files");
				// Removes the connection before the check below, so a line whose last connection
				// just ended sees a size of zero.
				onConnectionFinished(this, connection);
				// Keeps the line from going idle while tasks remain after its last connection
				// ended.
				if(connections.size() == 0 && FTLineManagerImpl.this.needCreateNewConnection()){
					//create new connection request
					FTLineManagerImpl.this.createNewRequestForConnection();
				}
				connection.logout();
				FTLineManagerImpl.this.log.debug("finished runnable connectionControl");
			}
		}
	}
	
	/**
	 * Adds some priority penalty in order to other credentials had chance
	 * to process files - maybe they will have more successful due to the blocking of the file transfer on error
	 */
	private void adjustPriorityOnError() {
		// Lowers the priority at most once per periodTreatErrorsAsASingleError. With the default
		// values the shift goes 0, -600000, -2400000, -4200000, -6000000 and then -92400000. From
		// -6000000 on, the ratio to priorityShiftForFirstError is -10 or less, so each counted
		// error subtracts a full day.
		synchronized(this){
			long now = System.currentTimeMillis();
			if(now - errorMoment <= periodTreatErrorsAsASingleError){
				if(log.isDebugEnabled()){
					log.debug("Error repeats during short period - treat it as a single error");
				}
				return;
			}else{
				errorMoment = now;
			}
			synchronized(this){
				if(getPriorityShift() == 0){
					subPriorityShift(priorityShiftForFirstError);
				}else if(getPriorityShift() == -priorityShiftForFirstError){
					subPriorityShift(priorityShiftForLeadTenErrors);
				}else if(getPriorityShift() / priorityShiftForFirstError > -10){
					subPriorityShift(priorityShiftForLeadTenErrors);
				}else{
					subPriorityShift(priorityShiftForError);
				}
			}
			if(log.isDebugEnabled()){
				log.debug("priority penalty is " + getPriorityShift());
			}
		}
	}
	
	/**
	 * In order to solve the posibillity of infinitive loop on re-queue operation
	 * it should fail in some cases - otherwise the process will never finished
	 */
	private void handleLoginError(FTConnection connection,long duration,Throwable exception){
		// The previous error is read before lastError is overwritten below, so the comparison sees
		// the previous failure.
		TransferStatus err = connection.getLastError();
		final TransferStatus previousError = lastError;
		adjustPriorityOnError();
		if (this.log.isTraceEnabled()) {
			this.log.trace("startConnection(): login failed: error=" + err);
		}
		lastError = connection.getLastError();
		lastErrorText = connection.getLastErrorText();
		++serialErrors;
		
		// The queue is drained only when this line has no live connection and the failure repeats.
		// err is compared with the error kept from the previous failure, read before lastError
		// is overwritten.
		if(connections.size() == 0 && ((err != null && err == previousError) || serialErrors > 1)){
			// Example: the first failure with no live connection has serialErrors = 1 and no
			// earlier error, so nothing is drained; a second failure makes serialErrors 2 and
			// reaches here.
			this.log.trace("startConnection(): repeating error");
			boolean clearQueue = false;
			// Only these statuses, or an unset status, drain the queue; other errors leave the
			// tasks in place.
			if (err != null) {
				switch(err){
					case CANT_LOGIN:
					case SERVER_DOESNT_SUPPORT_OP:
					case UNSUPPORTED_FTP_COMMAND:
					case NO_SUCH_HOST:
					case HOST_UNREACHABLE:
					case EXPIRED:
						clearQueue = true;
					break;
				}
			}else{
				this.log.warn("the client doesn't set lastError: " + connection + ", class="+connection.getClass().getName()+
						(connection instanceof FTConnectionProxy ? " inlined "+((FTConnectionProxy)connection).getRealConnection().getClass().getName() : ""));
				clearQueue = true;
			}
			if(clearQueue){
				if(err == null){
					err = TransferStatus.FAIL;
				}
				final FTTaskExecutionResult taskResult = new FTTaskExecutionResult(err,duration,exception); 
				FTTask task;
				// Tasks with a deadline are failed one by one with the login error; the first task
				// without a deadline is requeued and the loop stops.
				while((task = getTask()) != null){
					if(task.isDeadLineSet()){
						if (this.log.isDebugEnabled()) {
							this.log.debug("startConnection(): going to fail the task with " + err + ", task = " + task);
						}
						FTUtil.finishTask(lmAssistant.getAssistant(), task, taskResult);
					}else{
						if (this.log.isDebugEnabled()) {
							this.log.debug("startConnection(): going to re-queue task with " + err + ", task = " + task);
						}
						task.taskRequeued(err);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Logs in on the calling thread. Any failure goes to handleLoginError and returns false. On
	 * success the error counters reset and the connection is added to connections before its
	 * ConnectionControl is scheduled.
	 */
	private boolean startConnection() {
		final FTConnection connection = lmAssistant.createConnection(credential,connectionConfig);
		final long startMoment = System.currentTimeMillis();
		try {
			if (!connection.login(credential)) {
				handleLoginError(connection,System.currentTimeMillis() - startMoment,null);
				return false;
			}
		} catch (FTCreateConnectionException e) {
			handleLoginError(connection,System.currentTimeMillis() - startMoment,e);
			return false;
		} catch (InvalidStateException e) {
			handleLoginError(connection,System.currentTimeMillis() - startMoment,e);
			return false;
		} catch(Exception e){
			handleLoginError(connection,System.currentTimeMillis() - startMoment,e);
			return false;
		}	
		
		lastError = null;
		lastErrorText = null;
		serialErrors = 0;
		
		//create control thread
		connections.add(connection);
		this.log.debug("startConnection(): connection = " + connection + ", number of connections = " + connections.size());
		ConnectionControl connControl = new ConnectionControl(connection);
		// Runs the task loop on the assistant's executor as a NetworkConnection task, so
		// allowConnection returns without waiting for transfers.
		lmAssistant.getAssistant().execute(connControl, FTAssistant.TaskSource.NetworkConnection);
		return true;

	}

	/**
	 * Gives back the slot held since allowConnection; allowConnection releases it only when no
	 * connection started, so each allowed request releases once.
	 */
	private void onConnectionFinished(ConnectionControl control, FTConnection connection) {
		connections.remove(connection);
		lmAssistant.releaseConnection(this);
		this.log.debug("onConnectionFinished(): connection = " + connection + ", number of connections = " + connections.size());
	}

	/**
	 * Wakes a waiting last connection first, so it can take the new task before a new connection
	 * is considered.
	 */
	@Override
	public void notify(FTTaskBuffer obj) {
		if (this.log.isTraceEnabled()) {
			this.log.trace("notification about change: FTTaskBuffer " + obj);
		}
		if(hasWaitingConnection.get()) {
			synchronized (waitingConnectionLock) {
				// wake up the connection waiting for a new task
				waitingConnectionLock.notify();
			}
		}
		// A pending request already covers the need, so nothing more is asked for.
		synchronized (this){
			if(getCurrentRequest() != null) return;
		}
		if(needCreateNewConnection()){
			createNewRequestForConnection();
		}
	}

	@Override
	public String toString() {
		StringBuilder  buf = new StringBuilder();
		buf.append('{').append("credential ").append(credential);
		buf.append(", ").append(connections.size());
		synchronized (this) {
			buf.append(" connections, awaiting accept: ").append(getCurrentRequest() != null).append('}');
		}
		return buf.toString();
	}

	/**
	 * Returns the previous strategy; the new one applies to later needCreateNewConnection checks.
	 */
	@Override
	public StrategyOpen setStategyOpen(StrategyOpen strategy) {
		StrategyOpen previousLineCreatingStrategy = lineCreatingStrategy;
		lineCreatingStrategy = strategy;
		return previousLineCreatingStrategy;
	}

	/**
	 * Returns the previous strategy; the new one applies to tasks executed after the change.
	 */
	@Override
	public StrategyClose setStategyClose(StrategyClose strategy) {
		StrategyClose previousLineCreatingStrategy = lineClosingStrategy;
		lineClosingStrategy = strategy;
		return previousLineCreatingStrategy;
	}

	/**
	 * Obsolete means no task sources and no listener change or connection start within
	 * keepAliveTime.
	 */
	@Override
	public boolean isObsolete() {
		return taskSources.size() == 0 && (System.currentTimeMillis() - lastAccess) > FTAssistantImpl.keepAliveTime;
	}

	
	/**
	 * A delay of 0 means Integer.MAX_VALUE ms. Example: a delay of 1000 sleeps 501 ms, logs out
	 * any remaining connections, then sleeps until the 1000 ms are used. It returns true once no
	 * connection is left.
	 */
	@Override
	public boolean shutdown(long delay) {
		long effectiveDelay = delay == 0 ? Integer.MAX_VALUE : delay;
		long endBy = System.currentTimeMillis() + effectiveDelay;
		this.log.info("started shutdown process for credentials " + credential.toString() + " : " + connections.size() + " connections");
		stopped = true;
		if(isObsolete()){
			return true;
		}
		if(connections.size() == 0){
			return true;
		}
		FTUtil.sleepIgnoreExceptions(1 + effectiveDelay/2);
		if(connections.size() == 0){
			return true;
		}
		// log out the connections that are still active
		for(FTConnection conn : connections.toArray(new FTConnection[0])){
			conn.logout();
		}
		
		if(endBy > System.currentTimeMillis()){			
			// wait for the rest of the delay
			FTUtil.sleepIgnoreExceptions(endBy-System.currentTimeMillis());
			if(connections.size() == 0){
				return true;
			}
		}
		
		this.log.info("failed to stop during " + effectiveDelay + "ms : " + connections.size() + " connections are still active");
		return false;
	}
	
	/**
	 * Read and written under the manager's monitor, the same lock used by
	 * createNewRequestForConnection and clearRequest.
	 */
	private synchronized RequestForConnection getCurrentRequest(){
		return currentRequest;
	}

	private synchronized void setCurrentRequest(RequestForConnection currentRequest){
		this.currentRequest = currentRequest;
	}

	private synchronized long getPriorityShift(){
		return priorityShift;
	}

	/**
	 * Synchronized so concurrent error handlers do not lose an update to the shift.
	 */
	private synchronized void subPriorityShift(long subValue){
		priorityShift -= subValue;
	}
	
	private synchronized void clearPriorityShift(){
		priorityShift = 0;
	}
}
