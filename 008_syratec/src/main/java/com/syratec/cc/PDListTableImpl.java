/*
 * Keeps a per-list MySQL table that maps CRM master ids (crm_fk) to the time each was added, and
 * reads that list back joined against the CRM data and master tables. The static create and remove
 * methods build and drop the table. Instance methods add ids, count them, page through CRM field
 * values and delete rows whose CRM record is gone. Every instance method opens its own connection
 * through the overridden getConnection and closes it in a finally block. getCRMDataEx and getCount
 * hold the CRM table's read lock while they query.
 */
package com.syratec.cc;

import com.syratec.cc.interfaces.CrmCriteria;
import com.syratec.cc.interfaces.CrmSortCondition;
import com.syratec.cc.interfaces.PDListCRMData;
import com.syratec.cc.interfaces.PDListTable;
import com.syratec.cc.interfaces.QueryAlias;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.inf.DBInfo;
import com.syratec.inf.MetaTableImpl;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.crm.CRMMasterTableImpl;
import com.syratec.inf.crm.CrmCriteriaQueryBuilder;
import com.syratec.inf.crm.DBConnector;
import com.syratec.inf.crm.sql.CrmField;
import com.syratec.inf.crm.sql.SqlQueryParameter;
import com.syratec.inf.crm.sql.SqlQueryParameterFactory;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMStructureExt;
import com.syratec.inf.interfaces.CRMTable;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.InfException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

public class PDListTableImpl extends MetaTableImpl implements PDListTable {
    private static final Logger log = Logger.getLogger(PDListTableImpl.class);
    /**
     * When true, addRecord refuses to write; the reading methods ignore it.
     */
    protected boolean readOnly = false;
    /**
     * Batch size for one cleanup call, and the threshold cleanup uses to choose its return code.
     */
    private static final int LIMIT_FOR_CLEANUP = 1000;
    /**
     * Shared by every instance; when null, connections come from MetaTableImpl instead.
     */
    private static DBConnector DB_CONNECTOR;

    /**
     * Supplies CrmField descriptors to CrmCriteriaQueryBuilder, caching one per field and type so
     * repeated lookups reuse the same SQL alias.
     */
    private class PdListSelectDataFactory implements SqlQueryParameterFactory {
        private Map<String, CrmField> dbFields = new HashMap<>();
        CRMTable crmTable = null;

        public PdListSelectDataFactory(CRMTable crmTable) {
            this.crmTable = crmTable;
        }

        @Override
        public SqlQueryParameter getParameter(QueryAlias valueType) {
            // Only CRM field aliases are supported; any other alias kind throws
            // IllegalArgumentException.
            if (valueType instanceof QueryCrmFieldAlias)
                return getDbQueryField((QueryCrmFieldAlias) valueType);
            throw new IllegalArgumentException("unsupported value type: "
                    + valueType);
        }

        public CrmField getDbQueryField(QueryCrmFieldAlias alias) {
            CRMFieldInfo fieldInfo = crmTable.getFieldInfoById(alias.getFieldId());
            // A field id the CRM table does not know yields null rather than an exception.
            if (fieldInfo == null)
                return null;

            // Cache key is the field id followed by the type, e.g. id 12 with type 3 gives "123".
            String id = alias.getFieldId() + "" + fieldInfo.getType();
            CrmField field = dbFields.get(id);
            if (field == null) {
                // Aliases are numbered by how many fields are already cached, so the first
                // distinct field gets "d0", the next "d1", and so on.
                field = new CrmField(alias, fieldInfo, "d" + dbFields.size(), "d" + dbFields.size(), true);
                dbFields.put(id, field);
            }
            return field;
        }

        public CrmField getDbQueryField(long fieldId) {
            return getDbQueryField(new QueryCrmFieldAlias(fieldId));
        }
    }

