/*
 * Feeds a file-transfer task buffer from a database table of file requests. update() counts the
 * requests in the ERROR, REPEATED_ERROR or WAIT_FOR_TRANSFER states for this buffer's credential
 * ids. When the in-memory buffer holds no more than one task, it also fetches the top requests and
 * turns each into an upload or download FTTask with a priority. After a task runs, updateTask()
 * moves its request record to a new state, writes it back and fires callbacks. Each table query is
 * wrapped in a DBAssistantImpl getResource/releaseResource pair, and the task count changes under
 * the buffer lock.
 */
package com.syratec.inf.fileTransfer.core;

import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.FileRequestTable;
import com.syratec.db.DatabaseException;
import com.syratec.inf.fileTransfer.common.FTCredentialUtil;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.Priority;
import com.syratec.inf.fileTransfer.core.FTTask.TaskType;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTTaskListener;
import com.syratec.inf.fileTransfer.database.DBAssistantImpl;
import com.syratec.inf.fileTransfer.database.requestQueue.FileRequestValue;
import com.syratec.inf.fileTransfer.database.requestQueue.FileRequestValue.FileRequestState;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteFile;
import com.syratec.inf.fileTransfer.interfaces.FTTaskBuffer;
import com.syratec.inf.fileTransfer.util.FileNameFormat;
import com.syratec.inf.fileTransfer.util.FilenameConverter;
import com.syratec.inf.fileTransfer.util.LocalFileImpl;
import com.syratec.upload.TransferCallback;
import com.syratec.upload.TransferStatus;
import com.syratec.upload.interfaces.TransferConstants;
import com.syratec.util.Pair;

import java.io.File;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

import org.jboss.logging.Logger;

public class FTTaskBufferDBFileRequest extends FTTaskBufferDB implements FTTaskBuffer,FTTaskListener{
    private FileRequestTable table;
    private final FTCredentials credentials;
    /**
     * Credential ids that filter the counted and fetched requests; they come from the buffer id,
     * which holds either one Long or a collection of them.
     */
    private final Collection<Long> credentialIds = new HashSet<Long>();
    private static Logger s_log = Logger.getLogger(FTTaskBufferDBFileRequest.class);
    private static EnumSet<FileRequestState> states = EnumSet.noneOf(FileRequestState.class);
    /**
     * Fills the shared set only on the first call, under the class lock; every caller then gets
     * the same set instance.
     */
    public static synchronized EnumSet<FileRequestState> getFileRequestStates() {
        if (0 == states.size()) {
            states.add(FileRequestState.ERROR);
            states.add(FileRequestState.REPEATED_ERROR);
            states.add(FileRequestState.WAIT_FOR_TRANSFER);
        }
        return states;
    }

    @SuppressWarnings("unchecked")
    public FTTaskBufferDBFileRequest(final FTAssistant parent, final FTTaskBufferId bufferId,
        final AtomicReference<CustomerInfo> custInfo)
            throws IllegalArgumentException, DatabaseException {
        super(parent,bufferId,custInfo);
        log = s_log;
        // Only FTLINE buffer ids are accepted, and the check runs before the table is looked up by
        // domain id.
        if (bufferId.getGroupType()!=FTTaskBufferId.GroupType.FTLINE)
            throw new IllegalArgumentException("unexpected group type: "+bufferId);
        table=parent.getDBAssistant().getFileRequestTableByDomainId(bufferId.getDomainId());
        // The condition reduces to this: the id must be non-null and either a Long or a
        // Collection, or construction fails.
        if (null==bufferId.getId() || !(false
            || false != bufferId.getId() instanceof Long
                || false != bufferId.getId() instanceof Collection
                    ))
            throw new IllegalArgumentException("there is expected Long or Collection<Long> as a buffer id: "+bufferId.getId()+"; class="+(null==bufferId.getId() ? null : bufferId.getId().getClass().getSimpleName()));
        if (bufferId.getId() instanceof Collection) {
            credentialIds.addAll((Collection<Long>) bufferId.getId());
            // For a collection, credentials are loaded only for the first id in HashSet iteration
            // order; an empty collection makes next() throw NoSuchElementException.
            credentials = FTCredentialUtil.loadFromDatabase(custInfo.get(),credentialIds.iterator().next());
        } else if (bufferId.getId() instanceof Long){
            credentialIds.add((Long) bufferId.getId());
            credentials = FTCredentialUtil.loadFromDatabase(custInfo.get(),(Long) bufferId.getId());
        } else {
            log.error("unexpected id type - trying rough workaround; some functionality may not working");
            credentialIds.add(-1L);
            credentials = null;
        }
    }

    @Override
    protected Logger getLogger(){
        return log;
    }


