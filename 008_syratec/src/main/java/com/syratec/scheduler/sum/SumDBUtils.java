/*
 * Database helpers for the SUM application: a singleton bound to AppType.SUM, a lookup of
 * in-progress imports on a partition, and removal of aged upload temp tables.
 * getPrioritizedActiveImports ranks the ids that getActiveImports reads in one query against the
 * customer database, where they are grouped by status into sorted sets. cleanupTempTables commits
 * any open transaction, lists candidate tables from information_schema, then rechecks each table's
 * age and drops it in a transaction of its own. Each static method opens its own customer
 * connection and closes it in a finally block.
 */
package com.syratec.scheduler.sum;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.scheduler.AppDBUtils;
import com.syratec.scheduler.AppType;
import com.syratec.scheduler.ScheduleType;
import com.google.common.annotations.VisibleForTesting;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class SumDBUtils extends AppDBUtils<SumAppClasses.SumMapping, SumAppClasses.SumTask, SumAppClasses.SumSchedule, SumAppConvertor> {

    private static SumDBUtils _instance = null;

    /**
     * Built on the first call and reused afterwards, with ignoreErroneousItems set to false.
     */
    public static SumDBUtils instance() {
        if (_instance == null) {
            _instance = new SumDBUtils(false);
        }
        return _instance;
    }

    private SumDBUtils(boolean ignoreErroneousItems) {
        super(AppType.SUM, new SumAppConvertor(), ignoreErroneousItems);
    }

    /**
     * Immediate schedules get an empty map without a query. Otherwise every IMPORT id comes first
     * in ascending order, then the IMPORT_PREPARE ids below this schedule's id. Example: schedule
     * id 50, IMPORT {10, 70}, IMPORT_PREPARE {20, 60} gives {10=IMPORT, 70=IMPORT,
     * 20=IMPORT_PREPARE}, and 60 is left out.
     */
    public static Map<Long, SumStatus> getPrioritizedActiveImports( SumAppClasses.SumSchedule schedule, DBInfo dbInfo )
        throws SQLException
    {
        LinkedHashMap<Long,SumStatus> result = new LinkedHashMap<> ();
        if (schedule.getType().isImmediate())
            return result;
        long  scheduleId = schedule.getId();
        EnumMap<SumStatus,TreeSet<Long>> activeImports = getActiveImports(schedule.getPartitionId(), dbInfo);
        // Both keys are present because getActiveImports creates their sets up front, so get never
        // yields null here.
        activeImports.get(SumStatus.IMPORT).forEach( id -> result.put(id,SumStatus.IMPORT) );
        activeImports.get(SumStatus.IMPORT_PREPARE).forEach( id -> {
            if (id < scheduleId)
                result.put(id,SumStatus.IMPORT_PREPARE);
        });
        return result;
    }

    @VisibleForTesting
    static EnumMap<SumStatus,TreeSet<Long>> getActiveImports( long partitionId, DBInfo dbInfo )
        throws SQLException
    {
        final SumStatus statusToCheck1 = SumStatus.IMPORT;
        final SumStatus statusToCheck2 = SumStatus.IMPORT_PREPARE;

        // A status with no rows yields an empty set rather than null. TreeSet keeps the ids sorted
        // and collapses duplicates.
        EnumMap<SumStatus, TreeSet<Long>> activeImports = new EnumMap<>(SumStatus.class);
        activeImports.put(statusToCheck1,new TreeSet<>());
        activeImports.put(statusToCheck2,new TreeSet<>());

        String query = String.format(SQL_PARTITION_HAS_ACTIVE_NONIMMEDIATE_IMPORTS_FMT,
                                     partitionId, statusToCheck1.code(), statusToCheck2.code() );
        ResultSet rsPartitionActiveImports = null;
        Connection customerConn = SumUtils.getCustomerDBConnection(dbInfo);
        try
        {
            rsPartitionActiveImports = SumUtils.executeSelectSQL(customerConn, query, "getPartitionActiveImports" );
            while (rsPartitionActiveImports.next()) {
                SumStatus status = SumStatus.getByCode( rsPartitionActiveImports.getInt("status") );
                Long id = rsPartitionActiveImports.getLong("id");
                // The query's IN filter limits rows to the two status codes registered above, so
                // this lookup finds a set.
                activeImports.get(status).add(id);
            }
        }
        finally
        {
            // The result set is closed before its connection, and both run even when the query or
            // the iteration throws.
            SumUtils.closeRS(rsPartitionActiveImports);
            SqlUtil.close(customerConn);
        }
        return activeImports;
    }


    /**
     * %1$d is the partition id, and %2$d and %3$d are the two status codes. Schedules of type
     * ImmediateWS are excluded by a constant that is appended when the string is built.
     */
    private static final String SQL_PARTITION_HAS_ACTIVE_NONIMMEDIATE_IMPORTS_FMT =
        "SELECT id, status" +
        " FROM app_schedule" +
        " WHERE (partition_fk = %1$d) AND (status IN (%2$d, %3$d)) AND schedule_type <> " + ScheduleType.ImmediateWS.value;



    /**
     * Returns -1 when dbInfo is null or the table lookup fails, 0 when no candidate exists, and
     * otherwise the number of tables dropped. A failure on one table is logged and the loop goes
     * on to the next table.
     */
    public static int cleanupTempTables(DBInfo dbInfo, int hoursToKeepAlive)
    {
        if (dbInfo == null) {
            SumUtils.error("cleanupTempTables(): dbInfo is null");
            return -1;
        }
        final String    LOG_PREFIX = "cleanupTempTables(" + dbInfo.toLogString() + "): ";
        // Pending work is committed before the per-table transactions begin below.
        if (TransactionUtils.isInTransaction())
            TransactionUtils.commit();
        Connection conn = SumUtils.getCustomerDBConnection(dbInfo);
        try {
            List<String> tempTables = new ArrayList<>();
            ResultSet lookupRS = null;
            try {
                String lookupQuery = String.format(LOOKUP_TEMP_TABLES_QUERY_FMT, dbInfo.dbName, hoursToKeepAlive);
                lookupRS = SumUtils.executeSelectSQL(conn, lookupQuery, "Lookup old temp tables");
                while ( lookupRS.next() ) {
                    String tableName = lookupRS.getString(1);
                    if (tableName == null) {
                        SumUtils.warn(LOG_PREFIX + "table name is null");
                    } else if (UPLOAD_ERRORS_TABLE.equalsIgnoreCase(tableName)) {
                        SumUtils.warn(LOG_PREFIX + "`" + UPLOAD_ERRORS_TABLE + "` table found. Won't drop it.");
                    } else {
                        tempTables.add(tableName);
                    }
                }
            } catch (SQLException e) {
                SumUtils.error(LOG_PREFIX + "unable to lookup temp tables", e);
                return -1;
            } finally {
                SumUtils.closeRS(lookupRS);
            }
            if ( tempTables.isEmpty() ) {
                SumUtils.info(LOG_PREFIX + "no temp tables to cleanup found (hoursToKeepAlive = %d).", hoursToKeepAlive);
                return 0;
            }
            final DateFormat DATETIME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            int tablesDropped = 0;
            for( String tableName : tempTables ) {
                Transaction t = TransactionUtils.beginNewTransaction();
                ResultSet tableRS = null;
                try {
                    // The age is checked again for each table because a table may have been
                    // dropped or recreated since the bulk lookup. The database computes
                    // is_obsolete with the same hour cutoff.
                    String tableQuery = String.format(LOOKUP_TEMP_TABLE_QUERY_FMT, dbInfo.dbName, tableName, hoursToKeepAlive);
                    tableRS = SumUtils.executeSelectSQL(conn, tableQuery, "Check table " + tableName);
                    if ( tableRS.next() ) {
                        java.sql.Date tableDateAsDate = tableRS.getDate(1);
                        String tableDate = DATETIME_FORMATTER.format(tableDateAsDate);
                        boolean tableObsolete = tableRS.getBoolean(2);
                        // The result set is released before the DROP runs on the same connection.
                        SumUtils.closeRS(tableRS);
                        if (tableObsolete) {
                            String dropTableQuery = String.format(DROP_TEMP_TABLE_QUERY_FMT, tableName);
                            SumUtils.executeUpdateSQL(conn, dropTableQuery, "Drop table " + tableName);
                            SumUtils.info(LOG_PREFIX + "obsolete table %s (creation date = %s) was dropped.", tableName, tableDate);
                            ++ tablesDropped;
                            // Only a successful drop commits. Any failure goes to the catch, which
                            // rolls back.
                            t.commit();
                        } else {
                            SumUtils.warn(LOG_PREFIX + "table %s is not obsolete now (creation date = %s). Most probably it was recreated. Won't drop it.", tableName, tableDate);
                        }
                    } else {
                        SumUtils.warn(LOG_PREFIX + "no table " + tableName + " found");
                    }
                } catch(Exception e) {
                    SumUtils.error(LOG_PREFIX + "unable to drop table " + tableName, e);
                    SumUtils.closeRS(tableRS);
                    t.rollback();
                }
            }
            SumUtils.info(LOG_PREFIX + "%d obsolete temp tables dropped (hoursToKeepAlive = %d).", tablesDropped, hoursToKeepAlive);
            return tablesDropped;
        } finally {
            SqlUtil.close(conn);
        }
    }


    /**
     * %1$s is the schema and %2$d the hours. ESCAPE '|' makes the underscore literal, and %%
     * becomes the % wildcard after formatting, so only upload_-prefixed tables older than the
     * cutoff match.
     */
    private static final String LOOKUP_TEMP_TABLES_QUERY_FMT =
        "SELECT table_name FROM information_schema.tables" +
        " WHERE table_schema='%1$s' AND table_name LIKE 'upload|_%%' ESCAPE '|' AND create_time < ( NOW() - INTERVAL %2$d HOUR )";

    /**
     * %3$d applies the same hour cutoff, so is_obsolete is judged by the database clock, as in the
     * bulk lookup.
     */
    private static final String LOOKUP_TEMP_TABLE_QUERY_FMT =
        "SELECT create_time, (create_time < ( NOW() - INTERVAL %3$d HOUR )) as is_obsolete" +
        " FROM information_schema.tables" +
        " WHERE table_schema='%1$s' AND table_name='%2$s'";

    /**
     * IF EXISTS keeps the drop from failing when the table vanished after the recheck.
     */
    private static final String DROP_TEMP_TABLE_QUERY_FMT =
        "DROP TABLE IF EXISTS %s";

    private static final String UPLOAD_ERRORS_TABLE = "upload_errors";

}
