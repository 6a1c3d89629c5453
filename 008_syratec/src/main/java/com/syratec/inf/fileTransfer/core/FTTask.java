/*
 * Models one file-transfer job and its lifecycle. States fall into three stages: 0 (INITIAL), 1
 * (queued or running) and 2 (stopped, finished or expired). enterState, taskRequeued and
 * taskFinished change the state, and each captures the old state in a TaskStateChangedNotifier
 * before changing it, then notifies the registered FTTaskListeners. taskRequeued counts failures
 * and finishes the task once the retry limit is passed. The remaining members carry per-task
 * settings and bookkeeping that callers read and write.
 */
package com.syratec.inf.fileTransfer.core;

import com.syratec.inf.DBInfo;
import com.syratec.inf.fileTransfer.common.Priority;
import com.syratec.inf.fileTransfer.core.interfaces.FTTaskListener;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteFile;
import com.syratec.inf.fileTransfer.interfaces.LocalFile;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.upload.TransferStatus;
import com.syratec.util.Listenable;
import com.syratec.util.Listeners;
import com.syratec.util.Notifier;

import org.jboss.logging.Logger;

public class FTTask implements Listenable<FTTaskListener>{

	public enum TaskType {UPLOAD,DOWNLOAD,CHECK_CONNECTION,LIST_DIRECTORY,DELETE};

	/**
	 * Stages order the states: moves to a lower stage are ignored, and every stage-2 state counts
	 * as finished.
	 */
	public enum TaskState {
		INITIAL(0),
		QUEUE(1),	//	ожидает постановки во внутрений спул ThreadExecutor' а
		CONNECT(1),	//	ожидает выполнения через сеть
		TRANSFER(1),//	начато выполнение через сеть
		REQUEUE(1),	//	возникла ошибка, подлежат повторному выполнению
		STOP(2),    //	прекращено исполнение по внутренней причине FileTransfer C.O.
		FINISHED(2),//	terminal, выполнено завершение выполнения
		EXPIRED(2);	//	не соблюден таймаут
		private final int stage;
		TaskState(int n){stage = n;}
		public int getStage(){return stage;}
	};

	public enum TaskTable {
		DATACENTER_FILE_REPLICATION_QUEUE,
		PARTITION_FILE_REPLICATION_QUEUE,
		PARTITION_RECORDING_REPLICATION_QUEUE,
		DB_TRANSCRIPTS
	}

	/**
	 * Sentinel deadline meaning none; a deadline of 0 is mapped to it.
	 */
	public static final long NEVER = 4611686018427387903L;

	private static Logger log = Logger.getLogger(FTTask.class);

	/**
	 * max number of failed attempts before the task is finished
	 */
	private static final int maxRequeuesForTask = PropUtil.getSystemPropertyInt(
			"com.syratec.fileTransfer.maxRequeuesForTask", 12, log);

	/**
	 * number of attempts for DELETE task.
	 */
	public static final String maxAttemptsForDeleteName = "com.syratec.fileTransfer.bdc.maxAttemptsForDelete";
	/**
	 * Read once from the named system property, with 3 passed as the default; it limits the
	 * failures of a DELETE task before the task is finished.
	 */
	public static final int maxAttemptsForDelete = PropUtil.getSystemPropertyInt(
			maxAttemptsForDeleteName, 3);
	
	/**
	 * Failures counted by taskRequeued; a count restored through setErrors counts toward both
	 * limits.
	 */
	private int errors = 0;

	private final TaskType taskType;
	private final LocalFile localFile;
	private final FTRemoteFile remoteFile;
	private long maxFileSize = 0;
	private long deadLine = NEVER;
	private long partitionId = -1;
	private long fileSize = 0;
	private boolean shaperEnabled = true;
	private long id = 0;
	private TaskTable taskTable;
	private Priority priority;
	private long transferStartedTs = 0;
    private boolean isTemporary = false;
    private long created = System.currentTimeMillis();
	private final Listeners<FTTaskListener> listeners = new Listeners<FTTaskListener>();
	
	private TaskState taskState = TaskState.INITIAL;
	private TransferStatus lastError = null;
	private String name = null;

	private boolean transferViaTemporary = false;

