/*
 * Imports CRM records one at a time into a customer database partition. Each row's values are
 * first staged through a prepared statement, and its custom-key fields are used to count matching
 * CRM records. That count is checked against the configured quantity sets to choose insert, update
 * or delete SQL. With transactionPerRow false, the caller runs prepare, then importRow for each
 * row, then complete, so all rows share one transaction; otherwise importRow wraps each row in its
 * own transaction. An optional partition lock row in shared_db_locks is taken with select ... for
 * update, and the time spent on it is accumulated.
 */
package com.syratec.scheduler.sum.fastimport;

import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.scheduler.sum.RowTroubleKind;
import com.syratec.scheduler.sum.SumImportQuantities.QuantitiesSet;
import com.syratec.scheduler.sum.SumImportQuantities.Quantity;
import com.syratec.scheduler.sum.SumImportUtils.ColumnInfo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jboss.logging.Logger;

public class FastCrmImportTask extends FastImportTask {

    /**
     * Value written to and matched in the lock_type column of shared_db_locks, together with the
     * partition id.
     */
    private static final int CRM_LOCK_TYPE = 1;

    protected static final Logger log = Logger.getLogger(FastCrmImportTask.class);

    protected final HashSet<String> importKeys = new HashSet<String>();
    protected final boolean transactionPerRow;
    protected final boolean acquirePartitionLock;
    protected final boolean allowDataCleanup;
    protected final boolean forbidEmptyKey;
    /**
     * Milliseconds spent in acquireSumPartitionLock, summed over every call and read through
     * getPartitionLockAcquireTime.
     */
    protected long acquirePartitionLockTime = 0;

    public FastCrmImportTask(
        long partitionId,
        DBInfo dbInfo,
        ArrayList<ColumnInfo> columns,
        QuantitiesSet qset,
        boolean transactionPerRow,
        boolean acquirePartitionLock,
        boolean allowDataCleanup,
        boolean forbidEmptyKey)
        throws SQLException
    {
        super(partitionId, dbInfo, columns, qset);
        this.transactionPerRow = transactionPerRow;
        this.acquirePartitionLock = acquirePartitionLock;
        this.allowDataCleanup = allowDataCleanup;
        this.forbidEmptyKey = forbidEmptyKey;
    }

    /**
     * In bulk mode this turns off autocommit and optionally takes the partition lock once, so the
     * lock is held until complete commits. If either step fails, autocommit is restored before
     * rethrowing so the connection isn't left mid-transaction. In per-row mode it does nothing.
     */
    public void prepare() throws SQLException {
        if( !transactionPerRow ) {
            try {
                conn.setAutoCommit(false);
                if( acquirePartitionLock ) {
                    acquireSumPartitionLock();
                }
            }
            catch( SQLException e ) {
                SqlUtil.setAutoCommitTrue(conn);
                log.error("Error preparing import transaction: " + e.toString());
                throw e;
            }
        }
    }

    /**
     * Commits the bulk transaction opened by prepare and switches autocommit back on even when the
     * commit fails. Nothing here rolls back; the exception is logged and rethrown.
     */
    public void complete() throws SQLException {
        if( !transactionPerRow ) {
            try {
                conn.commit();
            }
            catch( SQLException e ) {
                log.error("Error committing import transaction: " + e.toString());
                throw e;
            }
            finally {
                SqlUtil.setAutoCommitTrue(conn);
            }
        }
    }

    /**
     * Bulk mode runs the row inside the transaction opened by prepare and leaves rollback to the
     * caller. Per-row mode opens a transaction, commits on success, rolls back on any SQLException
     * and restores autocommit in both cases.
     */
    public FastRowImportResult importRow(CRMRecordValue row) throws SQLException {
        if( !transactionPerRow ) {
            try {
                return importRowInternal(row);
            }
            catch( SQLException e ) {
                log.error("Error importing row " + row.getAttributes() + ": " + e.toString());
                throw e;
            }
        }
        try {
            conn.setAutoCommit(false);
            FastRowImportResult importResult = importRowInternal(row);
            conn.commit();
            return importResult;
        }
        catch( SQLException e ) {
            SqlUtil.rollback(conn);
            log.error("Error importing row " + row.getAttributes() + ": " + e.toString());
            throw e;
        }
        finally {
            SqlUtil.setAutoCommitTrue(conn);
        }
    }

