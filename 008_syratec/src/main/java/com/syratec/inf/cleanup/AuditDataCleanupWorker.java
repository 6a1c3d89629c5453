/*
 * Removes audit events and their list rows for one tenant, interval by interval, on top of the
 * cleanup inherited from DataCleanupWorkerImpl. getCleanupIntervals splits the part of the audit
 * table's ts range older than the keep timestamp into intervals of at most MAX_EVENTS_IN_BATCH
 * events. performCleanupForInterval then deletes within each interval.
 */
package com.syratec.inf.cleanup;

import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.PropUtil;

import java.sql.SQLException;
import java.util.List;

public class AuditDataCleanupWorker extends DataCleanupWorkerImpl {

    public static final int DEF_MAX_EVENTS_IN_BATCH = 10_000;
    public static final String MAX_EVENTS_IN_BATCH_NAME = "com.syratec.inf.cleanup.cdr_cleanup_max_audit_events_in_batch";
    /**
     * Read once when the class loads, defaulting to 10,000 events per interval.
     */
    public static final int MAX_EVENTS_IN_BATCH = PropUtil.getSystemPropertyInt(MAX_EVENTS_IN_BATCH_NAME, DEF_MAX_EVENTS_IN_BATCH);

    public AuditDataCleanupWorker(DataRetentionTypeSettingValue settings,
                                  DBInfo dbInfo,
                                  TenantCleanupState state) {
        super(settings, dbInfo, state);
    }

    @Override
    protected void performCleanupForInterval(CleanupInterval interval) throws SQLException {
        log.debug("Audit Cleanup for interval " + interval);
        super.performCleanupForInterval(interval);

        // List rows go first because they are found by joining to audit rows in the interval;
        // deleting the audit rows first would leave those list rows unreachable by this statement.
        // BETWEEN includes both interval ends.
        executeDelete(
                "partition_{partition_id}_audit_list",
                "DELETE al \n" +
                        "FROM partition_{partition_id}_audit_list as al \n" +
                        "INNER JOIN partition_{partition_id}_audit as a ON a.object2_id = al.list_id \n" +
                        "WHERE a.ts BETWEEN {interval_start} AND {interval_end}");

        executeDelete(
                "partition_{partition_id}_audit",
                "DELETE a \n" +
                        "FROM partition_{partition_id}_audit as a \n" +
                        "WHERE a.ts BETWEEN {interval_start} AND {interval_end}");
    }

    @Override
    public List<CleanupInterval> getCleanupIntervals() throws SQLException {
        long keepTs = getCleanupMaxTimestampToKeep();
        return loadCleanupIntervals("partition_{partition_id}_audit", "ts", keepTs, MAX_EVENTS_IN_BATCH);
    }
}
