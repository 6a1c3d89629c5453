/*
 * Builds SQL text for the upload and fast CRM import paths by filling Velocity templates with
 * parameter values. getUploadDncSql also installs a per-table stored procedure on the customer
 * database. It drops any procedure with the "_" + tableId suffix, creates it again from its
 * definition, and returns the call SQL for that same suffixed name. dropUploadDncProc removes that
 * procedure. The fast CRM methods open no connection: each loads its template on first use, caches
 * it in a static field shared by every instance, and renders it with the given column lists.
 */
package com.syratec.scheduler.sum;

import com.syratec.db.SqlGenerator;
import com.syratec.db.SqlProcFactory;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.scheduler.sum.SumImportUtils.ColumnInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Set;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;

public class SumSqlFactory {
    private final DBInfo dbInfo;

    // Separator between statements in the SQL generated from the velocity template
    private static final String STATEMENT_SEPARATOR = "%%%FIVE9_STATEMENT_END%%%";

    // These strings are template names for templates in java resources. They must be the same as the file names minus
    // the ".vt" at the end.
    public static final String FAST_CRM_SET_ROW_VALUES = "crm_fast_set_row_values";
    public static final String FAST_CRM_ROW_IMPORT = "crm_fast_row_import";
    public static final String FAST_CRM_GET_CRM_ID = "crm_fast_get_crm_id";
    public static final String FAST_CRM_GET_CRM_LIST_ID = "crm_fast_get_crm_list_id";

    // Templates that are saved between calls to them
    private static volatile Template fastCrmGetCrmIdTemplate = null;
    private static volatile Template fastCrmGetCrmListIdTemplate = null;
    private static volatile Template fastCrmRowImportTemplate = null;
    private static volatile Template fastCrmSetRowValuesTemplate = null;

    public SumSqlFactory(DBInfo dbInfo) {
        this.dbInfo = dbInfo;
    }

    /**
     * For example, tableId "42" gives "_42". The same suffix is used to drop, create and call the
     * procedure, so all three refer to one name.
     */
    private String getPartitionedProcSuffix(final String tableId) {
        return "_" + tableId;
    }

    private String getPartitionedProcName(final SqlProcFactory proc, final String tableId) {
        return proc.getName() + getPartitionedProcSuffix(tableId);
    }

    /**
     * "if exists" turns the drop into a no-op when the procedure has not been created yet, so the
     * first upload and repeated uploads for a table both work.
     */
    private void dropPartitionedProc(Statement stmt, final SqlProcFactory proc, final String tableId) throws SQLException {
        stmt.executeUpdate("drop procedure if exists " + getPartitionedProcName(proc, tableId));
    }

    //-------------------------------------------------------------------------------
    public String getUploadDncSql(long partitionId, String tableId, String scriptVersion) throws SQLException {
        Statement stmt = null;
        // This will be our parameter storage
        VelocityContext ctx = new VelocityContext();
        // Put into context all the parameters accessible from the template
        ctx.put("tableId", tableId);
        ctx.put("partitionId", partitionId);
        ctx.put("VER", scriptVersion);
        // The connection is opened before the try block, so the finally block closes it even when
        // createStatement or either update throws.
        Connection conn = SumUtils.getCustomerDBConnection(dbInfo);
        try {
            stmt = conn.createStatement();
            // The old procedure is dropped before the new definition is executed, so re-running
            // for the same tableId replaces the procedure rather than colliding with it.
            dropPartitionedProc(stmt, SqlProcFactory.uploadDnc, tableId);
            stmt.executeUpdate(SqlGenerator.getProcDefinition(SqlProcFactory.uploadDnc, ctx));
        } finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
        return SqlProcFactory.uploadDnc.getCallSql(null, getPartitionedProcSuffix(tableId));
    }

