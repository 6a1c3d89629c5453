/*
 * Removes orphaned session comments, meaning comments whose session_fk no longer matches any
 * cdr_session row. Intervals come from a custom grouping query, and the interval delete repeats
 * the same orphan test so both steps select the same rows. Base-class cleanup runs first for each
 * interval.
 */
package com.syratec.inf.cleanup;

import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.PropUtil;

import java.sql.SQLException;
import java.util.List;

public class CommentsDataCleanupWorker extends DataCleanupWorkerImpl {

    public static final String MAX_COMMENTS_IN_BATCH_NAME = "com.syratec.inf.cleanup.cdr_cleanup_max_comments_in_batch";
    public static final int DEF_MAX_COMMENTS_IN_BATCH = 10000;
    /**
     * Fixed at class initialization; defaults to 10000 comments per batch.
     */
    public static final int MAX_COMMENTS_IN_BATCH = PropUtil.getSystemPropertyInt(MAX_COMMENTS_IN_BATCH_NAME, DEF_MAX_COMMENTS_IN_BATCH);

    public CommentsDataCleanupWorker(DataRetentionTypeSettingValue forType, DBInfo dbInfo, TenantCleanupState tenantState) {
        super(forType, dbInfo, tenantState);
    }

    @Override
    protected void performCleanupForInterval(CleanupInterval interval) throws SQLException {
        log.debug("CDR Comments Cleanup for interval " + interval);
        // Running the base cleanup first matters: sessions it deletes turn their comments into
        // orphans that the following delete can catch.
        super.performCleanupForInterval(interval);

        // LEFT JOIN with s.id IS NULL keeps only comments with no matching session, so comments of
        // live sessions survive even when old.
        executeDelete("account_{account_id}_session_comments",
                "DELETE c \n" +
                        "FROM account_{account_id}_session_comments as c \n" +
                        "LEFT JOIN account_{account_id}_cdr_session as s ON s.id = c.session_fk \n" +
                        "WHERE s.id IS NULL \n" +
                        "AND c.last_update_time BETWEEN {interval_start} AND {interval_end}");
    }

    @Override
    public List<CleanupInterval> getCleanupIntervals() throws SQLException {
        long keepTs = getCleanupMaxTimestampToKeep();
        // Strict less-than keeps comments stamped exactly at keepTs. Each group yields its min and
        // max time plus a row count, grouped by the expression roundByDaySQL builds.
        String sql = "SELECT min(c.last_update_time) start_ts, max(c.last_update_time) end_ts, count(*) cnt " +
                " FROM account_{account_id}_session_comments c " +
                " LEFT JOIN account_{account_id}_cdr_session s ON s.id = c.session_fk " +
                " WHERE s.id IS NULL AND c.last_update_time < " + keepTs +
                "  GROUP BY " + roundByDaySQL("c.last_update_time");
        // keepTs is concatenated as a plain long, so no quoting is involved.
        return loadCleanupIntervalsImpl(sql, MAX_COMMENTS_IN_BATCH);
    }
}
