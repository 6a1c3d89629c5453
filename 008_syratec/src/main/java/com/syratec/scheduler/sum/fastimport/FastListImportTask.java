/*
 * Extends the CRM import so each row can also be added to or removed from the list table
 * pd_list_<listId>, driven by the std quantity sets alongside the crm ones. For each row,
 * importRowInternal resets the list state, and the inherited flow calls findCrmId, checkErrors and
 * getRowImportSql in that order. The list flags chosen in getRowImportSql are then copied onto the
 * result. When list deletions are configured, the match lookup also takes the list id and the
 * count is kept for the delete decision.
 */
package com.syratec.scheduler.sum.fastimport;

import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.scheduler.sum.RowTroubleKind;
import com.syratec.scheduler.sum.SumImportQuantities.QuantitiesSet;
import com.syratec.scheduler.sum.SumImportQuantities.Quantity;
import com.syratec.scheduler.sum.SumImportUtils.ColumnInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FastListImportTask extends FastCrmImportTask {

    /**
     * Batch size for the deletes in clearList.
     */
    private static final long LIST_CLEAR_STEP = 100000; // Number of rows

    protected final long listId;
    /**
     * Set by getRowImportSql and read back by importRowInternal for the same row.
     */
    private boolean shouldInsertInList;
    private boolean shouldDeleteFromList;
    /** The match count that findCrmId returned for the row; reset for each row. */
    private long crmRecordsCount;

    public FastListImportTask(
        long partitionId,
        DBInfo dbInfo,
        ArrayList<ColumnInfo> columns,
        QuantitiesSet qset,
        boolean transactionPerRow,
        boolean acquirePartitionLock,
        boolean allowDataCleanup,
        boolean forbidEmptyKey,
        long listId)
        throws SQLException
    {
        super(partitionId, dbInfo, columns, qset, transactionPerRow, acquirePartitionLock, allowDataCleanup, forbidEmptyKey);
        this.listId = listId;
    }

    @Override
    protected String[] getRowImportSql(
            CRMRecordValue row,
            long partitionId, Long crmId,
            boolean shouldInsertCRM, boolean shouldUpdateCRM, boolean shouldDeleteCRM,
            List<ColumnInfo> recordNumbers, List<ColumnInfo> recordData, List<ColumnInfo> allNumbers, List<ColumnInfo> allData)
            throws SQLException {

        // Membership is looked up by the record id findCrmId set; a row with no id counts as not
        // in the list.
        boolean rowInList = isRowInList(row);
        // Example: a non-empty std.add with the row's CRM id not yet in the list gives a list
        // insert.
        shouldInsertInList = !qset.std.add.isEmpty() && !rowInList;
        // MANY and FIRST_OF_MANY delete only on several matches, so EXCEPT_FIRST keeps the last one.
        shouldDeleteFromList = (qset.std.del.contains(Quantity.ONE) || (!qset.std.del.isEmpty() && crmRecordsCount > 1)) && rowInList;

        // With del = {MANY}, a listed row is deleted when there are 3 matches and kept when there
        // is 1; del = {ONE} deletes any listed row.
        return sqlFactory.getFastCrmRowImportSql(
            partitionId, listId, crmId,
            shouldInsertCRM, shouldUpdateCRM, shouldDeleteCRM,
            shouldInsertInList, shouldDeleteFromList,
            recordNumbers, recordData, allNumbers, allData);
    }

    @Override
    protected boolean checkErrors(CRMRecordValue row, long crmRecordsCount, FastRowImportResult importResult) {
        // The CRM checks run first, but the list checks below still run. A list check that fires
        // replaces the warning and returns false; otherwise the CRM result stands.
        boolean inheritedResult = super.checkErrors(row, crmRecordsCount, importResult);

        for( Quantity q : qset.std.err ) {
            switch( q ) {
                case ZERO:
                    // A zero-match row is a list error only when no CRM add is configured, that
                    // is, when no CRM record would be created for it.
                    if( crmRecordsCount == 0 && qset.crm.add.isEmpty() ) {
                        importResult.warning = RowTroubleKind.WARN_0_MATCHES_FOUND_IN_CRM_TO_UPDATE_LIST;
                        return false;
                    }
                    break;
                
                case ONE:
                    if( crmRecordsCount == 1 ) {
                        importResult.warning = RowTroubleKind.WARN_1_MATCH_FOUND_IN_CRM_TO_UPDATE_LIST;
                        return false;
                    }
                    break;
                
                case MANY:
                    if( crmRecordsCount > 1 ) {
                        importResult.warning = RowTroubleKind.WARN_MULTIPLE_MATCHES_FOUND_IN_CRM_TO_UPDATE_LIST;
                        return false;
                    }
                    break;
                
                default:
                    // FIRST_OF_MANY is ignored
                    break;
            }
        }

        return inheritedResult;
    }

    @Override
    protected FastRowImportResult importRowInternal(CRMRecordValue row) throws SQLException {
        // Reset before each row because early returns in the parent skip getRowImportSql, and
        // findCrmId sets the count only when list deletes are configured; without the reset, stale
        // values from the previous row would reach the result.
        shouldInsertInList = false;
        shouldDeleteFromList = false;
        crmRecordsCount = 0;
        FastRowImportResult importResult = super.importRowInternal(row);
        importResult.listInserted = shouldInsertInList;
        importResult.listDeleted = shouldDeleteFromList;

        // Example: a non-empty del with 3 matches sets relaunchNeeded, while 1 match does not.
        if( !qset.std.del.isEmpty() && importResult.rowsMatched > 1 ) {
            importResult.relaunchNeeded = true;
        }
        return importResult;
    }

    private boolean isRowInList(CRMRecordValue row) throws SQLException {
        // Without a CRM id no query is made.
        if( row.getRecordID() == null ) {
            return false;
        }
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery("select id from pd_list_" + listId + " where crm_fk = " + row.getRecordID());
            return rs.next();
        }
        finally {
            SqlUtil.close(rs);
        }
    }

    /**
     * Deletes in batches of LIST_CLEAR_STEP until one batch removes fewer rows. For example,
     * 250000 rows take three statements (100000, 100000, 50000), and exactly 200000 take a third
     * that removes none. A non-positive list id is rejected.
     */
    public void clearList() throws SQLException {
        if( listId <= 0 ) {
            throw new SQLException("List id is not set");
        }
        do {
            stmt.executeUpdate("delete from pd_list_" + listId + " limit " + LIST_CLEAR_STEP);
        }
        while( stmt.getUpdateCount() == LIST_CLEAR_STEP );
    }

    @Override
    protected long findCrmId(CRMRecordValue row, Set<ColumnInfo> recordKeys) throws SQLException {
        // Without list deletions the plain CRM lookup is used, and crmRecordsCount stays at the 0
        // set for the row.
        if( qset.std.del.isEmpty() ) {
            return super.findCrmId(row, recordKeys);
        }
        ResultSet rs = SqlUtil.executeLoggedQuery(
                stmt, sqlFactory.getFastGetCrmListId(partitionId, keyColumns, recordKeys, listId), log);
        try {
            if( rs.next() ) {
                row.setRecordID(rs.getLong(1));
            }
            rs = stmt.executeQuery("select found_rows()");
            if( !rs.next() ) {
                return 0;
            }
            // The count is also kept in crmRecordsCount for the delete decision in
            // getRowImportSql.
            return crmRecordsCount = rs.getLong(1);
        }
        finally {
            rs.close();
        }
    }
}