    /**
     * Used to create a table mapping crm master id to time added.
     */
    public static void create(String name, String category, Long id, DBInfo dbInfo)
            throws CreateException {
        Connection conn = null;
        try {
            // A connection failure becomes a CreateException before any SQL runs.
            conn = getConnection(dbInfo);
        } catch (Exception e) {
            log.error("*** CREATE EXCEPTION (getConnection) ***", e);
            throw new CreateException("Could not create list (no connection).");
        }
        try {
            Statement stmt = null;
            try {
                stmt = conn.createStatement();
                // forceCreate is true, so there is no existence check; if the table already
                // exists, CREATE TABLE fails and the caller gets a CreateException.
                create(name, category, id, stmt, true);
            } finally {
                if (stmt != null)
                    stmt.close();
            }
        } catch (Exception e) {
            log.error("exception in create", e);
            throw new CreateException("Could not create list.");
        } finally {
            closeConnection(conn);
        }
    }

    /**
     * Runs on the caller's statement and leaves it open; with forceCreate false, an existing table
     * is left as it is.
     */
    public static void create(
            String name, String category, Long id, Statement stmt, boolean forceCreate) throws Exception {
        String tableName = getTableName(name, category, id);
        log.debug("creating " + category + " table " + tableName);

        if (!forceCreate) { // don't attempt to re-create the PD list table if it already exists
            ResultSet rs = stmt.executeQuery("SHOW TABLES LIKE '"
                    + tableName + "'");
            try {
                // Any row from SHOW TABLES means the table exists, so creation is skipped.
                if (rs.next()) {
                    return;
                }
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }
        }


        // The UNIQUE constraint on crm_fk keeps each CRM id at most once per list; time_added
        // holds epoch milliseconds.
        stmt.execute("CREATE TABLE " + tableName + " (" +
                "id INT NOT NULL AUTO_INCREMENT, " +
                "crm_fk BIGINT(20) NOT NULL, " +
                "time_added BIGINT(20)," +
                "PRIMARY KEY (id), " +
                "UNIQUE (crm_fk)" +
                ") " +
                "AUTO_INCREMENT=1");
    }

    public static void remove(String name, String category, Long id, DBInfo dbInfo) throws RemoveException {
        Connection conn = null;
        try {
            // This static path uses getConnection(dbInfo), not the instance override, so
            // DB_CONNECTOR does not apply here.
            conn = getConnection(dbInfo);
            // drop the list table
            Statement stmt = conn.createStatement();
            String tableName = getTableName(name, category, id);
            log.debug("dropping " + category + " table " + tableName);
            stmt.execute("DROP TABLE " + tableName);
            stmt.close();
        } catch (Exception e) {
            log.error("exception in remove", e);
            throw new RemoveException("Could not remove list.");
        } finally {
            closeConnection(conn);
        }
    }

    public PDListTableImpl(Long id, DBInfo dbInfo) {
        // Default list: name "pd_list", no category, writable.
        this("pd_list", null, id, dbInfo, false);
    }

    public PDListTableImpl(String name, String category, Long id, DBInfo dbInfo, boolean readOnly) {
        super(dbInfo);
        // Checked before the table name is derived, so a null name never reaches getTableName.
        if (name == null) {
            throw new NullPointerException("Name cannot be null");
        }
        this.readOnly = readOnly;
        // Every query in this class uses this derived name.
        tableName = getTableName(name, category, id);
    }