    /**
     * Stages the row's values, counts CRM matches by key, checks the error quantities, then runs
     * the generated SQL. Both early returns leave the warning set and issue no CRM writes. In
     * per-row mode the lock is taken here, after importRow turned autocommit off, so it lasts
     * until that row's commit.
     */
    protected FastRowImportResult importRowInternal(CRMRecordValue row) throws SQLException {
        FastRowImportResult importResult = new FastRowImportResult();
        if( transactionPerRow && acquirePartitionLock ) {
            acquireSumPartitionLock();
        }
        ArrayList<ColumnInfo> recordNumbers = new ArrayList<ColumnInfo>();
        ArrayList<ColumnInfo> recordData = new ArrayList<ColumnInfo>();
        Set<ColumnInfo> recordKeys = new HashSet<ColumnInfo>();
        ArrayList<String> rowKeyData = new ArrayList<String>();
        RowTroubleKind rowTroubleKind = setRowValues(row, recordNumbers, recordData, recordKeys, rowKeyData);
        importResult.keys = rowKeyData;
        if( rowTroubleKind != null ) {
            importResult.warning = rowTroubleKind;
            if( log.isTraceEnabled() ) {
                log.trace("Found error in row: " + importResult.warning);
            }
            return importResult;
        }
        long crmRecordsCount = findCrmId(row, recordKeys);
        importResult.rowsMatched = crmRecordsCount;

        // Parse errors and check conditions
        if( !checkErrors(row, crmRecordsCount, importResult) ) {
            if( log.isTraceEnabled() ) {
                log.trace("Found error in row: " + importResult.warning);
            }
            return importResult;
        }

        // Insert only when some add quantity is configured and no CRM record matched; for example,
        // a non-empty add with count 0 gives true, and count 1 gives false.
        boolean shouldInsert = importResult.crmInserted = !qset.crm.add.isEmpty() && (crmRecordsCount == 0);
        // ONE updates on exactly one match, FIRST_OF_MANY updates when several match, and with
        // both configured any count of 1 or more updates. Example: upd = {FIRST_OF_MANY} gives
        // false for count 1 and true for count 3.
        boolean shouldUpdate = importResult.crmUpdated =
            (qset.crm.upd.contains(Quantity.ONE) && crmRecordsCount == 1) ||
            (qset.crm.upd.contains(Quantity.FIRST_OF_MANY) && crmRecordsCount > 1) ||
            (qset.crm.upd.contains(Quantity.ONE) && qset.crm.upd.contains(Quantity.FIRST_OF_MANY) && crmRecordsCount >= 1);

        // Delete only when del holds ONE and exactly one record matched; other del quantities
        // never delete the CRM record here.
        boolean shouldDelete = importResult.crmDeleted = (qset.crm.del.contains(Quantity.ONE) && crmRecordsCount == 1);

        // Write adjusted row to CRM and list
        String[] sqlCmds = getRowImportSql(
            row,
            partitionId, row.getRecordID(),
            shouldInsert, shouldUpdate, shouldDelete,
            recordNumbers, recordData, numberColumns, dataColumns);
        // The crmId passed above is the id findCrmId stored for the first match, if any. The
        // commands run in the order returned, on the shared statement.
        for( String s : sqlCmds ) {
            SqlUtil.executeLoggedUpdate(stmt, s, log);
        }
        // After an insert the new CRM id is read back onto the row.
        if( shouldInsert ) {
            setCrmIdAfterInsert(row);
        }
        return importResult;
    }

