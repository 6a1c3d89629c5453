/*
 * Tells whether the recording behind a transfer task is already stored as UPLOAD_SUCCESSFUL, so a
 * connection can skip it. It builds a RecordingTable for the task's partition, then looks the
 * recording up by id.
 */
package com.syratec.inf.fileTransfer.protocol;

import com.syratec.cc.rec.RecordingStatus;
import com.syratec.datamodel.RecordingTable;
import com.syratec.datamodel.impl.RecordingTableImpl;
import com.syratec.inf.DBInfo;
import com.syratec.inf.fileTransfer.core.FTTask;

import javax.ejb.FinderException;

import org.apache.log4j.Logger;

public class ConnectionImplUtil {

    private final static Logger LOG = Logger.getLogger(ConnectionImplUtil.class);

    /**
     * Protected, so outside this package only subclasses can create it.
     */
    protected ConnectionImplUtil() {
    }

    /**
     * Isolated as a protected factory so subclasses can supply another RecordingTable; isCompleted
     * obtains its table here.
     */
    protected RecordingTable getRecordingTable(final long partitionId, DBInfo dbInfo) {
        return new RecordingTableImpl(partitionId, dbInfo);
    }

    protected boolean isCompleted(int iConnection, FTTask ftTask) {
        // Partition 0, no DbInfo, or a null or zero recording id leaves nothing to look up, so the
        // task counts as not completed.
        if (ftTask.getPartitionId() == 0L || ftTask.getDbInfo() == null || ftTask.getRecordingId() == null || ftTask.getRecordingId() == 0) {
            return false;
        }

        boolean result = false;
        // A FinderException leaves result false, so a failed lookup makes the task look unfinished
        // and it is not skipped.
        try {
            result = RecordingStatus.UPLOAD_SUCCESSFUL.equals(
                    this.getRecordingTable(ftTask.getPartitionId(), ftTask.getDbInfo()).findById(ftTask.getRecordingId()).getStatus()
            );
        } catch (FinderException e) {
            LOG.error("Exception in isCompleted(" + ftTask + ")", e);
        }

        if (result) {
            // iConnection only tags the log line.
            LOG.info(iConnection + ", skip " + ftTask + " - already UPLOAD_SUCCESSFUL");
        }
        return result;
    }
}
