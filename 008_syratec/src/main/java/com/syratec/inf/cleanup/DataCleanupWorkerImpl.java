/*
 * Deletes expired rows for one data retention type of one tenant, working through batches bounded
 * by timestamp intervals. performCleanup first checks the retention period, then runs
 * beforeCleanup, performCleanupInternal and afterCleanup in that order. performCleanupInternal
 * gets intervals from getCleanupIntervals and passes each one to performCleanupForInterval until
 * throttle() returns true. All SQL text goes through replaceQueryPlaceholders, which fills in
 * tenant settings, the current interval bounds, the row limit and the verb, so currentInterval
 * must be set before running queries that use interval placeholders. Connections, throttling and
 * cancellation all come from the TenantCleanupState.
 */
package com.syratec.inf.cleanup;

import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.DataRetentionType;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.time.SystemTime;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.jboss.logging.Logger;

public class DataCleanupWorkerImpl implements DataCleanupWorker {

    protected final DataRetentionType dataType;
    protected final DataRetentionTypeSettingValue settings;
    protected final DBInfo dbInfo;
    protected volatile boolean stopRequested;
    /**
     * Supplies this worker's connections, tenant settings, throttling decision and cancel flag.
     */
    protected final TenantCleanupState tenantCleanupState;

    /**
     * Bucket width in milliseconds used by roundByDaySQL to group rows; 3,600,000 ms is one hour.
     */
    public static final long CLEANUP_TIMESTAMP_STATS_INTERVAL = 3600_000;// 1h

    public static final String DELETE_ROWS_LIMIT_PROPERTY = "com.syratec.inf.cleanup.delete_rows_limit";
    public static final int DELETE_ROWS_LIMIT_DEFAULT = 10_000;
    /**
     * Evaluated once when the class loads; each instance copies it into deleteRowsLimit, which
     * replaceQueryPlaceholders writes in for {rows_limit}.
     */
    public static final int DELETE_ROWS_LIMIT = PropUtil.getSystemPropertyInt(DELETE_ROWS_LIMIT_PROPERTY, DELETE_ROWS_LIMIT_DEFAULT);

    // prints executed SQL to the console
    static boolean DEBUG_DUMP_TO_CONSOLE = false;

    public static final Logger log = Logger.getLogger(TenantCleanupState.class);
    /**
     * Per-domain logger that receives the tab-separated STATS lines for selects and deletes.
     */
    public final Logger statsLog;
    /**
     * Interval whose bounds fill {interval_start} and {interval_end}; it is null until
     * performCleanupForInterval first runs and stays set afterwards.
     */
    protected CleanupInterval currentInterval;
    protected int deleteRowsLimit = DELETE_ROWS_LIMIT;

    /**
     * Timestamp range plus the number of rows to delete inside it; add widens the range and sums
     * the counts when neighbouring hourly buckets are merged.
     */
    public static class CleanupInterval {
        private long minTs;
        private long maxTs;
        private long count;

        public CleanupInterval(long minTs, long maxTs, long count) {
            this.minTs = minTs;
            this.maxTs = maxTs;
            this.count = count;
        }

        public void add(CleanupInterval other) {
            minTs = Math.min(minTs, other.minTs);
            maxTs = Math.max(maxTs, other.maxTs);
            count += other.count;
        }

        /**
         * Both bounds are inclusive; for example, minTs 1000, maxTs 5000 and colName t.ts give
         * (t.ts BETWEEN 1000 AND 5000).
         */
        public String getIntervalConditionSQL(String colName) {
            return "(" + colName + " BETWEEN " + minTs + " AND " + maxTs + ")";
        }

        /** min timestamp */
        public long getMinTs() {
            return minTs;
        }

        /** max timestamp */
        public long getMaxTs() {
            return maxTs;
        }

        /** rows to delete */
        public long getCount() {
            return count;
        }

        @Override
        public String toString() {
            return "CleanupInterval [minTs=" + minTs + ", maxTs=" + maxTs + ", count=" + count + "]";
        }
    }

    public DataCleanupWorkerImpl(DataRetentionTypeSettingValue settings, DBInfo dbInfo, TenantCleanupState state) {
        super();
        this.dataType = settings.getType();
        this.settings = settings;
        this.tenantCleanupState = state;
        this.dbInfo = dbInfo;
        // Appending the domain id gives each tenant its own logger category for its stats lines.
        this.statsLog = Logger.getLogger(TenantCleanupState.class.getName() + "." + tenantCleanupState.getDomainId());
    }

    @Override
    public DataRetentionType getDataType() {
        return dataType;
    }

    /**
     * Hook that runs before any interval is processed; if it throws, performCleanup logs the error
     * and skips both the cleanup and afterCleanup.
     */
    protected void beforeCleanup() throws SQLException {
        //empty
    }

    /**
     * Hook that runs after processing, even when performCleanupInternal has failed.
     */
    protected void afterCleanup() throws SQLException {
        //empty
    }