	public FTTask(TaskType taskType ,LocalFile localFile,FTRemoteFile remoteFile, long deadLine) {
		// Only 0 is mapped to NEVER here; setDeadLine also caps values above NEVER.
		this.deadLine = (deadLine == 0) ? NEVER : deadLine;	//	corrected
		this.localFile = localFile;
		this.remoteFile = remoteFile;
		this.taskType = taskType;
	}
	
	public FTTask(TaskType taskType ,LocalFile localFile,FTRemoteFile remoteFile) {
		this(taskType,localFile,remoteFile,NEVER);
	}

	public LocalFile getLocalFile() {
		return localFile;
	}
	
	public long getDeadLine() {
		return deadLine;
	}
	
	public boolean isDeadLineSet() {
		// True only for 0 < deadLine < NEVER, so NEVER and negative values both mean no deadline.
		return deadLine != 0 && deadLine > 0 && deadLine < NEVER;
	}
	
	public void setDeadLine(long deadLine) {
		// For example, 0 and Long.MAX_VALUE both become NEVER, while 5000 is kept.
		this.deadLine = (deadLine == 0 || deadLine > NEVER ) ?  NEVER : deadLine;	//	corrected
	}

	
	public TaskType getTaskType() {return taskType;}
	
	
	public FTRemoteFile getRemoteFile() {
		return remoteFile;
	}

	@Override
	public void addListener(FTTaskListener listener) {
		listeners.addListener(listener);
	}

	@Override
	public void removeListener(FTTaskListener listener) {
		listeners.removeListener(listener);
	}


	public void taskFinished(FTTaskExecutionResult result){
		if(log.isTraceEnabled())
			log.trace("Attempting finish task "+this+" with result "+result);
		// Any stage-2 state (STOP, FINISHED, EXPIRED) makes this a no-op, so a second call
		// notifies nothing.
		if(TaskState.FINISHED.getStage()<=taskState.getStage())
			return;	//	already
		// The notifier snapshots the current state, so onTaskStateChanged receives the state the
		// task had before it became FINISHED.
		TaskStateChangedNotifier scNotifier = new TaskStateChangedNotifier();	//	create notifier before modification
		taskState = TaskState.FINISHED; //	modification
		/* precaution: keep the result code if no error was recorded yet */
		if(getLastError() == null){
			// An error recorded by an earlier requeue wins over the final result code.
			setLastError(result.getCode());
		}
		// onTaskExecuted fires before onTaskStateChanged.
		listeners.notify(new TaskFinishedNotifier(result));
		listeners.notify(scNotifier);
		log.trace("task finishing is notified");
	}
	
	public void enterState(final TaskState newState){
		// Same-stage moves, such as TRANSFER to REQUEUE, are accepted, and so is one stage-2 state
		// replacing another; a task at stage 2 ignores any move back to stage 0 or 1.
		if(newState.getStage()<taskState.getStage())
			return;
		TaskStateChangedNotifier scNotifier = new TaskStateChangedNotifier();	//	create notifier before modification
		taskState = newState; //	modification
		listeners.notify(scNotifier);	//	ввод в отслеживаемое состояние надо сигналить
	}
	
	public void taskRequeued(TransferStatus status){
		if(isFinished())
			return;	//	already stopped, expired or finished
		// Checked before errors is incremented: with the default of 3, the first three failures
		// requeue (errors becomes 1, 2, 3) and the fourth finishes the task.
		if(getTaskType() == TaskType.DELETE && getErrors() >= maxAttemptsForDelete){
			if(log.isTraceEnabled())
				log.trace("Max requeue task count reached - mark task as finished");
			taskFinished(new FTTaskExecutionResult(status,0));
			return;
		}
		if(log.isTraceEnabled())
			log.trace("Attempting requeue task "+this+" with status "+status);
		// Pre-increment: with the default of 12, failures 1 to 12 requeue and the 13th finishes
		// the task with that status.
		if (++errors>maxRequeuesForTask){
			log.info("too many errors for task "+this+" : break");
			taskFinished(new FTTaskExecutionResult(status,0));
			return;
		}
		TaskStateChangedNotifier scNotifier = new TaskStateChangedNotifier();	//	create notifier before modification
		getLocalFile().reset();
		lastError = status;	//	modification
		taskState = TaskState.REQUEUE; //	modification
		listeners.notify(scNotifier);
	}

	public TaskState getTaskState() {
		return taskState;
	}
	
	public boolean isFinished(){
		// True for STOP and EXPIRED as well, not just FINISHED.
		return taskState.getStage() == TaskState.FINISHED.getStage();
	}
	
