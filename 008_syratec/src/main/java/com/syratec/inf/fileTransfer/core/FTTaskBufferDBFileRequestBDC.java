/*
 * Fills a file transfer task buffer from BDC replication queues and writes each task's outcome
 * back to the row it came from. Each update() call first counts and fetches rows from the common
 * file_replication_queue, using a cut-off time a configurable delay before now. It then fetches
 * rows from the file replication and recording replication queues of every tenant that has a
 * domain whose primary or backup host belongs to this host's provider, and sets the buffer's task
 * count from the row counts. While a per-tenant task is in flight its row id sits in a per-tenant
 * running list, and updateTask, which routes by the task's table tag, releases that id after it
 * deletes, retries or drops the row. The tenant map, the running lists and the NAS-to-datacenter
 * cache are shared between threads and each is guarded by its own monitor, while the inherited
 * lock()/unlock() pair covers task-count and buffer changes.
 */
package com.syratec.inf.fileTransfer.core;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.datamodel.impl.FileReplicationQueueTableImpl;
import com.syratec.datamodel.impl.RecordingReplicationQueueImpl;
import com.syratec.datamodel.impl.RecordingTableImpl;
import com.syratec.db.DatabaseException;
import com.syratec.filerepl.FileReplicationUtils;
import com.syratec.filerepl.ReplicableFileType;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FilesExchangeService;
import com.syratec.inf.fileTransfer.common.Priority;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTSwitch;
import com.syratec.inf.fileTransfer.core.interfaces.FTTaskListener;
import com.syratec.inf.fileTransfer.database.DBAssistantImpl;
import com.syratec.inf.fileTransfer.database.FTSQLQueriesBDC;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteFile;
import com.syratec.inf.fileTransfer.interfaces.FTTaskBuffer;
import com.syratec.inf.fileTransfer.interfaces.LocalFile;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.inf.fileTransfer.util.FilenameConverter;
import com.syratec.inf.fileTransfer.util.LocalFileImpl;
import com.syratec.inf.interfaces.AudioConstants;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.storage.FileStorageClient;
import com.syratec.upload.TransferStatus;
import com.syratec.upload.interfaces.TransferConstants;
import com.syratec.util.FileUtils;
import com.syratec.util.Pair;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.jboss.logging.Logger;

/**
 * Task buffer backed by the BDC replication queues in the common and tenant databases.
 *
 * @see FTTaskBufferDB
 */