    /**
     * The base version only records the interval, so that later replaceQueryPlaceholders calls
     * substitute its bounds; an override that skips this leaves interval placeholders unresolved
     * or bound to the previous interval.
     */
    protected void performCleanupForInterval(CleanupInterval interval) throws SQLException {
        currentInterval = interval;
    }

    public String replaceQueryPlaceholders(String sql) {
        String res = tenantCleanupState.getSettings().replaceQueryPlaceholders(sql);

        if (currentInterval != null) {
            res = res.replace("{interval_start}", String.valueOf(currentInterval.getMinTs()));
            res = res.replace("{interval_end}", String.valueOf(currentInterval.getMaxTs()));
        }

        res = res.replace("{rows_limit}", "/* " + DELETE_ROWS_LIMIT_PROPERTY + " */" + String.valueOf(deleteRowsLimit));

        res = res.replace("{verb}", "DELETE");
        return res;
    }

    public Connection getConnection() throws SQLException {
        return tenantCleanupState.getConnection();
    }

    /** execute update statement, return number of affected rows */
    public int executeUpdate(String sql) throws SQLException {
        sql = replaceQueryPlaceholders(sql);
        int rowsUpdated = 0;
        // Each call takes a connection from the tenant state and closes it, together with the
        // statement, at the end of the block.
        try (Connection conn = getConnection();
                Statement stmt = conn.createStatement();) {
            if (DEBUG_DUMP_TO_CONSOLE) {
                System.out.println("\n" + sql + ";");
            }
            rowsUpdated = stmt.executeUpdate(sql);
        }
        catch (SQLException e) {
            // The query is logged with its placeholders filled in, then the exception is rethrown
            // unchanged.
            log.error("Exception while executing query " + sql);
            throw e;
        }
        log.debug("executeUpdate: " + rowsUpdated + " rows affected by query: " + sql);
        return rowsUpdated;
    }

    /** delete */
    public int executeDelete(String tableName, String sql) throws SQLException {
        String sql1 = replaceQueryPlaceholders(sql);
        // The table name is used only in the stats line, but it can contain placeholders too.
        String tableName1 = replaceQueryPlaceholders(tableName);

        int rowsUpdated = 0;
        long startTs = SystemTime.asMillis();
        try (Connection conn = getConnection();
                Statement stmt = conn.createStatement();) {
            if (DEBUG_DUMP_TO_CONSOLE) {
                System.out.println("\n" + sql1 + ";");
            }
            rowsUpdated = stmt.executeUpdate(sql1);
        }
        catch (SQLException e) {
            log.error("Exception while executing query " + sql1);
            throw e;
        }
        // Elapsed time includes getting the connection as well as running the statement.
        long elapsed = SystemTime.asMillis() - startTs;
        statsLog.debug("STATS:\tDELETE\t" + tableName1 + "\tROWS DELETED\t" + rowsUpdated + "\tELAPSED\t" + elapsed);
        log.debug("executeUpdate: " + rowsUpdated + " rows affected by query: " + sql1);
        return rowsUpdated;
    }

    /** execute select statement, return values of column 1 */
    protected List<Long> loadLongs(String sql) throws SQLException {
        List<Long> result = new ArrayList<>();
        String sql1 = replaceQueryPlaceholders(sql);
        try (Connection conn = getConnection();
                Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery(sql1);) {
            while (rs.next()) {
                long value = rs.getLong(1);
                // SQL NULLs in column 1 are skipped rather than added as 0, so the list can be
                // shorter than the number of rows.
                if (!rs.wasNull()) {
                    result.add(value);
                }
            }
        }
        catch (SQLException e) {
            log.error("Exception while executing query " + sql1);
            throw e;
        }
        return result;
    }

    /**
     * The base version returns no intervals, so performCleanupInternal deletes nothing unless a
     * subclass supplies them.
     */
    public List<CleanupInterval> getCleanupIntervals() throws SQLException {
        return new ArrayList<>();
    }

    protected void performCleanupInternal() throws SQLException {
        long startTs = SystemTime.asMillis();
        List<CleanupInterval> intervals = getCleanupIntervals();
        long elapsed = SystemTime.asMillis() - startTs;
        statsLog.debug("STATS:\tSELECT_INTERVALS\t" + dataType + "\tINTERVALS FOUND\t" + intervals.size() + "\tELAPSED\t"
                + elapsed);

        for (CleanupInterval interval : intervals) {
            // Checked before each interval; once it returns true, the remaining intervals are
            // skipped.
            if (throttle()) {
                break;
            }
            performCleanupForInterval(interval);
        }
    }