    private Pair<FTTask, Priority> createTaskByRequest(final FileRequestValue frv) {
        if (log.isDebugEnabled())
            log.debug("going to createTaskByRequest("+frv+")");
        File localFile=new File(frv.getLocalFile());
        // When the stored local path does not exist, FilenameConverter resolves it against the
        // request's domain id instead.
        if (false==localFile.exists())
            localFile=FilenameConverter.INSTANCE.getFile(frv.getDomainId(),frv.getLocalFile());
        FTRemoteFile rFile = new FTRemoteFileImpl(new FTRemoteDirImpl(
            frv.getRemoteDirectory()), FileNameFormat.translateRemoteBasename(frv.getRemoteFilename()));
        FTTask task = new FTTask(frv.isUpload()?TaskType.UPLOAD:TaskType.DOWNLOAD, new LocalFileImpl(localFile), rFile);
        task.setPartitionId(this.getCustomerInfo().getPartitionId());
        task.setDeadLine(frv.getDeadline());
        task.setCreated(frv.getCreated());
        task.setFileSize(frv.getFileLength());
        // A request that failed before gets a lowered priority value. For example, base 5 becomes
        // 4 in ERROR and 3 in REPEATED_ERROR, and stays 5 in any other state; the creation time
        // goes into the Priority alongside it.
        int hardPriority=frv.getPriority();
        switch (frv.getState()) {
        case ERROR:
        	hardPriority--;
        	break;
        case REPEATED_ERROR:
        	hardPriority-=2;
        	break;
        }
        return new Pair<FTTask, Priority>(task, new Priority(hardPriority, frv.getCreated()));
    }

    @Override
    protected void update() {
        log.debug(bufferId.toString()+": update");
    	// The next refresh is set to the invalidate period plus a random extra of 0 to 10 percent
    	// of it. For example, a period of 60000 ms gives a refresh between 60000 and 66000 ms
    	// ahead. This is set before the query, so a failed query still waits for that moment.
    	this.setInvalidateMoment(System.currentTimeMillis() + invalidatePeriod
                 + (long) ((Math.random() / 10) * invalidatePeriod));
        int tCount;
        try {
            DBAssistantImpl.getResource(DBAssistantImpl.OperationType.SELECT_COUNT, this);
            try {
            	// The release sits in finally so the SELECT_COUNT resource is returned even when
            	// the query throws.
            	tCount = table.countRequests(credentialIds, getFileRequestStates());
            } finally {
            	DBAssistantImpl.releaseResource(DBAssistantImpl.OperationType.SELECT_COUNT, this);
            }
        } catch (Throwable e) {
            if (log.isDebugEnabled())
                log.warn("failed to update DB TaskBuffer for " + bufferId, e);
            else
                log.warn("failed to update DB TaskBuffer for " + bufferId);
            // Any failure abandons the whole refresh, leaving the previous count and buffer
            // contents.
            return;
        }

        this.lock();
        try {
            this.setTaskCount(tCount);
            log.info("taskCount=" + tCount);
            // The count is stored regardless, but records are fetched only when the inner buffer
            // holds one task or none.
            if (this.getTaskCountInnerBuffer() > 1)
                return;
        } finally {
            this.unlock();
        }

        Collection<FileRequestValue> records = null;
        try {
            DBAssistantImpl.getResource(DBAssistantImpl.OperationType.SELECT_RECORDINGS, this);
            try {
                // fetchtop records for SQL with condition of credentials
            	records = table.fetchTopRequests(
                     credentialIds, getFileRequestStates(), getAppliedLimit(TransferConstants.dbTaskBuffer.intValue()));
            } finally {
        		DBAssistantImpl.releaseResource(DBAssistantImpl.OperationType.SELECT_RECORDINGS, this);
            }
        } catch (Throwable e) {
            if (log.isDebugEnabled())
                log.warn("failed to update the constants of the DB TaskBuffer for "+bufferId,e);
        	else
                log.warn("failed to update the constants of the DB TaskBuffer for "+bufferId);
            return;
        }

        for (FileRequestValue frv : records) {
            // Records already registered in the buffer are counted as rejected and taken off
            // tCount. For example, a count of 10 with 3 such records is stored as 7.
            if (isRecordRegistered(frv.getId())) {
                incrementRejected();
                tCount--;
            } else
                try {
                    Pair<FTTask, Priority> task =
                            createTaskByRequest(frv);
                    addDBTaskToBuffer(task.first, frv.getId(), task.second);
                } catch (Throwable e) {
                    String message="error creating task by recording#"+frv.getId();
                    if (log.isInfoEnabled())
                        log.error(message, e);
                    else
                        log.error(message);
                }
        }
        this.lock();
        try {
            this.setTaskCount(tCount);
        } finally {
            this.unlock();
        }
        log.info("at current moment buffer contains "
                + this.getTaskCountInnerBuffer() + " tasks");
    }