    /**
     * Returns false on the first configured error quantity that the match count satisfies,
     * recording its warning. Example: err = {ZERO, MANY} with count 3 skips ZERO and stops at MANY
     * with WARN_MULTIPLE_MATCHES_FOUND_IN_CRM. An empty err set always passes.
     */
    protected boolean checkErrors(CRMRecordValue row, long crmRecordsCount, FastRowImportResult importResult) {
        for( Quantity q : qset.crm.err ) {
            switch( q ) {
                case ZERO:
                    if( crmRecordsCount == 0 ) {
                        importResult.warning = RowTroubleKind.WARN_0_MATCHES_FOUND_IN_CRM;
                        return false;
                    }
                    break;
                
                case ONE:
                    if( crmRecordsCount == 1 ) {
                        importResult.warning = RowTroubleKind.WARN_1_MATCH_FOUND_IN_CRM;
                        return false;
                    }
                    break;
                
                case MANY:
                    if( crmRecordsCount > 1 ) {
                        importResult.warning = RowTroubleKind.WARN_MULTIPLE_MATCHES_FOUND_IN_CRM;
                        return false;
                    }
                    break;
                
                default:
                    // FIRST_OF_MANY is ignored
                    break;
            }
        }
        return true;
    }

    /**
     * CRM-only variant: the list id is null and both list flags are false. FastListImportTask
     * overrides this to add list changes.
     */
    protected String[] getRowImportSql(
            CRMRecordValue row,
            long partitionId, Long crmId,
            boolean shouldInsertCRM, boolean shouldUpdateCRM, boolean shouldDeleteCRM,
            List<ColumnInfo> recordNumbers, List<ColumnInfo> recordData, List<ColumnInfo> allNumbers, List<ColumnInfo> allData)
            throws SQLException {
        return sqlFactory.getFastCrmRowImportSql(
            partitionId, null, crmId,
            shouldInsertCRM, shouldUpdateCRM, shouldDeleteCRM,
            false, false,
            recordNumbers, recordData, allNumbers, allData);
    }

    /**
     * Maps null to an empty string so every placeholder is bound with a non-null string.
     */
    private static String notNull(String value) {
        return (value == null) ? "" : value;
    }

    // Sets "nice" values for inserting and updating into the CRM
    // Prepare key data
    private RowTroubleKind setRowValues(
        CRMRecordValue row,
        ArrayList<ColumnInfo> recordNumbers,
        ArrayList<ColumnInfo> recordData,
        Set<ColumnInfo> recordKeys,
        ArrayList<String> rowKeyData)
        throws SQLException
    {
        // Stays true until a custom-key field with a non-empty value is seen; with no key columns
        // at all it stays true.
        boolean keysAreEmpty = true;
        for( ColumnInfo col : columns ) {
            // Columns without a CRM field take no part in the import.
            if( col.crmFieldName == null ) {
                continue;
            }
            String fieldValue = row.getField(col.crmFieldName);
            boolean fieldHasValue = (fieldValue != null) && (fieldValue.length() > 0);
            // Empty fields are normally left out, so existing CRM values are not overwritten. With
            // allowDataCleanup they are included and bound as empty strings. A key field becomes a
            // lookup key under the same rule.
            if( allowDataCleanup || fieldHasValue ) {
                if( col.isNumberField ) {
                    recordNumbers.add(col);
                }
                else {
                    recordData.add(col);
                }
                if( col.isCustomKey ) {
                    recordKeys.add(col);
                }
            }
            // rowKeyData keeps every key column's raw value, null and empty included, so the
            // result reports one entry per key column.
            if( col.isCustomKey ) {
                rowKeyData.add(fieldValue);
                if( fieldHasValue ) {
                    keysAreEmpty = false;
                }
            }
        }

        // Example: two key columns that are both empty, with forbidEmptyKey set, yield
        // ALL_KEY_FIELDS_ARE_EMPTY before any SQL runs.
        if( keysAreEmpty && forbidEmptyKey ) {
            return RowTroubleKind.ALL_KEY_FIELDS_ARE_EMPTY;
        }

        if( log.isTraceEnabled() ) {
            log.trace("row: " + row.toDebugString());
            log.trace("recordNumbers: " + recordNumbers.toString());
            log.trace("recordData: " + recordData.toString());
            log.trace("recordKeys: " + recordKeys.toString());
            log.trace("rowKeyData: " + rowKeyData.toString());
        }
        PreparedStatement setRowValuesStmt = null;
        try {
            String sql = sqlFactory.getFastCrmSetRowValuesSql(recordNumbers, recordData);
            if( log.isTraceEnabled() ) {
                log.trace("Going to prepare: " + sql);
            }
            setRowValuesStmt = conn.prepareStatement(sql);
            // Placeholders are bound numbers first, then data, in the same list order given to
            // getFastCrmSetRowValuesSql; every value is bound as a string.
            int i = 1;
            for( ColumnInfo col : recordNumbers ) {
                setRowValuesStmt.setString(i++, notNull(row.getField(col.crmFieldName)));
            }
            for( ColumnInfo col : recordData ) {
                setRowValuesStmt.setString(i++, notNull(row.getField(col.crmFieldName)));
            }
            setRowValuesStmt.execute();
        }
        finally {
            SqlUtil.close(setRowValuesStmt);
        }
        // Null means the row has no trouble.
        return null;
    }