    /**
     * Adds a single crm id if it does not already exist in the list.
     */
    @Override
    public boolean addRecord(Long crmId) throws InfException, SQLException {
        if (readOnly) {
            InfException ie = new InfException("Read-only PD list, cannot add number.");
            log.error("read only exception", ie);
            throw ie;
        }

        // Null and negative ids are rejected; zero is accepted.
        if (crmId == null || crmId < 0L) {
            throw new InfException("No numbers to add.");
        }

        Connection conn = null;

        try {
            conn = getConnection();
        } catch (Exception e) {
            log.error("*** ADD NUMBERS EXCEPTION (getConnection) ***", e);
            throw new InfException("Could not add numbers to list (no connection)");
        }

        PreparedStatement selectStmt = conn.prepareStatement("SELECT id FROM " + tableName +
                " WHERE crm_fk = ?");

        // If another caller inserts the same crm_fk between the SELECT and this INSERT, the ON
        // DUPLICATE KEY clause refreshes time_added instead of failing on the UNIQUE key.
        PreparedStatement insertStmt = conn.prepareStatement("INSERT INTO " + tableName +
                " (crm_fk, time_added) VALUES (?, ?) " +
                " ON DUPLICATE KEY UPDATE " +
                " time_added = VALUES(time_added)");
        ResultSet rs = null;

        boolean added = false;
        try {
            selectStmt.setLong(1, crmId);
            rs = selectStmt.executeQuery();

            // Returns true only when the id was absent and has now been inserted; an existing id
            // leaves its time_added unchanged.
            if (!rs.next()) {
                insertStmt.setLong(1, crmId);
                insertStmt.setLong(2, System.currentTimeMillis());
                insertStmt.executeUpdate();
                added = true;
                if (log.isDebugEnabled()) {
                    log.debug("Record with crmId " + crmId + " added to " + tableName);
                }
            } else if (log.isDebugEnabled()) {
                log.debug("Record with crmId " + crmId + " allready exists in " + tableName);
            }
        } finally {
            closeResultSet(rs);
            closeStatement(selectStmt);
            closeStatement(insertStmt);
            closeConnection(conn);
        }

        return added;
    }