    @Override
    public void performCleanup() {
        int retentionDays = getRetentionPeriodDays();
        log.debug("performCleanup() for domain " + tenantCleanupState.getDomainId() + ", data type " + getDataType()
                + ", retentionPeriodDays=" + retentionDays);
        // A zero or negative retention period means nothing is deleted, and neither hook runs.
        if (retentionDays <= 0) {
            log.warn("Skipping cleanup: retentionDays = " + retentionDays);
            return;
        }
        try {
            beforeCleanup();
        }
        catch (SQLException e) {
            log.error("Exception while preparing cleanup for " + tenantCleanupState, e);
            return;
        }
        // A failure here is logged but not rethrown, so afterCleanup still runs.
        try {
            performCleanupInternal();
        }
        catch (SQLException e) {
            log.error("Exception while performing cleanup for " + tenantCleanupState, e);
        }
        try {
            afterCleanup();
        }
        catch (SQLException e) {
            log.error("Exception while finalizing cleanup for " + tenantCleanupState, e);
            return;
        }
    }

    public long getAccountId() {
        return tenantCleanupState.getSettings().getAccountId();
    }

    public long getDomainId() {
        return tenantCleanupState.getSettings().getDomainId();
    }

    public long getPartitionId() {
        return tenantCleanupState.getSettings().getPartitionId();
    }

    public String getCDRSessionTableName() {
        // For example, account id 42 gives account_42_cdr_session.
        return "account_" + getAccountId() + "_cdr_session";
    }

    public String getCRMTableName() {
        return "partition_" + getPartitionId() + "_crm";
    }

    @Override
    public boolean isStopRequested() {
        return tenantCleanupState.isCancelRequested();
    }

    public int getRetentionPeriodDays() {
        return settings.getRetentionPeriodDays();
    }

    /**
     * returns the max allowed timestamp
     */
    public long getCleanupMaxTimestampToKeep() {
        // Passes the retention period negated; for example, 30 days becomes startOfDay(-30).
        int days = getRetentionPeriodDays();
        return DomainCleanupSettings.startOfDay(-days);
    }

    public boolean throttle() {
        return tenantCleanupState.throttle();
    }

    /**
     * returns SQL for getting beginning of hour for timestamp field for extracting cleanup intervals
     */
    public static String roundByDaySQL(String fieldName) {
        // Rounds down to the start of the hour using integer DIV: 7,250,000 DIV 3,600,000 is 2,
        // and 2 times 3,600,000 gives 7,200,000.
        return "(" + fieldName + " DIV " + CLEANUP_TIMESTAMP_STATS_INTERVAL + " * " + CLEANUP_TIMESTAMP_STATS_INTERVAL + ")";
    }

    /**
     * returns SQL selecting start_ts, end_ts and row count per hour
     * for rows with timestamp below maxTsToKeep
     */
    public static String getRowCountByDaySQL(String tableName, String tsColumn, long maxTsToKeep) {
        // Produces one row per hour bucket with its min, max and count, which are columns 1 to 3
        // as read by loadCleanupIntervalsImpl. The WHERE bound is strict, so rows at exactly
        // maxTsToKeep are kept.
        String tsColWithTableAlias = "t." + tsColumn;
        return "SELECT min(" + tsColWithTableAlias + ") start_ts, max(" + tsColWithTableAlias + ") end_ts, count(*) cnt" +
                " FROM `" + tableName + "`"
                + " t WHERE " + tsColWithTableAlias + " < " + maxTsToKeep
                + " GROUP BY " + roundByDaySQL(tsColWithTableAlias);
    }

    public List<CleanupInterval> loadCleanupIntervals(String tableName, String tsColumn, long maxTsToKeep,
            long maxGroupingCount) {
        String sql = getRowCountByDaySQL(tableName, tsColumn, maxTsToKeep);
        return loadCleanupIntervalsImpl(sql, maxGroupingCount);
    }

    /**
     * Merges consecutive result rows while their total count stays within maxGroupingCount. For
     * example, counts 4000, 5000 and 3000 with a limit of 10000 give [9000, 3000], because 9000 +
     * 3000 exceeds the limit. A single row above the limit still forms its own interval. Merging
     * follows the order of the result rows, and a merged range can span gaps between buckets.
     */
    protected List<CleanupInterval> loadCleanupIntervalsImpl(String query, long maxGroupingCount) {
        String sql = replaceQueryPlaceholders(query);

        List<CleanupInterval> res = new ArrayList<>();

        CleanupInterval last = null;
        log.debug("going to execute query: " + sql);
        if (DEBUG_DUMP_TO_CONSOLE) {
            System.out.println(sql + ";");
        }
        try (Connection conn = getConnection();
                Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery(sql);) {
            while (rs.next()) {
                CleanupInterval newInterval = new CleanupInterval(rs.getLong(1), rs.getLong(2), rs.getLong(3));
                // Empty buckets are dropped and never start an interval.
                if (newInterval.getCount() == 0) {
                    continue;
                }
                if (last != null && last.count + newInterval.count <= maxGroupingCount) {
                    last.add(newInterval);
                }
                else {
                    res.add(newInterval);
                    last = newInterval;
                }
            }
        }
        catch (SQLException e) {
            // Query errors are logged and not rethrown; the intervals collected so far are
            // returned, which may be none.
            log.error(e);
        }
        log.debug("cleanup intervals: " + res);
        return res;
    }

}