    @Override
    public void addTask(FTTask task, Priority priority) {
        // The task itself is not stored here. The count rises to one more than the larger of the
        // old count and the inner buffer size, then listeners are told. For example, count 4 with
        // 6 buffered gives 7. The old count is read before the lock is taken.
        int oldTaskCount = getTaskCount();
        this.lock();
        try {
            this.setTaskCount(Math.max(oldTaskCount + 1,
                    getTaskCountInnerBuffer() + 1));
        } finally {
            this.unlock();
        }
        this.notifyListeners();
    }

    @Override
    protected void updateTask(FTTask task, FTTaskExecutionResult result, Long dbRecordId) {
        FileRequestValue frv;
        // A null result or status is treated as a FAIL with zero duration, so the failure path
        // below handles it.
        if (null==result||null==result.getCode()) {
            log.info("updateTask: workaround for : got null result for task "+task);
            result=new FTTaskExecutionResult(TransferStatus.FAIL,0L);
        }
        try {
            frv = table.findById(dbRecordId);
        } catch (Exception e) {
            log.error("failed to update DB on file transfer - failed to find record by recordId=" + dbRecordId, e);
            // If the lookup throws, the record keeps its state and no callback or onChange
            // happens.
            return;
        }
        FileRequestState oldState = frv.getState();
        // A successful transfer always ends as UPLOADED with the current time and a final
        // callback, whatever the previous state was.
        if (result.getCode()== TransferStatus.OK) {
            frv.setState(FileRequestState.UPLOADED);
            frv.setUploaded(System.currentTimeMillis());
            callback(dbRecordId, result, true);
        } else if (oldState != FileRequestState.UPLOADED&& (result.getCode()== TransferStatus.EXPIRED
                || (task.isDeadLineSet() && task.getDeadLine() <= System.currentTimeMillis()))) {
            frv.setState(FileRequestState.EXPIRED);
            callback(dbRecordId, result, true);
        } else {
            // A missing local file bumps the count the same way addTask does.
            if (false==task.getLocalFile().exists()) {
                int oldTaskCount = getTaskCount();
                this.lock();
                try {
                    this.setTaskCount(Math.max(oldTaskCount + 1,
                            getTaskCountInnerBuffer() + 1));
                } finally {
                    this.unlock();
                }
            }
            // WAIT_FOR_TRANSFER goes to ERROR with a non-final callback, and ERROR goes to
            // REPEATED_ERROR. REPEATED_ERROR keeps its state, so it stays among the fetched
            // states. ERROR and REPEATED_ERROR become EXPIRED when the local file is gone.
            switch (oldState) {
            case ERROR:
            	// retry later
                frv.setState(FileRequestState.REPEATED_ERROR);
            	if (false==task.getLocalFile().exists()) {
            		log.warn("updateTask: unexisting file marked as EXPIRED DB#"+dbRecordId);
            		frv.setState(FileRequestState.EXPIRED);
            	}
                break;
            case REPEATED_ERROR:
                log.warn("updateTask: REPEATED_ERROR for task#"+dbRecordId
                		+", task="+task
                		+", request="+frv
                		);
            	if (false==task.getLocalFile().exists()) {
            		log.warn("updateTask: unexisting file marked as EXPIRED DB#"+dbRecordId);
            		frv.setState(FileRequestState.EXPIRED);
            	}
                break;
            case WAIT_FOR_TRANSFER:
                // retry later
                frv.setState(FileRequestState.ERROR);
                callback(dbRecordId, result, false);
                break;
            default:
                log.error("improper task state after execution: " + task+", request="+frv);
            }
        }
    	try {
    		table.update(frv);
    	} catch (DatabaseException th) {
    		log.error("FAILED to update state from "+ oldState+" to "+frv.getState()+", recordId = "+dbRecordId+", task "+task
    				,th);
    		// If the write fails, the method returns before onChange, so listeners are not told
    		// about the change.
    		return;
    	}
        if (log.isDebugEnabled())
            log.debug("updated state from "+ oldState+" to "+frv.getState()+", recordId = "+dbRecordId+", task "+task);
        
        // Listeners are told only when the request is still in a state that update() can fetch
        // again.
        if (frv.getState()!= FileRequestState.UPLOADED&&frv.getState()!= FileRequestState.EXPIRED)
            onChange();
    }
    
    @Override
    public void registerCallback(TransferCallback callback, Long dbRecordId) {
        getLogger().debug("register callback for dbId#"+dbRecordId);
        registerCallbackImpl(callback, dbRecordId);
    }
}
