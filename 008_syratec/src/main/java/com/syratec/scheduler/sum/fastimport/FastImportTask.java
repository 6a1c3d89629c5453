/*
 * Base for the fast import tasks. The constructor opens a customer database connection and one
 * shared Statement, then splits the mapped columns into key, number and data lists that subclasses
 * use to build SQL. Subclasses run their queries through conn and stmt, and cleanup closes both;
 * nothing here reopens them afterwards.
 */
package com.syratec.scheduler.sum.fastimport;

import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.scheduler.sum.SumImportQuantities.QuantitiesSet;
import com.syratec.scheduler.sum.SumImportUtils.ColumnInfo;
import com.syratec.scheduler.sum.SumSqlFactory;
import com.syratec.scheduler.sum.SumUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public abstract class FastImportTask {

    protected final ArrayList<ColumnInfo> columns;
    protected final ArrayList<ColumnInfo> keyColumns = new ArrayList<ColumnInfo>();
    protected final ArrayList<ColumnInfo> numberColumns = new ArrayList<ColumnInfo>();
    protected final ArrayList<ColumnInfo> dataColumns = new ArrayList<ColumnInfo>();
    protected final long partitionId;
    protected final Connection conn;
    protected final Statement stmt;
    protected final QuantitiesSet qset;
    protected final SumSqlFactory sqlFactory;

    public FastImportTask(
        long partitionId,
        DBInfo dbInfo,
        ArrayList<ColumnInfo> columns,
        QuantitiesSet qset)
        throws SQLException
    {
        this.partitionId = partitionId;
        conn = SumUtils.getCustomerDBConnection(dbInfo);
        stmt = conn.createStatement();
        this.columns = columns;
        this.qset = qset;
        this.sqlFactory = new SumSqlFactory(dbInfo);

        // Columns without a CRM field are dropped, and a key column is also placed in either the
        // number or the data list, so it appears in two lists.
        for( ColumnInfo col : columns ) {
            if( col.crmFieldName != null ) {
                if( col.isCustomKey ) {
                    keyColumns.add(col);
                }
                if( col.isNumberField ) {
                    numberColumns.add(col);
                }
                else {
                    dataColumns.add(col);
                }
            }
        }
    }

    public void cleanup() {
        SqlUtil.close(stmt);
        SqlUtil.close(conn);
    }
}