public class FTTaskBufferDBFileRequestBDC extends FTTaskBufferDB
    implements FTTaskBuffer, FTTaskListener
{
    public final static String ENABLED_PROPERTY = "com.syratec.inf.fileTransfer.core.FTTaskBufferDBFileRequestBDC.enabled";
    /**
     * Boolean.getBoolean is true only when the system property holds the text "true" (any case),
     * so by default update() returns at once and this buffer never loads any work.
     */
    final protected static boolean ENABLED = Boolean.getBoolean(ENABLED_PROPERTY);    
    /**
     * When the property read into remotePathIncludesMountPoint is true, each remote path starts
     * with the destination NAS prefix from FilenameConverter, with one trailing slash cut and a
     * single slash put back. It is off by default.
     */
    public static final String REMOTE_PATH_INCLUDE_MOUNT_POINT_PROPERTY = "com.syratec.fileTransfer.bdc.remotePath.includeMountPoint";
    public static final boolean REMOTE_PATH_INCLUDE_MOUNT_POINT_DEFAULT = false;

    /**
     * Holds the primary NAS, backup NAS and replication id that this buffer serves. Every query in
     * this class filters on these values, and the per-tenant file query also splices in the text
     * from getReplicationComparison().
     */
    private final FTSQLQueriesBDC.BufferId dbBufferId;
    /**
     * Base value for the first priority component of each task. The row priority and the failure
     * penalty are subtracted from it, so rows that the SQL sorts first end up with the largest
     * value.
     */
    final static int minPriority = FileReplicationUtils.getBDCQueuePriorityForType(ReplicableFileType.RECORDING);
    /**
     * If true, AUDIO_ROOT_DIR, with one trailing slash cut, is placed between the optional mount
     * point and the relative path in every remote path built here. It is off by default.
     */
    final static boolean remotePathIncludesAUDIO_ROOT = PropUtil.getSystemPropertyBoolean("com.syratec.fileTransfer.bdc.remotePath.includeAUDIO_ROOT", false);
    final static boolean remotePathIncludesMountPoint = PropUtil.getSystemPropertyBoolean(REMOTE_PATH_INCLUDE_MOUNT_POINT_PROPERTY, REMOTE_PATH_INCLUDE_MOUNT_POINT_DEFAULT);
    final static boolean localPathIncludesAUDIO_ROOT = PropUtil.getSystemPropertyBoolean("com.syratec.fileTransfer.bdc.localPath.includeAUDIO_ROOT", true);
    
    /** 
     * Assigned to <code>log</code> in the constructor so that this class
     * logs under its own category.
     */
    private static Logger s_log = Logger.getLogger(FTTaskBufferDBFileRequestBDC.class);
    /**
     * Read through Boolean.getBoolean. When true, a finished per-tenant recording DELETE keeps the
     * recording row even after the last NAS replica record for it has been removed.
     */
    private static final boolean doNotDelAlongWithNases = Boolean.getBoolean( "com.syratec.inf.recordings.DomainCleanupTask.doNotDelAlongWithNases" );

    // delay in ms for queuedTs for per datacenter DS tasks. -1 disables the per datacenter DS update.
    public final static String UPDATE_PER_DATACENTERDS_QUEUED_DELAY_MS_PROPERTY = "com.syratec.inf.fileTransfer.core.FTTaskBufferDBFileRequestBDC.updatePerDataCenterDSqueuedDelayMs";
    /**
     * 7200000 ms is two hours, so by default the common-queue pass works with a cut-off two hours
     * before the moment of each update.
     */
    public static final long  UPDATE_PER_DATACENTERDS_QUEUED_DELAY_MS_DEFAULT = 7200000L;
    /**
     * Only exactly -1 skips the common-queue pass, and that pass then adds nothing to the task
     * count. Any other value is subtracted from the current time to get the cut-off.
     */
    private static final long updatePerDataCenterDSqueuedDelayMs = PropUtil.getSystemPropertyLong( UPDATE_PER_DATACENTERDS_QUEUED_DELAY_MS_PROPERTY, UPDATE_PER_DATACENTERDS_QUEUED_DELAY_MS_DEFAULT);

    public final static String TRANSFER_VIA_TEMPORARY_PROPERTY = "com.syratec.inf.fileTransfer.core.FTTaskBufferDBFileRequestBDC.transferViaTemporary";
    public final static boolean TRANSFER_VIA_TEMPORARY_DEFAULT = true;
    /**
     * Copied onto every task this class builds, from all three queues. Defaults to true.
     */
    private static final boolean transferViaTemporary = PropUtil.getSystemPropertyBoolean( 
            TRANSFER_VIA_TEMPORARY_PROPERTY, TRANSFER_VIA_TEMPORARY_DEFAULT);
    /** pointers to tenants */
    private HashMap<Long, DBInfo> tenants = new HashMap<Long, DBInfo>();
    /** last time (in ms since 1970) tenants refreshed */
    private long tenantsLastRefresh = 0;
    /** running(not finished) file replication tasks per tenant */
    private HashMap<Long, ArrayList<Long> > runningFileReplicationTasksPerTenants = new HashMap<Long, ArrayList<Long> >();
    /** running(not finished) recording tasks per tenant */
    private HashMap<Long, ArrayList<Long> > runningRecordingTasksPerTenants       = new HashMap<Long, ArrayList<Long> >();
    /** datacenter for each NAS */
    private HashMap<Long, Long> datacenterByNAS = new HashMap<Long, Long>();
    /** provider id who owns me */
    private static AtomicLong thisProviderId = new AtomicLong(0);

    /**
     * Constructor
     *
     * @param assistant assistant
     */
    public FTTaskBufferDBFileRequestBDC( FTAssistant assistant , FTTaskBufferId id )
        throws IllegalArgumentException, DatabaseException
    {
        super( assistant , id );
        log = s_log;
        // The buffer id must wrap an FTSQLQueriesBDC.BufferId. Any other type makes this cast
        // throw ClassCastException, so construction fails.
        dbBufferId = (FTSQLQueriesBDC.BufferId)id.getId();
    }

    // Utility functions
    private static String stripTrailingSlash(String path) {
        // Cuts at most one trailing '/' or '\\', so "a/b//" becomes "a/b/". An empty string is
        // returned unchanged, and a null path throws NullPointerException on length().
        if (path.length() > 0 && (path.charAt(path.length()-1) == '/' || path.charAt(path.length()-1) == '\\') ) {
            return path.substring(0, path.length()-1);
        }
        return path;
    }
    /**
     * If operations with the same file name are in the batch and both are of a
     * replaceable type, the earlier task is finished with an OK result and its
     * queue record is updated accordingly.
     * 
     * @param taskNew the new task which can cause the conflict of same file names
     * @param taskOld the old task which can cause the conflict of same file names
     */
    private void handleConcurrentOperation(FTTask taskNew, Long taskNewId, FTTask taskOld, Long taskOldId) {
        // only tasks of replaceable type are handled
        if (!hasReplacableType(taskNew) || false == hasReplacableType(taskOld))
            return;

        // Picks the task with the earlier creation time to finish. If the times are equal, taskNew
        // counts as the earlier one, so it is finished and the old task runs. Example: taskNew
        // created at 1000 and taskOld at 900 makes taskOld first, with taskOldId.
        FTTask taskFirst, taskSecond;
        Long id;
        if (taskNew.getCreated()  > taskOld.getCreated()) {
            taskFirst = taskOld;
            id = taskOldId;
            taskSecond = taskNew;
        } else {
            taskFirst = taskNew;
            id = taskNewId;
            taskSecond = taskOld;
        }
        log.info("Attempting to finish the task "+ taskFirst +
                    ", because of existing next task: "+ taskSecond );
        // An OK code takes updateTask down its success path. Unless the task carries a per-tenant
        // table tag, that deletes its row from file_replication_queue, so the later task alone
        // does the work for this file name.
        FTTaskExecutionResult result = new FTTaskExecutionResult(TransferStatus.OK, 0);
        // mark the earlier task as finished so that it is removed from the queue
        taskFirst.taskFinished(result);
        // Runs after taskFinished, so the finished flag that updatePerDataCenterDS checks and the
        // state of the database row agree. Exceptions raised while writing are logged inside
        // updateTask and do not reach the caller.
        updateTask(taskFirst, result, id);
    }

    /**
     * 
     * select file replication tasks which belong to particular partition
     * 
     * @param partitionId   tenant (partition) ID 
     * @param dbInfo        tenant's database connection parameters
     * @return list of FTTasks
     */
    private Pair< ArrayList<FTTask>, Integer > selectFileReplicationPerPartition(Long partitionId, DBInfo dbInfo) {
        ArrayList<FTTask> tasks = new ArrayList<FTTask>();
        ArrayList<Long> runningTasks = null;
        int nTasks; // actual number of tasks we got from DB 
        // Gets or creates this tenant's list of claimed ids while holding the map's monitor only.
        // The list itself is guarded by its own monitor below, so threads working on different
        // tenants do not block each other for the whole select.
        synchronized(runningFileReplicationTasksPerTenants) {
            runningTasks = runningFileReplicationTasksPerTenants.get(partitionId);
            if (runningTasks == null ) {
                runningTasks = new ArrayList<Long>();
                runningFileReplicationTasksPerTenants.put(partitionId, runningTasks);
            }
            // nTasks counts every row read, up to limit+1. This includes rows skipped as already
            // running and rows whose task failed to build. updatePerTenant adds this count to the
            // buffer's task count.
            nTasks = 0;
        }

        // try-with-resources closes the tenant connection, statement and result set. Each failure
        // is logged at its own level, and the method still returns the tasks built before the
        // failure.
        try (Connection conn = DBCon.getCustomerConnection(dbInfo)) {
            // getAppliedLimit is inherited. The query asks for one row more than its result, so
            // the loop can tell whether more rows are waiting.
            int limit = this.getAppliedLimit( TransferConstants.dbReplicationTaskBuffer );
            // Only operation types 1 and 2 are selected, which the switch below maps to UPLOAD and
            // DELETE. Rows are sorted by priority plus status times the failure penalty, the same
            // sum that the Priority below subtracts from minPriority, so the rows taken first get
            // the largest first component.
            final String fetchTemplate =
                "SELECT id, operation_type, domain_fk, primary_nas_fk, backup_nas_fk, path, priority, queued_time, status, replication_id "+
                "FROM "+FileReplicationQueueTableImpl.getTableName(partitionId)+" "+
                "WHERE backup_nas_fk = %d AND primary_nas_fk = %d"+
                " AND  operation_type IN "+
                "(" + 1 + "," + 2 +") "+
                " AND replication_id %s "+
                "ORDER BY "+
                "(priority+status*"+TransferConstants.dbReplicationPriorityPenaltyOnFail+") ASC,"+
                " queued_time ASC "+
                // fetch one record more than the limit to see if there are more
                " LIMIT " + (limit+1);
            // The backup and primary NAS ids fill the two %d slots. The buffer id's replication
            // comparison text fills %s, so it must be a complete SQL predicate on replication_id.
            final String sql = String.format(fetchTemplate,
                    dbBufferId.backup_nas_fk,
                    dbBufferId.primary_nas_fk,
                    dbBufferId.getReplicationComparison());
            log.debug("selectFileReplicationPerPartition(partitionId="+partitionId+", dbInfo="+dbInfo.toString()+")"+
                    ", dbBufferId="+dbBufferId.toString() + ", going to execute query sql = " + sql.toString());
            try (PreparedStatement stmt = conn.prepareStatement(sql);
                ) {
                try (ResultSet rs = stmt.executeQuery();
                    ) {
                    // rs.next() is tested first, so the counter only moves for rows that exist.
                    // With a limit of 100 and 150 waiting rows, the query returns 101, 100 are
                    // handled, and the 101st row raises nTasks to 101 and ends the loop. With 40
                    // rows, nTasks ends at 40.
                    while (rs.next() && (++nTasks <= limit)) {
                        boolean isRuninng = false;
                        Long id = rs.getLong("id");
                        // An id already in the list was handed out by an earlier pass and has not
                        // yet been released by updateTaskFileReplicationPerTenant, so it is
                        // skipped. Otherwise the id is claimed before its task is built.
                        synchronized(runningTasks) {
                            if (runningTasks.contains(id))
                                isRuninng = true;
                            else                    
                                runningTasks.add(id);
                        }
                        log.debug("selectFileReplicationPerPartition()"+
                                ", dbBufferId="+dbBufferId.toString()+
                                ", p.id="+partitionId+
                                ", id="+id+
                                ", path="+rs.getString("path")+
                                ", isRuninng="+isRuninng);
                        if( isRuninng )
                            continue;
                        try {
                            // Columns are read by position, following the SELECT list: 2
                            // operation_type, 4 primary_nas_fk, 5 backup_nas_fk, 6 path, 7
                            // priority, 8 queued_time, 9 status.
                            final long created = rs.getLong(8);
                            // relative path
                            final String path = rs.getString(6);
                            final Long nasId = rs.getLong(4);
                            // The local file is the relative path resolved on the primary NAS. A
                            // mount point in the remote path, if enabled, comes from the backup
                            // NAS instead.
                            final File file = FileUtils.getNasFileUtil().getFullPath(nasId, path);
                            LocalFile localFile = new LocalFileImpl(file);
                            // remote path
                            String remotePath = "";
                            // Example with both flags on, if the prefix were "/mnt/b/",
                            // AUDIO_ROOT_DIR "/audio/" and the path "x/y.wav": "/mnt/b" + "/" +
                            // "/audio" + "/" + "x/y.wav" gives "/mnt/b//audio/x/y.wav", which the
                            // loop below reduces to "/mnt/b/audio/x/y.wav".
                            if (remotePathIncludesMountPoint)
                                remotePath = stripTrailingSlash(FilenameConverter.INSTANCE.getNasPrefix(rs.getLong(5))) + '/';
                            if (remotePathIncludesAUDIO_ROOT)
                                remotePath += stripTrailingSlash(AudioConstants.AUDIO_ROOT_DIR.toString()) + '/' + path;
                            else
                                remotePath += path;
                            // collapse duplicated slashes in the remote path
                            for (int i = 0; i <= 2; i++) {
                                // Each replace pass halves every run of slashes, rounding up.
                                // Three passes therefore collapse a run of up to eight slashes to
                                // a single one: 8 to 4 to 2 to 1.
                                remotePath = remotePath.replace("//", "/");
                            }
                            FTTask.TaskType taskType = null;
                            final FTRemoteFile remoteFile = new FTRemoteFileImpl(remotePath);
                            if( getLogger().isTraceEnabled() ) {
                                getLogger().trace(
                                        "remotePath=" + FTUtil.dump( remoteFile )
                                        );
                            }
                            // The database operation codes are mapped to task types here. The
                            // continue in the default case skips the row without adding a task.
                            switch( rs.getInt(2) ) {
                                case 1: {
                                    taskType = FTTask.TaskType.UPLOAD;
                                    break;
                                }
                                case 2: {
                                    taskType = FTTask.TaskType.DELETE;
                                    break;
                                }
                                default: {
                                    getLogger().warn(
                                            "unknown operation type: "+ rs.getInt(2)
                                            );
                                    continue;
                                }
                            }
                            final FTTask task = new FTTask(
                                    taskType,
                                    localFile,
                                    remoteFile
                                    );

                            // The first component is minPriority minus the row priority minus the
                            // failure penalty times status. For example, if minPriority were 10,
                            // the priority 3, the status 2 and the penalty 5, it would be 10-3-10
                            // = -3. The second component is the negated value that
                            // task.getCreated() returns at this point.
                            final Priority priority = new Priority(
                                    minPriority 
                                    - rs.getInt(7) //priority
                                    // apply small priority penalty for failed operations
                                    - TransferConstants.dbReplicationPriorityPenaltyOnFail * rs.getByte(9) //errors
                                    , -task.getCreated()
                                    );

                            // The partition id, row id and PARTITION_FILE_REPLICATION_QUEUE tag
                            // set below are what updateTask later uses to send the result back to
                            // this tenant's queue row and to release the claimed id.
                            task.setShaperEnabled( false );
                            task.setPartitionId(partitionId);
                            task.setCreated( created );
                            task.setErrors( rs.getByte(9) );
                            task.setTaskTable(FTTask.TaskTable.PARTITION_FILE_REPLICATION_QUEUE);
                            task.setId(id);
                            task.setPriority(priority);
                            task.setTransferViaTemporary( transferViaTemporary );

                            tasks.add(task);
                        } catch (Exception e ) {
                            log.warn("Error while arranging task in selectFileReplicationPerPartition(partitionId="+partitionId+", dbInfo="+dbInfo.toString()+")"+
                                    ", dbBufferId="+dbBufferId.toString(), e);
                            synchronized(runningTasks) {
                                // A task that failed to build gives up its claim, so a later pass
                                // can try the same row again instead of treating it as running.
                                runningTasks.remove(id);
                            }
                        }
                    } //while (rs.next())
                } catch (Exception e) {
                    log.warn("Error while executing query in selectFileReplicationPerPartition(partitionId="+partitionId+", dbInfo="+dbInfo.toString()+")"+
                            ", dbBufferId="+dbBufferId.toString(), e);
                }//finally rs
            } catch (Exception e) {
                log.warn("Error while preparing query in selectFileReplicationPerPartition(partitionId="+partitionId+", dbInfo="+dbInfo.toString()+")"+
                        ", dbBufferId="+dbBufferId.toString(), e);
            }//finally stmt
        } catch (Exception e) {
            log.warn("Error in selectFileReplicationPerPartition(partitionId="+partitionId+", dbInfo="+dbInfo.toString()+")"+
                    ", dbBufferId="+dbBufferId.toString(), e);
        }//finally conn
        // The count in the pair can be one more than the limit when more rows are waiting. It can
        // also exceed the number of tasks returned, because skipped rows are counted too.
        return new Pair<ArrayList<FTTask>, Integer>(tasks, nTasks); 
    }

    /**
     * 
     * select recording replication tasks which belong to particular partition
     * 
     * @param partitionId   tenant (partition) ID 
     * @param dbInfo        tenant's database connection parameters
     * @return list of FTTasks
     */
    private Pair< ArrayList<FTTask>, Integer > selectRecordingsPerPartition(Long partitionId, DBInfo dbInfo) {
        ArrayList<FTTask> tasks = new ArrayList<FTTask>();
        ArrayList<Long> runningTasks = null;

        // Uses the same claim pattern as the file replication select, but with a separate map,
        // because these ids come from the recording replication queue table.
        synchronized(runningRecordingTasksPerTenants) {
            runningTasks = runningRecordingTasksPerTenants.get(partitionId);
            if (runningTasks == null) {
                runningTasks = new ArrayList<Long>();
                runningRecordingTasksPerTenants.put(partitionId, runningTasks);
            }
        }
        int nTasks = 0;
        // This limit is the configured buffer size used directly, without getAppliedLimit as in
        // the file replication select. One extra row is again fetched past it.
        int limit = TransferConstants.dbReplicationTaskBuffer;
        try (Connection conn = DBCon.getCustomerConnection(dbInfo)) {
            StringBuilder sql = new StringBuilder();
            // Rows are matched on src_nas_fk equal to the buffer's primary NAS and dst_nas_fk
            // equal to its backup NAS. Each row is joined to its recording for the filename and
            // sorted by error_count alone, so rows with fewer failures come first. The SQL does
            // not filter on operation type.
            sql.append("SELECT ")
                .append("    recording_replication_queue.id, ")
                .append("    recording_replication_queue.recording_fk, ")
                .append("    recording_replication_queue.operation_type, ")
                .append("    recording_replication_queue.queued_ts, ")
                .append("    recording_replication_queue.src_nas_fk, ")
                .append("    recording_replication_queue.dst_nas_fk, ")
                .append("    recording_replication_queue.error_count, ")
                .append("    r.filename ")
                .append("  FROM ")
                .append(RecordingReplicationQueueImpl.getTableName(partitionId))
                .append(" recording_replication_queue ")
                .append("    INNER JOIN ")
                .append(RecordingTableImpl.getTableName(partitionId))
                .append(" r ")
                .append("      ON r.id=recording_replication_queue.recording_fk ")
                .append("  WHERE recording_replication_queue.src_nas_fk=? AND recording_replication_queue.dst_nas_fk=?")
                .append("  ORDER BY recording_replication_queue.error_count ")
                .append("  LIMIT ").append(limit + 1);
            log.debug("selectRecordingsPerPartition(partitionId="+partitionId+", dbInfo="+dbInfo.toString()+")"+
                    ", dbBufferId="+dbBufferId.toString() + ", going to execute query sql = " + sql.toString());
            try (PreparedStatement stmt = conn.prepareStatement(sql.toString())
                    ) {
                // The bind order follows the WHERE clause: parameter 1 is src_nas_fk and parameter
                // 2 is dst_nas_fk.
                stmt.setLong(1, dbBufferId.primary_nas_fk); 
                stmt.setLong(2, dbBufferId.backup_nas_fk); 
                try (ResultSet rs = stmt.executeQuery();
                        ) {
                    // Uses the same limit+1 counting as the file select. With a limit of 50 and 70
                    // matching rows, 50 rows are handled and nTasks ends at 51.
                    while (rs.next() && (++nTasks <= limit)) {
                        boolean isRuninng = false;
                        Long id = rs.getLong("id");
                        synchronized(runningTasks) {
                            if (runningTasks.contains(id))
                                isRuninng = true;
                            else                    
                                runningTasks.add(id);
                        }
                        log.debug("selectRecordingsPerPartition()"+
                                ", dbBufferId="+dbBufferId.toString()+
                                ", p.id="+partitionId+
                                ", id="+id+
                                ", recording_fk="+rs.getLong("recording_fk")+
                                ", filename="+rs.getString("filename")+
                                ", isRuninng="+isRuninng);
                        if (isRuninng)
                            continue;
                        try {
                            // queued_ts becomes the task's creation time. On success,
                            // updateTaskRecordingPerTenant writes it into the recording_nas row as
                            // queued_ts.
                            final long created = rs.getLong("queued_ts");
                            // relative path
                            final String path = rs.getString("filename"); 
                            // The recording filename is resolved on the source NAS for the local
                            // file. A mount point in the remote path, if enabled, comes from the
                            // destination NAS.
                            final Long nasId = rs.getLong("src_nas_fk");
                            final File file = FileUtils.getNasFileUtil().getFullPath(nasId, path);
                            LocalFile localFile = new LocalFileImpl(file);
                            // remote path
                            String remotePath = "";
                            if (remotePathIncludesMountPoint)
                                remotePath = stripTrailingSlash(FilenameConverter.INSTANCE.getNasPrefix(rs.getLong("dst_nas_fk"))) + '/';
                            if (remotePathIncludesAUDIO_ROOT)
                                remotePath += stripTrailingSlash(AudioConstants.AUDIO_ROOT_DIR.toString()) + '/' + path;
                            else
                                remotePath += path;
                            // Three halving passes, as in the file select, collapse runs of up to
                            // eight slashes left by joining the prefix, the audio root and the
                            // filename.
                            for (int i = 0; i <= 2; i++) {
                                remotePath = remotePath.replace("//", "/");
                            }
                            final FTRemoteFile remoteFile = new FTRemoteFileImpl(remotePath);
                            if( getLogger().isTraceEnabled() ) {
                                getLogger().trace("remotePath=" + FTUtil.dump( remoteFile ));
                            }
                            FTTask.TaskType taskType = null;
                            switch( rs.getInt("operation_type") ) {
                                case 1: {
                                    taskType = FTTask.TaskType.UPLOAD;
                                    break;
                                }
                                case 2: {
                                    taskType = FTTask.TaskType.DELETE;
                                    break;
                                }
                                default: {
                                    // Unknown operation types are logged at debug level here, not
                                    // at warn level as in the file replication select, and the row
                                    // is skipped.
                                    getLogger().debug("unknown operation type: "+ rs.getInt("operation_type"));
                                    continue;
                                }
                            }

                            final FTTask task = new FTTask( taskType, localFile, remoteFile );

                            // minPriority is computed by this same
                            // getBDCQueuePriorityForType(RECORDING) call, so the first two terms
                            // cancel whenever that call returns a fixed value. The first component
                            // is then minus the penalty times error_count. The second component is
                            // minus queued_ts, so an older row gets the larger value.
                            final Priority priority = new Priority(
                                    minPriority -
                                    FileReplicationUtils.getBDCQueuePriorityForType(ReplicableFileType.RECORDING) -
                                    // apply small priority penalty for failed operations
                                    TransferConstants.dbReplicationPriorityPenaltyOnFail * rs.getInt("error_count") // errors
                                    , -created //queuedTs
                                    );

                            task.setShaperEnabled( false );
                            task.setPartitionId(partitionId);
                            task.setId(id);
                            task.setCreated( created );
                            // The start time is stamped when the row is fetched. On success,
                            // updateTaskRecordingPerTenant stores the current time minus this
                            // stamp as transfer_elapsed_ms, so time spent waiting in the buffer is
                            // included.
                            task.setTransferStartedTs( System.currentTimeMillis() );
                            task.setErrors( rs.getInt("error_count") );
                            // This tag makes updateTask send the result to
                            // updateTaskRecordingPerTenant, which works on this tenant's recording
                            // tables.
                            task.setTaskTable(FTTask.TaskTable.PARTITION_RECORDING_REPLICATION_QUEUE);
                            task.setPriority(priority);
                            task.setTransferViaTemporary( transferViaTemporary);

                            tasks.add(task);
                        } catch (Exception e ) {
                            log.warn("Error while arranging task in selectRecordingsPerPartition(partitionId="+partitionId+", dbInfo="+dbInfo.toString()+")"+
                                    ", dbBufferId="+dbBufferId.toString(), e);
                            synchronized(runningTasks) {
                                // A failed build releases the claim, so the row is not treated as
                                // running on the next select.
                                runningTasks.remove(id);
                            }
                        }
                    } // while (rs.next())
                } catch (Exception e) {
                    log.warn("Error while executing query in selectRecordingsPerPartition(partitionId="+partitionId+", dbInfo="+dbInfo.toString()+")"+
                            ", dbBufferId="+dbBufferId.toString(), e);
                } // finally rs
            } catch (Exception e) {
                log.warn("Error while preparing query in selectRecordingsPerPartition(partitionId="+partitionId+", dbInfo="+dbInfo.toString()+")"+
                        ", dbBufferId="+dbBufferId.toString(), e);
            } // finally stmt
        } catch (Exception e) {
            log.warn("Error in selectRecordingsPerPartition(partitionId="+partitionId+", dbInfo="+dbInfo.toString()+")"+
                    ", dbBufferId="+dbBufferId.toString(), e);
        } // finally conn
        return new Pair<ArrayList<FTTask>, Integer>(tasks, nTasks);
    }

    /**
     * Refreshes the tenant map at most once a minute. It then fetches file replication and
     * recording tasks from every tenant in the map, adds them to the buffer, and returns the sum
     * of the row counts that both selects report.
     */
    private int updatePerTenant() {
        int tasksCount = 0;
        
        //=====================================================================
        // refresh tenant list in this.tenants if needed
        //=====================================================================
        boolean isTenantsRefreshNeeded = false;
        // get time while synchronized
        long ts = System.currentTimeMillis();
        // refresh tenants at most once a minute
        synchronized( this ){
            // The refresh time is claimed under the lock before the slow queries start. A second
            // thread calling within the same minute sees the new timestamp, skips the refresh, and
            // works with the current map.
            if( tenantsLastRefresh + 60000 < ts ){
                tenantsLastRefresh = ts;
                isTenantsRefreshNeeded = true;
            }
        }
        if( isTenantsRefreshNeeded ){
            log.debugf("updatePerTenant() going to refresh tenants, dbBufferId=%s"
                    , dbBufferId.toString()
                    );

            // resolve the provider id of this host once
            if(thisProviderId.get() == 0)
                thisProviderId.set(EJBUtils.getThisProviderId());

            // nothing to do when all domains are enabled for the file storage
            String enabledFor = FileStorageClient.getIsEnabledFor();
            // When file storage is enabled for all domains, this call returns 0 right away and
            // fetches no per-tenant tasks at all, not even for tenants already in the map.
            if ( "all".equalsIgnoreCase(enabledFor) ){
                log.info("run() com.syratec.storage.FileStorageClient.isEnabledFor == "+ enabledFor +", do nothing.");
                return tasksCount;
            }
            // skip domains with flag bit 43 set, unless the file storage is enabled for none
            String where =
                    "    and domain.flags & ( 1 << 43 ) = 0 \n";
            // With "none", the bit-43 filter is dropped, so every domain with replication settings
            // is considered. Any other value keeps only domains that have that bit clear.
            if ("none".equalsIgnoreCase(enabledFor))
                where = "";

            // The new map is filled privately and swapped in whole further down, so readers of
            // tenants never see a half-built map. If a query fails, the map swapped in holds only
            // the rows read before the failure, which may be none.
            final HashMap<Long, DBInfo> tt = new HashMap<Long, DBInfo>();

            try (Connection conn = DBCon.getAppConnection( false )) {
                StringBuilder sql = new StringBuilder();
                // Each row pairs a tenant whose flag bit 0 is clear with the providers of the
                // primary host and the optional backup host of one of its domains that has
                // replication settings for this buffer's replication_id. A tenant listed on
                // several rows ends up once in the map, because put() overwrites by key.
                sql.append("SELECT ")
                    .append("    p.id as partitionId, host.provider_fk, bkp_host.provider_fk as bkp_provider_fk")
                    // domains with file replication settings
                    .append("  FROM domains_file_replications")
                    .append("    INNER JOIN domain ON domain.id=domains_file_replications.domain_id")
                    .append("    INNER JOIN partition_domains ON partition_domains.domain_fk=domain.id")
                    .append("    INNER JOIN tenant p on p.id=partition_domains.partition_fk")
                    .append("    INNER JOIN domain_host on domain_host.id=domain.domain_host_fk")
                    .append("    INNER JOIN host on domain_host.host_fk=host.id")
                    .append("    LEFT JOIN domain_host bkp_domain_host on bkp_domain_host.id=domain.bkp_domain_host_fk")
                    .append("    LEFT JOIN host bkp_host on bkp_domain_host.host_fk=bkp_host.id")
                    .append("  WHERE domains_file_replications.replication_id=? ")
                    .append("    and p.flags & (1 << 0 ) = 0 /* enabled-only */ \n")
                    .append(where);
                try (PreparedStatement stmt = conn.prepareStatement(sql.toString())
                        ) {
                    stmt.setLong(1, dbBufferId.replication_id);
                    try (ResultSet rs = stmt.executeQuery();
                            ) {
                        while( rs.next() ){
                            Long partitionId = rs.getLong("partitionId");
                            long providerId = rs.getLong("provider_fk");
                            // When a domain has no backup host, the LEFT JOIN yields NULL, and
                            // getLong reads it as 0.
                            long bkpProviderId = rs.getLong("bkp_provider_fk");
                            // A tenant is kept when this host's provider runs either the primary
                            // or the backup host of the domain on this row. Otherwise the row is
                            // skipped with a debug message.
                            if( providerId != thisProviderId.get() && bkpProviderId != thisProviderId.get() ){
                                log.debugf("updatePerTenant(), dbBufferId=%s : ignoring p.id=%d since it belongs to another provider (thisProviderId=%d, p.providerId=%d, p.bkpProviderId=%d"
                                        , dbBufferId.toString()
                                        , partitionId
                                        , thisProviderId.get(), providerId, bkpProviderId
                                        );
                                continue;
                            }
                            // The tenant's DBInfo is resolved once per refresh. Every select for
                            // that tenant reuses it until the next refresh replaces the map.
                            final DBInfo dbInfo = DBInfo.getByPartitionId( partitionId );
                            tt.put(partitionId, dbInfo);
                            log.debugf("updatePerTenant(), dbBufferId=%s, p.id=%d, dbInfo=%s"
                                    , dbBufferId.toString()
                                    , partitionId, dbInfo.toString()); 
                        } //while( rs.next() )
                    } catch (Exception e) {
                        log.warn("Error while executing query in updatePerTenant(), dbBufferId="+dbBufferId.toString()+", sql="+sql, e);
                    }//finally rs
                } catch (Exception e) {
                    log.warn("Error while preparing query in updatePerTenant(), dbBufferId="+dbBufferId.toString()+", sql="+sql, e);
                }//finally stmt
            } catch (Exception e) {
                log.warn("Error in updatePerTenant(), dbBufferId=" + dbBufferId.toString(), e);
            }//finally conn

            // record new tenants to tenants field
            synchronized( this ){
                tenants = tt;
            }
            if(log.isDebugEnabled()){
                log.debug("updatePerTenant() refresh tenants done, dbBufferId="+dbBufferId.toString()+", time elapsed "+(System.currentTimeMillis()-ts)+" ms");
            }
        }

        // loop over all tenants, reading data for them from their DBs
        final HashMap<Long, DBInfo> tt;
        // The map reference is copied under the lock and then iterated without holding it. This
        // works because a refresh replaces the whole map rather than changing the one already
        // published.
        synchronized( this ){
            tt = tenants;
        }
        for( Long partitionId: tt.keySet() ){
            // file replication tasks
            ts = System.currentTimeMillis();
            // tasksCount adds the select's row count, not the number of tasks it built. It
            // therefore includes rows skipped as running and the extra row read past the limit.
            Pair< ArrayList<FTTask>, Integer > filesAndCount = selectFileReplicationPerPartition(partitionId, tt.get(partitionId) );
            ArrayList<FTTask> tasks = filesAndCount.first;
            tasksCount += filesAndCount.second;
            long fTasksSize = tasks.size(), fTasksFetchElapsed = System.currentTimeMillis() - ts;
            ts = System.currentTimeMillis();
            for (FTTask task : tasks) {
                // addTaskToBuffer is inherited. Each task is added with the Priority that its
                // select computed.
                addTaskToBuffer(task, task.getPriority());
            }
            long fTasksAddElapsed = System.currentTimeMillis() - ts;
            // recording tasks
            ts = System.currentTimeMillis();
            // The recording select runs after the file select for the same tenant and uses the
            // same DBInfo, so one tenant's two queues are loaded one after the other.
            Pair< ArrayList<FTTask>, Integer > recordingsAndCount = selectRecordingsPerPartition(partitionId, tt.get(partitionId) );
            tasks = recordingsAndCount.first;
            long rTasksSize = tasks.size();
            tasksCount += recordingsAndCount.second;
            long rTasksFetchElapsed = System.currentTimeMillis() - ts;
            ts = System.currentTimeMillis();
            for (FTTask task : tasks) {
                addTaskToBuffer(task, task.getPriority());
            }
            long rTasksAddElapsed = System.currentTimeMillis() - ts;
            if(log.isDebugEnabled()){
                log.debug("updatePerTenant()"
                        +", dbBufferId="+dbBufferId.toString()
                        +", p.id="+partitionId
                        +", tasks/fetchedMs/addedMs"
                        +" files "+ fTasksSize +"/"+ fTasksFetchElapsed +"/"+ fTasksAddElapsed
                        +" recordings "+ rTasksSize +"/"+ rTasksFetchElapsed +"/"+ rTasksAddElapsed
                        );
            }
        }
        return tasksCount;
    }
    // counts and fetches tasks from the common replication queue which were queued
    // at least updatePerDataCenterDSqueuedDelayMs ago
    private int updatePerDataCenterDS() {
        
        if( this.updatePerDataCenterDSqueuedDelayMs == -1 ) {
            return 0;
        } 
        // tCount is returned count of rows in file_replication_queue which are about to be handled.  It is NOT  
        // the count of rows fetched which may have been limited by application.dbReplicationTaskBuffer
        int tCount = 0;
        // This cut-off is passed to both the count query and the fetch query, so both phases see
        // the same time window. With the 7200000 ms default, the cut-off lies two hours before
        // now.
        final long queuedTsDelayed = System.currentTimeMillis() - updatePerDataCenterDSqueuedDelayMs;
        //=========================================================================
        // first fetch the data and calculate tCount from DB
        //=========================================================================
        try{
            // The resource is taken outside the inner try, so the inner finally releases it only
            // after it was actually taken. A failure to take it lands in the outer catch and
            // returns 0.
            DBAssistantImpl.getResource( DBAssistantImpl.OperationType.SELECT_REPLICATION_TASKS, this );
            //counting part
            Connection conn = null;
            Statement stmt = null;
            ResultSet rs = null;
            try{
                conn = FTSQLQueriesBDC.getConnection();
                stmt = conn.createStatement();
                final String countQuery = FTSQLQueriesBDC.getCountQuery(dbBufferId, queuedTsDelayed);
                rs = stmt.executeQuery( countQuery );
                // tCount is the total that the count query reports, not the number of rows fetched
                // below, so it can exceed the fetch limit.
                if(rs.next()){
                    tCount = (int)rs.getLong(1);
                } else {
                    log.warn("Count returned empty set for query '" + countQuery + "'");
                    // Returning from inside the try still runs the finally below, so the result
                    // set, statement, connection and resource are all released.
                    return tCount;
                }
            } catch (Throwable th) {
                log.warn("Failed to count the rows" , th );
                return tCount;
            }finally {
                SqlUtil.close( rs );
                SqlUtil.close( stmt );
                SqlUtil.close( conn );
                DBAssistantImpl.releaseResource( DBAssistantImpl.OperationType.SELECT_REPLICATION_TASKS, this );
            }
        }catch( Throwable th ){
            if ( log.isDebugEnabled() )
                log.warn("failed to update DB TaskBuffer for " + bufferId, th );
            else
                log.warn("failed to update DB TaskBuffer for " + bufferId );
            return tCount;
        }
        //=========================================================================
        // second update task buffer itself
        //=========================================================================
        try {
            // The resource is taken again for the fetch phase. It is not held in the gap between
            // the count query and the fetch query.
            DBAssistantImpl.getResource( DBAssistantImpl.OperationType.SELECT_REPLICATION_TASKS, this );
            Connection conn = null;
            Statement stmt = null;
            ResultSet rs = null;
            try{
                conn = FTSQLQueriesBDC.getConnection();
                stmt = conn.createStatement();
                // The fetch is capped by getAppliedLimit and uses the same cut-off time as the
                // count query.
                final String fetchQuery =
                        FTSQLQueriesBDC.getFetchQuery(
                                dbBufferId,
                                getAppliedLimit( TransferConstants.dbReplicationTaskBuffer ),
                                queuedTsDelayed
                                );
                final List<FTTask> tasks = new ArrayList<>();
                final List<Long> ids = new ArrayList<>();
                final List<Priority> priorities = new ArrayList<>();

                rs = stmt.executeQuery( fetchQuery );

                // The buffer lock is held for the whole loop, the deduplication and the buffer
                // insertion. The registered-record checks and the additions therefore happen as
                // one step with respect to any other code that takes this lock.
                lock();
                try{
                    while( rs.next() ){
                        final Long id = rs.getLong(1);
                        // A row already registered in the buffer is counted as rejected and not
                        // rebuilt, so a row that is still in flight is not queued twice.
                        if(  isRecordRegistered( id ) ){
                            incrementRejected();
                            continue;
                        }

                        // Columns are read by position: 1 id, 2 operation type, 4 NAS for the
                        // local file, 5 NAS for the remote prefix, 6 relative path, 7 priority, 8
                        // creation time, 9 failure status.
                        final Long createdL = rs.getLong(8);
                        final long created = createdL == null ? 0 : createdL;
                        // relative path
                        final String path = rs.getString(6); 
                        final Long nasId = rs.getLong(4);
                        final File file = FileUtils.getNasFileUtil().getFullPath(nasId, path);
                        LocalFile localFile = new LocalFileImpl(file);
                        // remote path
                        String remotePath = "";
                        if ( remotePathIncludesMountPoint )
                            remotePath = stripTrailingSlash(FilenameConverter.INSTANCE.getNasPrefix(rs.getLong(5))) + '/';
                        if (remotePathIncludesAUDIO_ROOT)
                            remotePath += stripTrailingSlash(AudioConstants.AUDIO_ROOT_DIR.toString()) + '/' + path;
                        else
                            remotePath += path;
                        // collapse duplicated slashes in the remote path
                        for (int i = 0; i < 3; i++) {
                            // Three halving passes collapse any run of up to eight slashes into
                            // one, the same as in the per-tenant selects.
                            remotePath = remotePath.replace("//", "/");
                        }
                        FTTask.TaskType taskType = null;
                        final FTRemoteFile remoteFile = new FTRemoteFileImpl(remotePath);
                        if( getLogger().isTraceEnabled() ) {
                            getLogger().trace("remotePath=" + FTUtil.dump( remoteFile ));
                        }

                        // Codes 1 and 2 become UPLOAD and DELETE. Any other code is logged and its
                        // row is skipped without a task.
                        switch( rs.getInt(2) ) {
                            case 1: {
                                taskType = FTTask.TaskType.UPLOAD;
                                break;
                            }
                            case 2: {
                                taskType = FTTask.TaskType.DELETE;
                                break;
                            }
                            default: {
                                getLogger().warn("unknown operation type: "+ rs.getInt(2));
                                continue;
                            }
                        }

                        // No partition id or task table is set on these tasks here. Their row ids
                        // and priorities are kept in lists in step with the task list and are
                        // handed to addDBTaskToBuffer together.
                        final FTTask task = new FTTask( taskType, localFile, remoteFile );

                        // Uses the same formula as the per-tenant file select. The first component
                        // is minPriority minus the row priority minus the penalty times the
                        // failure status, and the second component is the negated value of
                        // task.getCreated() at this point.
                        final Priority priority = new Priority(
                                minPriority -
                                rs.getInt(7) // priority
                                // apply small priority penalty for failed operations
                                - TransferConstants.dbReplicationPriorityPenaltyOnFail * rs.getByte(9) // status
                                , -task.getCreated()
                                );

                        task.setShaperEnabled( false );
                        task.setCreated( created );
                        task.setErrors( rs.getByte(9) );
                        task.setTransferViaTemporary( transferViaTemporary );

                        tasks.add( task );
                        ids.add( id );
                        priorities.add( priority );
                    } //while (rs.next())
                    // Groups the tasks by local file name and keeps the newest one per name. Each
                    // time a task arrives whose name was already seen, handleConcurrentOperation
                    // finishes the older of the pair. Example: three tasks for one name created at
                    // 10, 20 and 30 finish the one at 10, then the one at 20, and leave 30.
                    Map<String, FTTask> newestTasks = new HashMap<>();
                    Map<FTTask, Long> taskIds = new HashMap<>();
                    for (int i = 0; i < tasks.size(); i++) {
                        FTTask task = tasks.get(i);
                        String name = task.getLocalFile().getName();
                        // Ids are mapped by task object, so when the newest task for a name is
                        // paired again, its own row id can be found and passed to
                        // handleConcurrentOperation.
                        taskIds.put(task, ids.get(i));
                        if (newestTasks.containsKey(name)) {
                            FTTask prevNewestTask = newestTasks.get(name);
                            handleConcurrentOperation(
                                    task, ids.get(i), 
                                    prevNewestTask, taskIds.get(prevNewestTask)
                                    );
                            // With equal creation times, the task seen earlier stays newest, while
                            // handleConcurrentOperation has finished the one seen later.
                            if (prevNewestTask.getCreated() < task.getCreated())
                                newestTasks.put(name, task);
                        } else {
                            newestTasks.put(name, task);
                        }
                    }
                    // Tasks that handleConcurrentOperation already finished, and whose rows it
                    // already handled, are left out. The registered-record check runs again right
                    // before each addition.
                    for (int i = 0; i < tasks.size(); i++) {
                        if(  isRecordRegistered( ids.get(i) ) ){
                            incrementRejected();
                        } else if (tasks.get(i).isFinished()) {
                            log.info("ignore the finished task: " + tasks.get(i));
                        } else
                            addDBTaskToBuffer( tasks.get(i), ids.get(i), priorities.get(i) );
                    }
                    log.info("at current moment buffer contains " + getTaskCountInnerBuffer() + " tasks");
                }finally{
                    unlock();
                }
            } catch (Throwable th) {
                log.warn("Failed to fetch rows" , th );
                return tCount;
            }finally {
                SqlUtil.close( rs );
                SqlUtil.close( stmt );
                SqlUtil.close( conn );
                DBAssistantImpl.releaseResource( DBAssistantImpl.OperationType.SELECT_REPLICATION_TASKS, this );
            }
        }catch( Throwable th ){
            if ( log.isDebugEnabled() )
                log.warn("failed to update contain of DB TaskBuffer for " + bufferId, th );
            else
                log.warn("failed to update contain of DB TaskBuffer for " + bufferId );
            return tCount;
        }
        return tCount;
    }

    @Override
    protected void update() {
        if(!ENABLED){
            log.debugf("update() disabled bufferId=%s"
                    , bufferId.toString()
                    );
            return;
        }
        
        log.debugf("update() entering, bufferId=%s"
                , bufferId.toString()
                );
        boolean needToNotify = false;
        // The next refresh is due after invalidatePeriod plus a random extra of under a tenth of
        // it, because Math.random()/10 lies in [0, 0.1). With a period of 60000 ms, that is
        // between 60000 and 66000 ms from now.
        long ts = System.currentTimeMillis();

        //set invalidate moment
        setInvalidateMoment(
                // every FTTaskBufferDB.invalidatePeriod milliseconds
                // plus up to ~10% randomly
                ts + FTTaskBufferDB.invalidatePeriod + (long)(Math.random()/10 * FTTaskBufferDB.invalidatePeriod)
                );
        // first connect to common DB
        // tCount is returned count of rows in file_replication_queue which are about to be handled.  It is NOT  
        // the count of rows fetched which may have been limited by application.dbReplicationTaskBuffer
        int tCount = updatePerDataCenterDS();
        log.debugf("update() updatePerDataCenterDS done in %d ms , bufferId=%s, tCount=%d"
                , System.currentTimeMillis() - ts
                , bufferId.toString(), Integer.valueOf(tCount)
                );

        ts = System.currentTimeMillis();
        // The final count is the common-queue total plus the row counts from every tenant select.
        // Each select's count may include skipped rows and one extra row past the limit.
        tCount += updatePerTenant();
        needToNotify = tCount > 0;

        // setTaskCount replaces the count rather than adding to it. Each update therefore resets
        // the count to what the databases reported on this call.
        lock();
        try{
            // update number of tasks
            setTaskCount( tCount );
            log.info("update() taskCount="+ tCount);
        }
        finally{
            unlock();
        }
        log.infof("update() updatePerTenant done in %d ms , bufferId=%s, tCount=%d"
                , System.currentTimeMillis() - ts
                , bufferId.toString(), tCount
                );

        // notify listeners only when we have some tasks for FTShapers 
        if( needToNotify ){
            // Listeners are not notified when every source reported zero rows.
            notifyListeners();
        }
    }

    @Override
    public void addTask(FTTask task, Priority priority) {

        // The task is not stored here. This only raises the count so listeners learn that work
        // exists, and a later update() loads the rows. Example: a count of 5 with 8 tasks in the
        // inner buffer becomes 9. The old count is read before the lock is taken.
        int oldTaskCount = getTaskCount();
        lock();
        try{
            setTaskCount(Math.max(oldTaskCount + 1, getTaskCountInnerBuffer() + 1));
        }finally{
            unlock();
        }

        // notify listeners about the new task
        notifyListeners();

    }

    @Override
    protected boolean isEnabled(){
        // A null switch counts as disabled. Otherwise the switch's transfer flag decides.
        FTSwitch lSwitch = getSwitch();
        return ( lSwitch != null && lSwitch.isTransferEnabled() );
    }
    
    /**
     * update task of type PARTITION_FILE_REPLICATION_QUEUE
     * 
     * @param task      old task
     * @param result    result of task execution
     */
    protected void updateTaskFileReplicationPerTenant( FTTask task, FTTaskExecutionResult result ) {
        // A null result or a null code leaves transferStatus null. That is not OK, so the row
        // takes the failure path below.
        TransferStatus transferStatus =
            result != null
            ? result.getCode()
            : null;
        Long partitionId = task.getPartitionId();
        Long id = task.getId();
        ArrayList<Long> runningTasks = null;

        // This only looks up the list. It is null when no select has run for this tenant, and then
        // nothing is released at the end.
        synchronized( runningFileReplicationTasksPerTenants ) {
            runningTasks = runningFileReplicationTasksPerTenants.get(partitionId);
        }
        StringBuilder sql = new StringBuilder();
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            DBInfo dbInfo = null;
            // Uses the cached DBInfo when the tenant is in the current map, and resolves it
            // directly otherwise. A task whose tenant was dropped at the last refresh can still be
            // written back.
            synchronized(this) {
                dbInfo = tenants.get(partitionId);
            }
            if (dbInfo == null) {
                dbInfo = DBInfo.getByPartitionId(partitionId);
            }
            conn = DBCon.getCustomerConnection(dbInfo);
            stmt = conn.createStatement();
            if( transferStatus == TransferStatus.OK ){// finished successfully, remove from the queue
                // remove task from the DB
                // delete from file_replication_queue or update according to result

                sql = new StringBuilder();
                // On success, the row is removed by id from this tenant's file replication queue
                // table.
                sql
                    .append("DELETE FROM ")
                    .append(FileReplicationQueueTableImpl.getTableName(partitionId))
                    .append(" WHERE ")
                    .append("  id=").append(id);
                log.debug("updateTaskFileReplicationPerTenant(task="+task+") sql = "+sql);
                stmt.executeUpdate(sql.toString());
            } else {
                // Aged failures are dropped when FESettings allows it. For example, with
                // maxAgeForErrorQuery at 24, a task created more than 86400000 ms ago is deleted
                // instead of retried.
                if (transferStatus != TransferStatus.OK && 
                        FilesExchangeService.FESettings.dropAgedErrorTasks &&
                        ((System.currentTimeMillis() - task.getCreated()) >
                                FilesExchangeService.FESettings.maxAgeForErrorQuery*3600000L)) {
                    log.error("The aged tasks has error. " +
                            "The FilesExchangeService settings allow to delete such task. " +
                            "The task: " + task);
                    // remove task from the DB
                    // delete from file_replication_queue
                    sql = new StringBuilder();
                    sql
                    .append("DELETE FROM ")
                    .append(FileReplicationQueueTableImpl.getTableName(partitionId))
                    .append(" WHERE ")
                    .append("  id=").append(id);
                    log.debug("updateTaskFileReplicationPerTenant(task="+task+") sql = "+sql);
                    stmt.executeUpdate(sql.toString());
                } else {
                    // Raises the in-memory error count and the row's status by one. The condition
                    // status < statusFieldMax leaves the row untouched once it reaches the cap, so
                    // status cannot pass statusFieldMax through this update.
                    task.setErrors(task.getErrors() + 1);
                    sql.append("UPDATE ").append(FileReplicationQueueTableImpl.getTableName(partitionId))
                    .append(" file_replication_queue ")
                    .append(" SET ")
                    .append("   status = status + 1 ")
                    .append(" WHERE ")
                    .append("   id=").append(id)
                    .append("  AND status < ").append(FTSQLQueriesBDC.statusFieldMax)
                    ;

                    log.debug("updateTaskFileReplicationPerTenant(task="+task+") sql = "+sql);
                    stmt.executeUpdate(sql.toString());
                }
            }
        } catch (Exception e) {
            log.warn("Exception in updateTaskFileReplicationPerTenant(task="+task+"), query: "+sql, e);
        }
        finally {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
            // The id is released in finally, whether the write succeeded or failed. A later select
            // can then hand out the row again if it is still queued.
            if( runningTasks != null ) {
                synchronized( runningTasks ) {
                    runningTasks.remove(id);
                }
            }
        }      

    }

    /** 
     * update task of type PARTITION_RECORDING_REPLICATION_QUEUE
     * 
     * @param task      old task
     * @param result    result of task execution
     */
    protected void updateTaskRecordingPerTenant( FTTask task, FTTaskExecutionResult result ) {
        TransferStatus transferStatus =
            result != null
            ? result.getCode()
            : null;
        Long partitionId = task.getPartitionId();
        Long id = task.getId();
        ArrayList<Long> runningTasks = null;

        synchronized( runningRecordingTasksPerTenants ) {
            runningTasks = runningRecordingTasksPerTenants.get(partitionId);
        }
        StringBuilder sql = new StringBuilder();
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        // All statements below run after a joinable transaction has begun. tx.commit() is reached
        // only when every statement succeeded and no early return happened, while tx.end() runs in
        // every case.
        final Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            DBInfo dbInfo = null;
            synchronized(this) {
                dbInfo = tenants.get(partitionId);
            }
            if (dbInfo == null) {
                dbInfo = DBInfo.getByPartitionId(partitionId);
            }
            conn = DBCon.getCustomerConnection(dbInfo);
            stmt = conn.createStatement();
            if( transferStatus == TransferStatus.OK ){// finished successfully, remove from the queue
                // remove task from the DB
                final String recordingReplicationQueueTable =
                    RecordingReplicationQueueImpl.getTableName(partitionId);
                
                sql = new StringBuilder();
                // Reads the queue row again to get the recording id and the destination NAS,
                // because the task does not carry these values.
                sql.append("SELECT ")
                    .append("   recording_fk, src_nas_fk, dst_nas_fk, queued_ts ")
                    .append(" FROM ").append(recordingReplicationQueueTable)
                    .append(" WHERE id=").append(id);
                log.debug("updateTaskRecordingPerTenant(task="+task+") sql = "+sql);
                rs = stmt.executeQuery(sql.toString());
                if (!rs.next()) {
                    log.warn("updateTaskRecordingPerTenant(task="+
                            task+") task not found in "+ recordingReplicationQueueTable);
                    // When the row is not found, this return skips the commit. The finally block
                    // still closes the resources, releases the id and ends the transaction.
                    return;
                }
                final long recordingId = rs.getLong("recording_fk");
                final long dstNasId = rs.getLong("dst_nas_fk");
                rs.close();
                if( task.getTaskType() == FTTask.TaskType.UPLOAD ) {
                    Long datacenterId = null;
                    // Datacenter ids are cached per NAS for the life of this buffer, so each NAS
                    // is looked up through the EJB home once.
                    synchronized ( datacenterByNAS ) {
                        datacenterId = datacenterByNAS.get( dstNasId );
                    }
                    if( datacenterId == null ) {
                        // The lookup runs outside the lock, so two threads can look up the same
                        // NAS at once. Both then store the same key and the same value.
                        datacenterId = LocalHomes.getNASHome( false ).findByPrimaryKey(dstNasId).getDataCenter().getId();
                        synchronized ( datacenterByNAS ) {
                            datacenterByNAS.put( dstNasId, datacenterId);
                        }
                    }

                    final long ts = System.currentTimeMillis();
                    
                    sql = new StringBuilder();
                    // Records the new replica. queued_ts is the task's creation time,
                    // transfer_elapsed_ms is now minus the start stamped at fetch, and
                    // transfered_ts is now. Example: a task started at 1000 and finished at 4500
                    // stores 3500.
                    sql.append("INSERT INTO ")
                        .append(RecordingTableImpl.getRecordingNasTableName(partitionId) )
                        .append(" ( ")
                        .append("   recording_fk, ")
                        .append("   nas_fk, ")
                        .append("   datacenter_fk, ")
                        .append("   queued_ts, ")
                        .append("   transfer_elapsed_ms, ")
                        .append("   transfered_ts ")
                        .append(" ) VALUES ( ")
                        .append( recordingId).append(", ")
                        .append( dstNasId ).append(", ")
                        .append( datacenterId ).append(", ")
                        .append( task.getCreated()).append(", ")
                        .append( (ts - task.getTransferStartedTs()) ).append( " , ")
                        .append( ts ).append( " ")
                        .append( " )")
                        ;
                    log.debug("updateTaskRecordingPerTenant(task="+task+") sql = "+sql);
                    stmt.executeUpdate(sql.toString());

                    sql = new StringBuilder();
                    // The queue row is deleted only after the replica record has been inserted
                    // with the same statement object inside the same try.
                    sql
                        .append("DELETE FROM ")
                        .append(RecordingReplicationQueueImpl.getTableName(partitionId))
                        .append(" WHERE ")
                        .append("  id=").append(id);
                    log.debug("updateTaskRecordingPerTenant(task="+task+") sql = "+sql);
                    stmt.executeUpdate(sql.toString());
                } else if( task.getTaskType() == FTTask.TaskType.DELETE ) {
                    // A finished DELETE first removes the queue row, then the replica record, and
                    // may then remove the recording itself.
                    sql = new StringBuilder();
                    sql
                        .append("DELETE FROM ")
                        .append(RecordingReplicationQueueImpl.getTableName(partitionId))
                        .append(" WHERE ")
                        .append("  id=").append(id);
                    log.debug("updateTaskRecordingPerTenant(task="+task+") sql = "+sql);
                    stmt.executeUpdate(sql.toString());

                    // remove replication history for that dstNas.
                    sql = new StringBuilder();
                    // Only the record for this recording on the destination NAS is removed.
                    // Records for other NASes stay, and they decide the check below.
                    sql.append("DELETE FROM ")
                    .append(RecordingTableImpl.getRecordingNasTableName(partitionId))
                    .append( " WHERE " ).append("  recording_fk=").append( recordingId).append( " AND nas_fk=").append( dstNasId)
                    ;
                    log.debug("updateTaskRecordingPerTenant(task="+task+") sql = "+sql);
                    stmt.executeUpdate(sql.toString());

                    if ( !doNotDelAlongWithNases ) {
                        sql = new StringBuilder();
                        // LIMIT 1 is enough because only whether any replica record remains
                        // matters. With none left, and unless doNotDelAlongWithNases is set, the
                        // recording row itself is deleted.
                        sql.append("SELECT id FROM ")
                        .append(RecordingTableImpl.getRecordingNasTableName( partitionId))
                        .append(" WHERE recording_fk = ").append( recordingId)
                        .append(" LIMIT 1")
                        ;
                        log.debug("updateTaskRecordingPerTenant(task="+task+") sql = "+sql);
                        rs = stmt.executeQuery(sql.toString());
                        boolean f = false;
                        if (rs.next()) {
                           f = true;
                        }
                        rs.close();
                        // if we have no more replicas, delete the recording
                        if (!f) {
                           sql = new StringBuilder();
                           sql.append("DELETE FROM ")
                              .append( RecordingTableImpl.getTableName(partitionId))
                              .append(" WHERE id=").append(recordingId);
                           log.debug("updateTaskRecordingPerTenant(task="+task+") sql = "+sql);
                           stmt.executeUpdate(sql.toString());
                        }
                    }
                } else {
                    // Other task types are only logged. Nothing is changed, and the transaction is
                    // still committed.
                    log.debug("updateTaskRecordingPerTenant(task="+task+
                        ") unexpected task type = "+ task.getTaskType());
                }
            } else {
                // Aged failures are dropped by the same FESettings age test in hours that the file
                // replication method uses.
                if (transferStatus != TransferStatus.OK && 
                        FilesExchangeService.FESettings.dropAgedErrorTasks &&
                        ((System.currentTimeMillis() - task.getCreated()) >
                                FilesExchangeService.FESettings.maxAgeForErrorQuery*3600000L)) {
                    log.error("The aged tasks has error. " +
                            "The FilesExchangeService settings allow to delete such task. " +
                            "The task: " + task);
                    // remove task from the DB
                    // delete from recording_replication_queue
                    sql = new StringBuilder();
                    sql.append("DELETE FROM ")
                    .append(RecordingReplicationQueueImpl.getTableName(partitionId))
                    .append(" WHERE ")
                    .append("  id=").append(id);
                    log.debug("updateTask(task="+task+") sql = "+sql);
                    stmt.executeUpdate(sql.toString());
                } else {
                    // A failure raises error_count by one and stamps last_error_ts with now.
                    // error_count decides the order of the next recording select, and this update
                    // has no cap on it.
                    task.setErrors( task.getErrors() + 1);
                    sql.append("UPDATE ").append(RecordingReplicationQueueImpl.getTableName(partitionId))
                    .append(" file_replication_queue ")
                    .append(" SET ")
                    .append("   error_count = error_count + 1, ")
                    .append("   last_error_ts = ").append(System.currentTimeMillis() )
                    .append(" WHERE ")
                    .append("   id=").append(id);
                    log.debug("updateTask(task="+task+") sql = "+sql);
                    stmt.executeUpdate(sql.toString());
                }
            }
            tx.commit();
        } catch (Exception e) {
            log.warn("Exception in updateTask(), query: "+sql, e);
        }
        finally {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
            if( runningTasks != null ) {
                synchronized( runningTasks ) {
                    runningTasks.remove(id);
                }
            }
            tx.end();
        }
    }
    
    
    @Override
    protected void updateTask(FTTask task, FTTaskExecutionResult result, Long dbRecordId) {

        // Per-tenant tasks are routed by their table tag and return here. Each of those methods
        // treats a null result as a failure on its own, so the substitution below applies only to
        // tasks without such a tag.
        if( task.getTaskTable() == FTTask.TaskTable.PARTITION_FILE_REPLICATION_QUEUE ) {
            updateTaskFileReplicationPerTenant(task, result);
            return;
        } else if( task.getTaskTable() == FTTask.TaskTable.PARTITION_RECORDING_REPLICATION_QUEUE ){
            updateTaskRecordingPerTenant(task, result);
            return;
        }else if( result == null || result.getCode() == null ) {
            // a missing result is treated as a failure
            log.info( "onTaskFinished: workaround for : got null result for task "+ task );
            result = new FTTaskExecutionResult( TransferStatus.FAIL, 0 );
        }
        try{
            if( log.isDebugEnabled() )
                log.debug( "going to update table with BDC queue, recordId = "+ dbRecordId +", task "+ task + ", result="+result  );
            // A success always deletes the row. A failure deletes it only when one of the two
            // checks below forces it; otherwise the row is kept for another attempt through
            // updateTemplate.
            boolean error = result.getCode() != TransferStatus.OK,
                delete = !error;
            // increase number of errors
            if( error ){
                task.setErrors( task.getErrors() + 1 );
            }
            // A failed DELETE task is given up after maxAttemptsForDelete errors. The count
            // includes the status loaded from the row plus the increment just made, so with a
            // maximum of 3, the failure that brings it to 3 removes the row.
            if ( !delete && task.getTaskType() == FTTask.TaskType.DELETE ) {
                if ( task.getErrors() >= FTTask.maxAttemptsForDelete ) {
                    log.warn(new StringBuilder(400)
                        .append("Max attempts for deleting is reached. Going to delete the task. ")
                        .append("Details: ")
                        .append("the number of errors = ").append(task.getErrors())
                        .append(", ")
                        .append("the ").append("com.syratec.fileTransfer.bdc.maxAttemptsForDelete").append(" = ")
                        .append(FTTask.maxAttemptsForDelete)
                        .append(", ")
                        .append("the task = ").append(task)
                        .toString()
                    );
                    delete = true;
                }
            }
            // if error and dropped for long time delete
            if( error && FilesExchangeService.getHostSettings().dropAgedErrorTasks ){
                final long l = System.currentTimeMillis() - task.getCreated();
                if( l > FilesExchangeService.getHostSettings().maxAgeForErrorQuery *3600L*1000L ){
                    log.error( "The aged tasks has error. The FilesExchangeService settings allow to delete such task. The task: " + task );
                    delete = true;
                }
            }

            final String sqlStatement;
            if( delete ){
                // remove task from the DB
                sqlStatement = String.format( "DELETE FROM file_replication_queue WHERE id = %d", dbRecordId );
                log.info( "going to delete executed task from table with BDC queue, recordId = "+ dbRecordId +", task "+ task );
            } else {
                // updateTemplate is formatted with the record id and used when the row stays
                // queued for another attempt.
                sqlStatement = String.format( FTSQLQueriesBDC.updateTemplate, dbRecordId );
            }
            
            Connection conn = null;
            Statement stmt = null;
            ResultSet rs = null;
            try{
                conn = FTSQLQueriesBDC.getConnection();
                stmt = conn.createStatement();
                final int resultQuery = stmt.executeUpdate( sqlStatement );
                // An affected-row count other than 1 is warned about only while the task's error
                // count is below statusFieldMax. At or above that value, the count is not
                // reported.
                if( resultQuery != 1 && task.getErrors() < FTSQLQueriesBDC.statusFieldMax ) {
                    log.warn( "update query '" + sqlStatement + "' return != 1: "+resultQuery );
                }
            } catch (Throwable th) {
                log.warn("The exception during execution following query: " + sqlStatement, th );
                // A failed statement is logged with its SQL. Returning here still runs the
                // finally, which closes the connection.
                return;
            } finally {
                SqlUtil.close( rs );
                SqlUtil.close( stmt );
                SqlUtil.close( conn );
            }
        }catch( Exception e ){
            log.error( "failed to update DB on file transfer by recordId="+ dbRecordId, e );
        }

    }

}