    /**
     * Gets the number of crm ids in this list that still exist in the CRM master table.
     */
    @Override
    public int getSize(Long partitionId) throws Exception {
        int count = 0;

        StringBuilder sql = new StringBuilder(256);

        // The partition id selects which CRM master table the list is checked against.
        String crmMasterTabeName = CRMMasterTableImpl.generateTableName("partition", "crm", partitionId);
        sql.append("Select COUNT(*) From ");
        sql.append(tableName);
        // The inner join counts only list rows whose crm_fk still has a master record; if no row
        // comes back, the count stays 0.
        sql.append(" Inner Join ");
        sql.append(crmMasterTabeName);
        sql.append(" As m On m.id = ");
        sql.append(tableName);
        sql.append(".crm_fk");

        if (log.isTraceEnabled()) {
            log.trace("executing sql: " + sql);
        }

        Connection conn = getConnection();
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql.toString());
            if (rs.next()) {
                count = rs.getInt("COUNT(*)");
            }
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
            closeConnection(conn);
        }

        return count;
    }

    /**
     * Finds a sort field's value in a cursor record laid out as [list row id, values in sortedList
     * order]. Counting starts at 1 to skip the id. For list [A, B, C] and field B, idx is 2. For
     * an unknown field, idx becomes 4, which equals a four-entry record's length, so the result is
     * null.
     */
    private String getFieldVal(Long fieldId, List<CRMFieldInfo> sortedList, String[] recordVals) {
        if (recordVals == null) return null;
        int idx = 1;
        for (CRMFieldInfo ci : sortedList) {
            if (ci.getId().equals(fieldId)) break;
            idx++;
        }
        if (idx < recordVals.length)
            return recordVals[idx];
        else
            return null;
    }

    protected PDListCRMData getCRMData(CRMTable crmTable,
                                       List<Long> crmFields,
                                       String[] startFrom,
                                       int length) throws InfException, FieldDoesNotExistException {
        if (log.isDebugEnabled()) {
            log.debug("getCRMData request: startFrom=" + Arrays.toString(startFrom) +
                    "; length=" + length);
        }
        CRMStructureExt<CRMFieldInfo> crmStructure = crmTable.getCRMStructureExt();
        // A cursor must hold the row id plus one value per requested field; any other shape is
        // dropped and reading restarts from the beginning.
        if (startFrom != null && startFrom.length != crmFields.size() + 1) {
            if (log.isDebugEnabled()) log.debug("getCRMData chooses data from beginning");
            startFrom = null;
        }

        boolean straightOrder = true;
        // A negative length requests the page before the cursor, e.g. -10 means the 10 rows
        // preceding it.
        if (length < 0) {
            length = -length;
            straightOrder = false;
        }

        StringBuilder sql = new StringBuilder(256);

        int columnsNum = crmFields.size();
        // Display names of the requested fields, in request order, handed to the result alongside
        // the rows.
        String columnNames[] = new String[columnsNum];

        // Select list with CRM ids
        sql.append("SELECT l.id");


        //Create factory for field values
        PdListSelectDataFactory fieldFactory = new PdListSelectDataFactory(crmTable);
        int idx = 0;
        List<QueryCrmFieldAlias> queryFields = new ArrayList<QueryCrmFieldAlias>(crmFields.size());

        // Select all data for CRM records from our list
        for (Long fieldId : crmFields) {
            CRMFieldInfo fi = crmStructure.getFieldInfo(fieldId);
            if (fi == null) {
                throw new FieldDoesNotExistException("Some CRM field does not exist.");
            }
            queryFields.add(new QueryCrmFieldAlias(fieldId));
            columnNames[idx++] = fi.getName();
            sql.append(", (SELECT d.");
            sql.append(fi.getTableFieldName());
            sql.append(" FROM ");
            sql.append(fi.getTableName());
            sql.append(" AS d WHERE d.crm_fk=l.crm_fk AND d.type=");
            sql.append(fi.getType());
            sql.append(") as ");
            sql.append(fi.getTableFieldName());
            sql.append("\n");
        }

        // From list table
        sql.append(" FROM ");
        sql.append(tableName);
        sql.append(" AS l ");
        // Built without criteria, so the builder receives only the requested fields and the list's
        // crm_fk column to join on.
        CrmCriteriaQueryBuilder qBuilder = new CrmCriteriaQueryBuilder(null, queryFields, fieldFactory, "l.crm_fk");

        // A list row whose crm_fk has no master record makes the subquery NULL, so the comparison
        // filters that row out.
        sql.append(" WHERE (SELECT m.id FROM ");
        sql.append(crmTable.getTableName());
        sql.append(" AS m WHERE m.id=l.crm_fk) > 0 AND ");

        String whereSort = qBuilder.getWhereSortFragment(straightOrder);
        if (whereSort.length() > 0) {
            sql.append(" ( ");
            sql.append(whereSort);
            sql.append(" ) ");
        } else {
            // Without a sort fragment, paging is keyed on l.id: forward takes ids after the
            // cursor, backward takes ids up to and including it.
            sql.append(straightOrder ? " l.id > ? " : " l.id <= ? ");
        }

        if (qBuilder.getWhereCriteriaFragment().length() > 0) {
            sql.append(" AND ( ");
            sql.append(qBuilder.getWhereCriteriaFragment());
            sql.append(" ) ");
        }

        sql.append("ORDER BY ");
        sql.append(qBuilder.getOrderByFragment(straightOrder));
        // l.id comes last so rows with equal sort values still have a fixed order; backward reads
        // run descending from the cursor.
        sql.append(straightOrder ? " l.id " : " l.id DESC ");
        sql.append("LIMIT ?");
        // Placeholders in the builder fragments are filled in here: with no cursor %select_all%
        // becomes 1 and %no_reset% 0, and with a cursor the values swap.
        String query = sql.toString().replaceAll("%select_all%", startFrom == null ? "1" : "0").replaceAll("%no_reset%", startFrom == null ? "0" : "1");
        if (log.isDebugEnabled()) {
            log.debug("Query: " + query);
        }
        PreparedStatement stmt = null;
        ResultSet rs = null;

        Connection conn = getConnection();

        try {
            stmt = conn.prepareStatement(query);
            // With no cursor the bound is 0, so a forward read (l.id > 0) starts at the first row.
            Long crmFk = (startFrom != null) ? new Long(startFrom[0]) : 0;
            int paramIdx = 1;
            if (log.isDebugEnabled()) {
                log.debug("set param " + paramIdx + " to " + crmFk);
                log.debug("set param " + (paramIdx + 1) + " to " + (length + 1));
            }
            // Extra rows show whether more data exists: for length 10, a forward read asks LIMIT
            // 11 and a backward read asks LIMIT 12.
            long limSize = length + (straightOrder ? 1 : 2);
            stmt.setLong(paramIdx++, crmFk.longValue());

            stmt.setLong(paramIdx++, limSize);

            long startTime = System.currentTimeMillis();
            rs = stmt.executeQuery();
            List<String[]> rawCRMData = new ArrayList<String[]>();

            // Column 1 is l.id and the rest are field values in request order. Backward rows are
            // prepended, so the list ends up in ascending order either way.
            while (rs.next()) {
                String[] entry = new String[columnsNum + 1];
                for (int i = 0; i < entry.length; i++)
                    entry[i] = rs.getString(i + 1);
                if (straightOrder)
                    rawCRMData.add(entry);
                else
                    rawCRMData.add(0, entry);
            }
            // A full backward read drops its earliest row and lowers limSize. For length 10: 12
            // rows become 11, limSize becomes 11, and the test below then reports more records.
            if ((!straightOrder) && (rawCRMData.size() == limSize)) {
                limSize--;
                rawCRMData.remove(0);
            }

            // Keeps at most length rows from the front. In a full backward read this drops the
            // last row, the one at the cursor that l.id <= ? included.
            String[][] result = new String[Math.min(length, rawCRMData.size())][];
            for (int id = 0; id < result.length; id++) {
                result[id] = rawCRMData.get(id);
            }

            if (log.isDebugEnabled()) {
                log.debug("The query execution time: "
                        + (System.currentTimeMillis() - startTime) + "ms.");
                if (result.length > 0) {
                    log.debug("first CRM list id=" + result[0][0]
                            + " last CRM list id=" + result[result.length - 1][0]);
                } else {
                    log.debug("No records readed.");
                }
            }
            // More records exist exactly when the read filled its (adjusted) limit.
            return new PDListCRMData((rawCRMData.size() == limSize), columnNames, result);
        } catch (SQLException e) {
            log.error("Error happened while run query: " + query, e);
            // The SQLException is logged with the query, and only its message is carried in the
            // InfException.
            throw new InfException(e.getMessage());
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
            closeConnection(conn);
        }
    }

    public PDListCRMData getCRMDataEx(CRMTable crmTable, List<Long> crmFields, String[] startFrom, int length) throws InfException, FieldDoesNotExistException {
        PDListCRMData crmData = null;
        // The read lock covers both reads below and is released in finally, even when they throw.
        crmTable.readLock();
        try {
            crmData = getCRMData(crmTable, crmFields, startFrom, length);
            // A backward page that came back short is replaced by the first |length| rows read
            // forward from the start, marked as having no more records. For example, -10 returning
            // 4 rows re-reads the first 10.
            if (length < 0 && Math.abs(length) > crmData.getCRMData().length) {
                crmData = getCRMData(crmTable, crmFields, null, -length);
                crmData.hasMoreRecords = false;
            }

            if (log.isDebugEnabled()) {
                log.debug("Result: " + crmData);
            }
        } catch (FieldDoesNotExistException e) {
            if (log.isDebugEnabled()) {
                log.debug("Cannot read CRM data" + e);
            }
            throw e;
        } catch (InfException ie) {
            log.error("Cannot read CRM data", ie);
            // Rewrapped with only the message; FieldDoesNotExistException is rethrown above
            // unchanged.
            throw new InfException(ie.getMessage());
        } finally {
            crmTable.readUnlock();
        }
        return crmData;
    }

    /**
     * Return count of CRM records in list, that match specified CRM criteria and with id more(or less) then 'startFrom' value.
     */
    public long getCount(CRMTable crmTable, CrmCriteria crmCriteria, String[] startFrom, boolean bottomPart)
            throws InfException,
            IllegalArgumentException {
        long result = 0;
        crmTable.readLock();

        try {
            CRMStructureExt<CRMFieldInfo> crmStructure = crmTable.getCRMStructureExt();
            // Unlike getCRMData, a mis-sized cursor here is an error. It is thrown inside the try,
            // so the read lock is still released.
            if (startFrom != null && startFrom.length != crmStructure.getSortedFieldsList().size() + 1) {
                log.error("Start from structure doesn't correspond to expected format.");
                throw new IllegalArgumentException();
            }
            //Create factory for field values
            PdListSelectDataFactory fieldFactory = new PdListSelectDataFactory(crmTable);

            // Sort-based bounds are used only when both a cursor and sort conditions exist;
            // otherwise the bound is on the list row id.
            boolean noSort = startFrom == null;
            if (!noSort) {
                noSort = (crmCriteria == null || crmCriteria.getSortConditions() == null ||
                        crmCriteria.getSortConditions().size() == 0);
            }

            StringBuilder sql = new StringBuilder(256);
            sql.append("SELECT COUNT(*) FROM ");
            sql.append(tableName);
            sql.append(" AS l ");
            // Built with the caller's criteria, whose data-field joins go right after the list
            // table alias.
            CrmCriteriaQueryBuilder qBuilder = new CrmCriteriaQueryBuilder(crmCriteria, fieldFactory, "l.crm_fk");
            sql.append(qBuilder.getJoinsForCrmDataFields());

            sql.append(" WHERE (SELECT m.id FROM ");
            sql.append(crmTable.getTableName());
            sql.append(" AS m WHERE m.id=l.crm_fk) > 0 AND ");

            if (!noSort) {
                // we have proper sort conditions
                sql.append(" ( ");
                sql.append(qBuilder.getWhereSortFragment(bottomPart));
                sql.append(" ) ");
            } else {
                // bottomPart true counts rows after the cursor and false counts rows up to and
                // including it, matching getCRMData's forward and backward bounds.
                sql.append(bottomPart ? " l.id > ? " : " l.id <= ? ");
            }

            if (qBuilder.getWhereCriteriaFragment().length() > 0) {
                sql.append(" AND ( ");
                sql.append(qBuilder.getWhereCriteriaFragment());
                sql.append(" ) ");
            }

            // Same placeholder substitution as getCRMData, keyed only on whether a cursor was
            // given.
            String query = sql.toString().replaceAll("%select_all%", startFrom == null ? "1" : "0").replaceAll("%no_reset%", startFrom == null ? "0" : "1");
            if (log.isDebugEnabled()) {
                log.debug("Query: " + query);
            }
            PreparedStatement stmt = null;
            ResultSet rs = null;

            Connection conn = getConnection();

            try {
                stmt = conn.prepareStatement(query);
                Long crmFk = (startFrom != null) ? new Long(startFrom[0]) : 0;
                int paramIdx = 1;
                if (!noSort) {
                    // Each sort condition binds four parameters to the same cursor value, taken by
                    // field position in the structure's sorted fields list. With two conditions,
                    // parameters 1–8 hold values and 9 holds the l.id bound. This binding assumes
                    // the sort fragment has four placeholders per condition.
                    for (CrmSortCondition sortCondition : crmCriteria.getSortConditions()) {
                        String value = getFieldVal(sortCondition.sortValue.getFieldId(),
                                crmStructure.getSortedFieldsList(),
                                startFrom);

                        if (log.isDebugEnabled()) {
                            log.debug("set params " + paramIdx + ".." + (paramIdx + 4) + " to \"" + value + "\"");
                        }
                        stmt.setString(paramIdx++, value);
                        stmt.setString(paramIdx++, value);
                        stmt.setString(paramIdx++, value);
                        stmt.setString(paramIdx++, value);
                    }
                }
                if (log.isDebugEnabled()) {
                    log.debug("set param " + paramIdx + " to " + crmFk);
                }

                // The trailing cursor placeholder is always bound; with no cursor it is 0.
                stmt.setLong(paramIdx++, crmFk.longValue());

                long startTime = System.currentTimeMillis();
                rs = stmt.executeQuery();

                // COUNT(*) yields one row; if none comes back, the result stays 0.
                if (rs.next()) {
                    result = rs.getLong(1);
                }

                if (log.isDebugEnabled()) {
                    log.debug("The query execution time: "
                            + (System.currentTimeMillis() - startTime) + "ms.");
                    log.debug("Query result=" + result);
                }
            } catch (SQLException e) {
                log.error("Error happened while run query: " + query, e);
                throw new InfException(e.getMessage());
            } finally {
                closeResultSet(rs);
                closeStatement(stmt);
                closeConnection(conn);
            }
        } finally {
            crmTable.readUnlock();
        }
        return result;
    }


    /**
     * Deletes up to 1000 records from this list whose CRM records no longer exist.
     *
     * @returns 0 if nothing was deleted, 1 if table need no more cleanup at the moment, -1 if table can cleanuped more.
     */
    public int cleanup(Long partitionId) throws Exception {
        int rowDeleted = 0;
        StringBuilder sql = new StringBuilder(256);

        // Rows are orphaned when their crm_fk has no match in this partition's master table.
        String crmMasterTabeName = CRMMasterTableImpl.generateTableName("partition", "crm", partitionId);
        sql.append("Delete l From ");
        sql.append(tableName);
        // Orphans are picked in a derived table, lowest list ids first and at most
        // LIMIT_FOR_CLEANUP of them, then deleted through a join on id, because MySQL rejects a
        // DELETE that selects from its own table in a plain subquery.
        sql.append(" As l Inner Join ( Select il.id From ");
        sql.append(tableName);
        sql.append(" As il Left Join ");
        sql.append(crmMasterTabeName);
        sql.append(" As c On c.id = il.crm_fk Where c.id is null ");
        sql.append("Order By il.id Limit ");
        sql.append(LIMIT_FOR_CLEANUP);
        sql.append(" ) as lr on lr.id = l.id");

        if (log.isTraceEnabled()) {
            log.trace("executing sql: " + sql);
        }

        Connection conn = getConnection();
        Statement stmt = null;
        long warns = 1;
        try {
            stmt = conn.createStatement();
            // The previous value returned here is restored in finally, even when the delete
            // throws.
            warns = SqlUtil.setLogWarnings(stmt, 0L);
            rowDeleted = stmt.executeUpdate(sql.toString());
        } finally {
            SqlUtil.setLogWarnings(stmt, warns);
            closeStatement(stmt);
            closeConnection(conn);
        }

        // For example, 0 deleted returns 0, 250 returns 1, and a full batch of 1000 returns -1,
        // telling the caller more orphans may remain.
        if (rowDeleted == 0) {
            return 0;
        } else if (rowDeleted < LIMIT_FOR_CLEANUP) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Tolerates null and logs close failures instead of throwing, so cleanup in finally blocks
     * cannot replace the original exception.
     */
    private static void closeStatement(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                log.error("Exception closing statement", e);
            }
        }
    }

    /**
     * Same null-tolerant, non-throwing close as closeStatement, for result sets.
     */
    private static void closeResultSet(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                log.error("Exception closing statement", e);
            }
        }
    }

    /**
     * Static, so it changes the connection source for every instance; the static create and remove
     * still use dbInfo.
     */
    public static void setDBConnector(DBConnector dbConnector) {
        DB_CONNECTOR = dbConnector;
    }

    /**
     * Any failure to connect becomes a generic InfException; the cause is logged only at debug
     * level.
     */
    @Override
    protected Connection getConnection() throws InfException {
        try {

            Connection conn;
            if (DB_CONNECTOR == null) {
                conn = super.getConnection();
            } else {
                conn = DB_CONNECTOR.getConnection();
            }
            return conn;

        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug("Could not get connection", e);
            }
            throw new InfException("Could not get connection");
        }
    }
}