    /**
     * Stores the first matching id, if any, on the row and returns the total match count.
     */
    protected long findCrmId(CRMRecordValue row, Set<ColumnInfo> recordKeys) throws SQLException {
        ResultSet rs = SqlUtil.executeLoggedQuery(
                stmt, sqlFactory.getFastCrmGetCrmId(partitionId, keyColumns, recordKeys), log);
        try {
            // Only the first match's id is kept, even when several records match.
            if( rs.next() ) {
                row.setRecordID(rs.getLong(1));
            }
            rs.close();
            // Total number of rows matched by the previous query
            rs = stmt.executeQuery("select found_rows()");
            // With no result row the count is taken as 0.
            if( !rs.next() ) {
                return 0;
            }
            return rs.getLong(1);
        }
        finally {
            rs.close();
        }
    }

    /**
     * Locks the partition's row in shared_db_locks with select ... for update, and creates that
     * row with insert ignore when it doesn't exist yet. The row lock is held until the current
     * transaction ends, which is why both callers take it with autocommit off.
     */
    private void acquireSumPartitionLock() throws SQLException {
        long timestamp = System.currentTimeMillis();
        ResultSet rs = stmt.executeQuery(new StringBuilder()
                .append("select object_id from shared_db_locks where object_id = ").append(partitionId)
                .append(" and lock_type = ").append(CRM_LOCK_TYPE)
                .append(" for update")
                .toString());
        boolean gotLock = rs.next();
        SqlUtil.close(rs);
        if( !gotLock ) {
            stmt.executeUpdate(new StringBuilder()
                    .append("insert ignore into shared_db_locks (object_id, lock_type) values (").append(partitionId)
                    .append(", ").append(CRM_LOCK_TYPE).append(")")
                    .toString());
        }
        // Elapsed wall-clock milliseconds are added to the running total.
        acquirePartitionLockTime += (System.currentTimeMillis() - timestamp);
    }

    private void setCrmIdAfterInsert(CRMRecordValue row) throws SQLException {
        ResultSet rs = SqlUtil.executeLoggedQuery(stmt, "select @crm_fk", log);
        if( rs.next() ) {
            long crmId = rs.getLong(1);
            if( !rs.wasNull() ) {
                row.setRecordID(crmId);
            }
        }
        SqlUtil.close(rs);
    }

    /**
     * Total time spent acquiring the partition lock, in milliseconds, across all calls so far.
     */
    public long getPartitionLockAcquireTime() {
        return acquirePartitionLockTime;
    }
}