	/**
	 * Only uploads and connection checks ask for a missing directory to be created.
	 */
	public boolean needCreateDirectoryIfNotExists() {
		switch(getTaskType()) {
			case UPLOAD:
			case CHECK_CONNECTION: return true;
			default: return false;
		}
	}

	/**
	 * Passes the execution result to onTaskExecuted, with this task as the source.
	 */
	private class TaskFinishedNotifier implements Notifier<FTTaskListener>{

		final FTTaskExecutionResult result;

		public TaskFinishedNotifier(FTTaskExecutionResult result){
			this.result =  result;
		}

		public void notify(FTTaskListener listener){
			listener.onTaskExecuted(FTTask.this, result);
		}
	}

	/**
	 * Captures the task's state at construction, which each caller does before changing taskState.
	 */
	private class TaskStateChangedNotifier implements Notifier<FTTaskListener>{

	    final TaskState taskState;

	    TaskStateChangedNotifier() {
	        taskState = FTTask.this.taskState;
	    }

		public void notify(FTTaskListener listener) {
			listener.onTaskStateChanged(FTTask.this, taskState);
		}
	}
    private DBInfo dbInfo = null;

    public DBInfo getDbInfo() {
		return dbInfo;
	}

	public void setDbInfo(final DBInfo dbInfo) {
		this.dbInfo = dbInfo;
	}

	public long getMaxFileSize() {
		return maxFileSize;
	}

	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public long getPartitionId() {
		return partitionId;
	}
	
	public void setPartitionId(long partitionId) {
		this.partitionId = partitionId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public String toString() {
		// Optional parts (name, last error, non-zero size, DB info, recording id) appear only when
		// set.
		StringBuilder buf = new StringBuilder();
		if(getName() != null)
			buf.append("name=").append(getName())
			.append(",");
		buf.append(taskType).append(", state=").append(taskState);
		if(getLastError() != null)
			buf.append(", lastError=").append(getLastError());
		buf.append(", localFile ").append(localFile);
		buf.append(", remoteFile ").append(remoteFile);
		if(getFileSize() != 0)
			buf.append(", fileLength=").append(getFileSize());
		if(getDbInfo() != null)
			buf.append(", dbInfo=").append(getDbInfo());
		if(getRecordingId() != null)
			buf.append(", recordingId=").append(getRecordingId());
		return buf.toString();
	}

    public int getErrors() {
		return errors;
	}
	
	public void setErrors(int errors) {
		this.errors = errors;
	}


	public TransferStatus getLastError() {
		return lastError;
	}

	public void setLastError(TransferStatus lastError) {
		this.lastError = lastError;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }
    
    public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public boolean isShaperEnabled() {
		return shaperEnabled;
	}

	public void setShaperEnabled(boolean shaperEnabled) {
		this.shaperEnabled = shaperEnabled;
	}

	public void setTaskTable(TaskTable taskTable) {
		this.taskTable = taskTable;
	}
	
	public TaskTable getTaskTable() {
		return taskTable;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	public Priority getPriority() {
		return priority;
	}
	
	public void setTransferStartedTs(long transferStartedTs) {
		this.transferStartedTs = transferStartedTs;
	}

	public long getTransferStartedTs() {
		return transferStartedTs;
	}

    public void setTemporary(boolean isTemporary) {
        this.isTemporary = isTemporary;
    }

    public boolean isTemporary() {
        return isTemporary;
    }

	public void setTransferViaTemporary(boolean transferViaTemporary) {
		this.transferViaTemporary = transferViaTemporary;
	}

	public boolean isTransferViaTemporary() {
		return transferViaTemporary;
	}

	private String lastErrorMessage;

	public String getLastErrorMessage() {
		return lastErrorMessage;
	}

	public void setLastErrorMessage(String lastErrorMessage) {
		this.lastErrorMessage = lastErrorMessage;
	}

	private int mediaTypeId = 0;

	public int getMediaTypeId() {
		return mediaTypeId;
	}

	public void setMediaTypeId(int mediaTypeId) {
		this.mediaTypeId = mediaTypeId;
	}

	/**
	 * Null means no recording id, and toString then leaves it out.
	 */
	private Long recordingId = null;

	public Long getRecordingId() {
		return recordingId;
	}

	public void setRecordingId(Long recordingId) {
		this.recordingId = recordingId;
	}

}
