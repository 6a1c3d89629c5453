/*
 * Deletes callback rows whose due_date falls inside a cleanup interval. It adds this to the base
 * class's cleanup for the interval. The intervals are loaded from the same partition table and
 * column, and each batch is capped by a size read from a system property.
 */
package com.syratec.inf.cleanup;

import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.PropUtil;

import java.sql.SQLException;
import java.util.List;

public class CallbackDataCleanupWorker extends DataCleanupWorkerImpl {

    public static final int DEF_MAX_RECORDS_IN_BATCH = 10000;
    public static final String MAX_RECORDS_IN_BATCH_NAME = "com.syratec.inf.cleanup.cdr_cleanup_max_callbacks_in_batch";
    /**
     * Read once when the class is initialized, so changing the property later has no effect; falls
     * back to 10000.
     */
    public static final int MAX_RECORDS_IN_BATCH = PropUtil.getSystemPropertyInt(MAX_RECORDS_IN_BATCH_NAME, DEF_MAX_RECORDS_IN_BATCH);

    public CallbackDataCleanupWorker(DataRetentionTypeSettingValue forType, DBInfo dbInfo, TenantCleanupState tenantState) {
        super(forType, dbInfo, tenantState);
    }

    @Override
    protected void performCleanupForInterval(CleanupInterval interval) throws SQLException {
        log.debug("Callback Cleanup for interval " + interval);
        // The base cleanup runs before the callback delete, so a failure there leaves the callback
        // rows untouched.
        super.performCleanupForInterval(interval);
        // BETWEEN includes both ends, so rows exactly at the interval start or end are deleted
        // too.
        executeDelete("partition_{partition_id}_callback",
                "DELETE a \n" +
                        "FROM partition_{partition_id}_callback as a \n" +
                        "WHERE a.due_date BETWEEN {interval_start} AND {interval_end}");
    }

    @Override
    public List<CleanupInterval> getCleanupIntervals() throws SQLException {
        long keepTs = getCleanupMaxTimestampToKeep();
        // The table and column must match the delete in performCleanupForInterval, or the
        // intervals would not describe the rows removed.
        return loadCleanupIntervals("partition_{partition_id}_callback", "due_date", keepTs, MAX_RECORDS_IN_BATCH);
    }
}