    /**
     * Removes the procedure that getUploadDncSql installed for the same tableId, using the same
     * connection handling.
     */
    public void dropUploadDncProc(String tableId) throws SQLException {
        Statement stmt = null;
        Connection conn = SumUtils.getCustomerDBConnection(dbInfo);
        try {
            stmt = conn.createStatement();
            dropPartitionedProc(stmt, SqlProcFactory.uploadDnc, tableId);
        } finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

    public String[] getFastCrmRowImportSql(final long partitionId, final Long listId, final Long crmId,
        final boolean shouldInsertCRM, final boolean shouldUpdateCRM, final boolean shouldDeleteCRM,
        final boolean shouldInsertList, final boolean shouldDeleteList, final List<ColumnInfo> recordNumbers,
        final List<ColumnInfo> recordData, final List<ColumnInfo> allNumbers,
        final List<ColumnInfo> allData) throws SQLException {

        VelocityContext ctx = new VelocityContext();
        ctx.put("partitionId", partitionId);
        // Null IDs become 0L, so the template always receives a number for crmId and listId.
        ctx.put("crmId", crmId != null ? crmId : 0L);
        ctx.put("listId", listId != null ? listId : 0L);
        ctx.put("shouldInsertCRM", shouldInsertCRM);
        ctx.put("shouldUpdateCRM", shouldUpdateCRM);
        ctx.put("shouldDeleteCRM", shouldDeleteCRM);
        ctx.put("shouldInsertList", shouldInsertList);
        ctx.put("shouldDeleteList", shouldDeleteList);
        ctx.put("recordNumbers", recordNumbers);
        ctx.put("recordData", recordData);
        ctx.put("allNumbers", allNumbers);
        ctx.put("allData", allData);
        ctx.put("statementSeparator", STATEMENT_SEPARATOR);
        if (fastCrmRowImportTemplate == null) {
            fastCrmRowImportTemplate =
                SqlGenerator.getTemplate("/resources/db/templates/sum/" + FAST_CRM_ROW_IMPORT + ".vt");
        }

        // A render of "A<marker>B" yields {"A", "B"}. String.split drops trailing empty strings,
        // so a marker after the last statement adds no empty entry.
        return SqlGenerator.getSql(fastCrmRowImportTemplate, ctx).split(STATEMENT_SEPARATOR);
    }

    /**
     * Renders the per-row value SQL from the record's number and data columns; the template is
     * cached like the others.
     */
    public String getFastCrmSetRowValuesSql(final List<ColumnInfo> recordNumbers, final List<ColumnInfo> recordData)
        throws SQLException {
        VelocityContext ctx = new VelocityContext();
        ctx.put("recordNumbers", recordNumbers);
        ctx.put("recordData", recordData);
        if (fastCrmSetRowValuesTemplate == null) {
            fastCrmSetRowValuesTemplate =
                SqlGenerator.getTemplate("/resources/db/templates/sum/" + FAST_CRM_SET_ROW_VALUES + ".vt");
        }
        return SqlGenerator.getSql(fastCrmSetRowValuesTemplate, ctx);
    }

    /**
     * Builds the lookup for a CRM record from the key columns and the record's key values in the
     * given partition.
     */
    public String getFastCrmGetCrmId(final long partitionId, final List<ColumnInfo> keyColumns,
        final Set<ColumnInfo> recordKeys) throws SQLException {
        VelocityContext ctx = new VelocityContext();
        ctx.put("partitionId", partitionId);
        ctx.put("keyColumns", keyColumns);
        ctx.put("recordKeys", recordKeys);
        if (fastCrmGetCrmIdTemplate == null) {
            fastCrmGetCrmIdTemplate =
                SqlGenerator.getTemplate("/resources/db/templates/sum/" + FAST_CRM_GET_CRM_ID + ".vt");
        }
        return SqlGenerator.getSql(fastCrmGetCrmIdTemplate, ctx);
    }

    /**
     * Like getFastCrmGetCrmId, but also passes listId so the template can scope the lookup to one
     * list.
     */
    public String getFastGetCrmListId(final long partitionId, final List<ColumnInfo> keyColumns,
        final Set<ColumnInfo> recordKeys, long listId) throws SQLException {
        VelocityContext ctx = new VelocityContext();
        ctx.put("partitionId", partitionId);
        ctx.put("keyColumns", keyColumns);
        ctx.put("recordKeys", recordKeys);
        ctx.put("listId", listId);
        if (fastCrmGetCrmListIdTemplate == null) {
            fastCrmGetCrmListIdTemplate =
                SqlGenerator.getTemplate("/resources/db/templates/sum/" + FAST_CRM_GET_CRM_LIST_ID + ".vt");
        }
        return SqlGenerator.getSql(fastCrmGetCrmListIdTemplate, ctx);
    }
}
