/*
 * Reads and writes report folders, reports, per-user canned report lists, and report columns with
 * their restrictions, using plain JDBC against the database chosen by a DBInfo. Public methods
 * build SQL from the field-list and clause constants, then pass it to executeQueryReturnRows or
 * executeUpdate. Those helpers open a connection through DBCon, bind any string parameters and,
 * for queries, turn every result row into an Object[] of Java values. Positional converters such
 * as getReportValue and getReportFolderValue rebuild value objects from those arrays, so each
 * field-list constant must keep its column order in step with its converter's indexes. Most
 * methods take their own connection per statement, so a multi-step operation is not wrapped in one
 * transaction here. When the DBInfo is MAIN, the canned-report table name and the id-generator
 * names differ.
 */
package com.syratec.inf.report;

import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.IdGen;
import com.syratec.inf.report.customization.ReportColumnRestrictionValue;
import com.syratec.inf.report.customization.ReportColumnValue;
import com.syratec.inf.report.interfaces.ReportDefinitionValue;
import com.syratec.inf.report.interfaces.ReportFolderDef;
import com.syratec.inf.report.interfaces.ReportFolderValue;
import com.syratec.inf.report.interfaces.ReportValue;
import com.syratec.inf.report.interfaces.UserCannedReportValue;
import com.syratec.inf.report.server.ReportFolderDefImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.jboss.logging.Logger;

/**
 * Only static members. The private constructor stops instantiation.
 */
public class ReportDBUtil {

    private static final Logger LOG = Logger.getLogger(ReportDBUtil.class);

    /**
     * The column order here is the index order read by getReportFolderValue and bound by
     * createFolder: id 0, name 1, description 2, type 3, user_fk 4, shared_flag 5, folder_release
     * 6.
     */
    private static final String REPORT_FOLDER_FIELDS = " id, name, description, type, user_fk, shared_flag, folder_release ";

    /**
     * The order fixes the indexes in getReportValue: id 0, type 1, name 2, description 3,
     * definition 4, folder_fk 5. Queries that join on report repeat the same order with an r.
     * prefix.
     */
    private static final String REPORT_FIELDS = " id, type, name, description, definition, folder_fk ";

    /**
     * Same as REPORT_FIELDS without definition, so folder_fk moves to index 4, which is where
     * getReportLightValue reads it.
     */
    private static final String REPORT_LIGHT_FIELDS = " id, type, name, description, folder_fk ";

    /**
     * Fifteen columns. Their order has to match both the fifteen placeholders bound in
     * createReportColumn and the row indexes 0 to 14 read in getReportColumnValue.
     */
    private static final String REPORT_COLUMN_FIELDS = " id, ds_name, field_name, data_type, custom_label, sum_aggr, max_aggr" +
            ", min_aggr, avg_aggr, cnt_aggr, dcnt_aggr, grp_aggr, col_aggr, rec_aggr, row_aggr ";

    public static final String COLUMN_TABLENAME = "report_column";

    public static final String COLUMN_RESTRICTION_TABLENAME = "report_column_restriction";

    /**
     * Order read by getReportColumnRestrictionValue: id 0, restriction_id 1, report_column_fk 2,
     * value 3. This differs from the column order in RESTRICTION_SQL, which does not matter
     * because the names are listed explicitly.
     */
    private static final String REPORT_COLUMN_RESTRICTION_FIELDS = " id, restriction_id, report_column_fk, value ";

    private static final String SELECT = "SELECT ";

    private static final String FROM_REPORT = " FROM report ";

    private static final String FROM_REPORT_FOLDER = " FROM report_folder ";

    private static final String FROM_REPORT_COLUMN = " FROM report_column ";

    private static final String FROM_REPORT_COLUMN_RESTRICTION = " FROM report_column_restriction ";

    /**
     * Carries no trailing space, so it relies on the FROM constants beginning with one: DELETE +
     * FROM_REPORT gives "DELETE FROM report ".
     */
    private static final String DELETE = "DELETE";

    private static final String COUNT_ALL = "count(*)";

    /**
     * This is a String.format template, so callers must pass it through String.format with the
     * folder id, not append it.
     */
    private static final String WHERE_FOLDER_FK = "WHERE folder_fk=%s";

    /**
     * Ends in "=" so the id is appended straight after it, for example "where id=42".
     */
    private static final String WHERE_ID_IS = "where id=";

    /**
     * The UNIQUE constraint on (ds_name, field_name) makes a second insert of the same pair fail,
     * and createReportColumn reports that failure as a CreateException.
     */
    static final String REPORT_COLUMN_SQL = "CREATE TABLE `" + COLUMN_TABLENAME + "` ("
            + "`id` BIGINT NOT NULL PRIMARY KEY AUTO_INCREMENT, "
            + "`ds_name` varchar(128), "
            + "`field_name` varchar(128), "
            + "`data_type` INT NOT NULL, "
            + "`custom_label` varchar(128), "
            + "`sum_aggr` varchar(128), "
            + "`max_aggr` varchar(128), "
            + "`min_aggr` varchar(128), "
            + "`avg_aggr` varchar(128), "
            + "`cnt_aggr` varchar(128), "
            + "`dcnt_aggr` varchar(128), "
            + "`grp_aggr` varchar(128), "
            + "`col_aggr` varchar(128), "
            + "`rec_aggr` varchar(128), "
            + "`row_aggr` varchar(128), "
            + "CONSTRAINT `pk_column` UNIQUE (`ds_name`, `field_name`)"
            + ")";

    /**
     * The foreign key to report_column.id is why restriction rows must be deleted before their
     * column row or their table, and why this table is created after report_column.
     */
    static final String RESTRICTION_SQL = "CREATE TABLE `" + COLUMN_RESTRICTION_TABLENAME + "` ("
            + "`id` BIGINT NOT NULL PRIMARY KEY AUTO_INCREMENT, "
            + "`restriction_id` INT NOT NULL, "
            + "`value` varchar(255), "
            + "`report_column_fk` BIGINT NOT NULL, "
            + "CONSTRAINT `report_column_restriction_report_column` FOREIGN KEY (`report_column_fk`) "
            + "REFERENCES `" + COLUMN_TABLENAME + "` (`id`)"
            + ")";

    private ReportDBUtil() {

    }

    /**
     * report_column is created first because the restriction table's foreign key references it.
     * Neither statement checks whether the table already exists.
     */
    public static void createReportColumnTables(DBInfo dbInfo) throws SQLException {
        createTable(dbInfo, REPORT_COLUMN_SQL);
        ReportDBUtil.createTable(dbInfo, RESTRICTION_SQL);
    }

    /**
     * Drops in the reverse order of creation so the foreign key never points at a dropped table.
     * IF EXISTS lets this run when either table is absent.
     */
    public static void removeReportColumnTables(DBInfo dbInfo) throws SQLException {
        removeTable(dbInfo, COLUMN_RESTRICTION_TABLENAME);
        removeTable(dbInfo, COLUMN_TABLENAME);
    }

    /**
     * Executes any DDL or update text with no parameters through the plain-Statement
     * executeUpdate.
     */
    public static void createTable(DBInfo dbInfo, String sql) throws SQLException {
        executeUpdate(dbInfo, sql);
    }

    public static void removeTable(DBInfo dbInfo, String tableName) throws SQLException {
        // The name is put inside backquotes as text, not bound, because identifiers cannot be
        // placeholders.
        String sql = "DROP TABLE IF EXISTS `" + tableName + "`";
        executeUpdate(dbInfo, sql);
    }

    public static long createReportColumn(DBInfo dbInfo, ReportColumnValue column) throws CreateException {
        // Uses the id generator that IdFactory supplies for this database.
        return createReportColumn(IdFactory.getFactoryForDB(dbInfo), dbInfo, column);
    }

    /**
     * A null, zero or negative id counts as new. A positive id is rejected before any database
     * work.
     */
    static long createReportColumn(IdGen idFactory, DBInfo dbInfo, ReportColumnValue column) throws CreateException {
        if (column.getId() != null && column.getId() > 0) {
            throw new CreateException("Cannot create a new ReportColumn with existing id=" + column.getId());
        }
        // The id is drawn from the generator and stored on the value before the insert, so the
        // object keeps it even if the insert then fails.
        Long newId = idFactory.getIdFor(COLUMN_TABLENAME);
        column.setId(newId);
        String preparedQuery = "INSERT into " + COLUMN_TABLENAME + " (" + REPORT_COLUMN_FIELDS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        // Wraps any failure, including the unique (ds_name, field_name) violation, in a
        // CreateException that names the pair, with the original as cause.
        try (Connection conn = DBCon.getCustomerConnection(dbInfo);
             PreparedStatement stmt = DBCon.prepareRepStatement(conn, preparedQuery)) {
            stmt.setLong(1, column.getId());
            stmt.setString(2, column.getDsName());
            stmt.setString(3, column.getFieldName());
            stmt.setInt(4, column.getType());
            stmt.setString(5, column.getLabel());
            stmt.setString(6, column.getSumLabel());
            stmt.setString(7, column.getMaxLabel());
            stmt.setString(8, column.getMinLabel());
            stmt.setString(9, column.getAvgLabel());
            stmt.setString(10, column.getCntLabel());
            stmt.setString(11, column.getDcntLabel());
            stmt.setString(12, column.getGrpLabel());
            stmt.setString(13, column.getColLabel());
            stmt.setString(14, column.getRecLabel());
            stmt.setString(15, column.getRowLabel());
            stmt.executeUpdate();
        } catch (Exception e) {
            CreateException ex = new CreateException("Exception while createReportColumn(): " + column.getDsName() + ", " + column.getFieldName());
            ex.initCause(e);
            throw ex;
        }

        // Restrictions are inserted only after the column row exists, since their foreign key
        // needs it. Each one uses its own connection, so a failure here leaves the column row and
        // any restrictions already written in place.
        for (ReportColumnRestrictionValue r : column.getRestrictions()) {
            r.setColumnId(newId);
            createRestriction(idFactory, dbInfo, r);
        }
        return newId;
    }

    public static void updateReportColumn(DBInfo dbInfo, ReportColumnValue column, ReportColumnValue oldValue) throws SQLException, CreateException {
        // Convenience overload that resolves the database's id generator before delegating.
        updateReportColumn(IdFactory.getFactoryForDB(dbInfo), dbInfo, column, oldValue);
    }

    /**
     * Compares the edited column against oldValue, which should be the stored state, and writes
     * only the differences. The column row is rewritten only when a non-restriction field changed.
     * Restrictions are then matched by primary key: those without a key are inserted, those with a
     * known key are updated when they differ, and old ones absent from the new list are deleted.
     */
    public static void updateReportColumn(IdGen idFactory, DBInfo dbInfo, ReportColumnValue column, ReportColumnValue oldValue) throws SQLException, CreateException {
        // updating only if primary data has been modified
        if (!column.isEqualWORestrictions(oldValue)) {
            updateReportColumnWORestriction(dbInfo, column);
        }
        List<ReportColumnRestrictionValue> oldRestrictions = oldValue.getRestrictions();
        for (ReportColumnRestrictionValue nr : column.getRestrictions()) {
            // A null pk marks a restriction the caller added. It is attached to this column before
            // it is inserted.
            if (nr.getPk() == null) {
                nr.setColumnId(column.getId());
                createRestriction(idFactory, dbInfo, nr);
            } else {
                // Finds the stored counterpart by primary key. A key with no counterpart in
                // oldValue is logged and skipped rather than inserted.
                ReportColumnRestrictionValue oldR = oldRestrictions.stream().filter(candidate -> candidate.getPk().equals(nr.getPk())).findFirst().orElse(null);
                if (oldR == null) {
                    LOG.error("Cannot find restriction for update " + nr);
                    continue;
                }
                if (!oldR.equals(nr)) {
                    // updateRestriction writes only the value field, so a change in restriction_id
                    // alone is not stored.
                    updateRestriction(dbInfo, nr);
                } else {
                    LOG.info("The following report column restriction is not changed " + nr);
                }
            }
        }
        // Second pass: any old restriction whose key no longer appears among the new restrictions
        // is deleted. For example, old keys {7, 8} and new keys {7} delete 8.
        for (ReportColumnRestrictionValue oldRestriction : oldRestrictions) {
            ReportColumnRestrictionValue newR = column.getRestrictions().stream().filter(candidate -> candidate.getPk().equals(oldRestriction.getPk())).findFirst().orElse(null);
            if (newR == null) {
                removeRestriction(dbInfo, oldRestriction.getPk());
            }
        }
    }

    /**
     * Rewrites every non-key column of the report_column row that matches column.getId(). If no
     * row has that id, nothing changes and no error is raised.
     */
    private static void updateReportColumnWORestriction(DBInfo dbInfo, ReportColumnValue column) throws SQLException {
        String preparedQuery = "UPDATE " + COLUMN_TABLENAME +
                " SET ds_name=?, field_name=?, data_type=?, custom_label=?, sum_aggr=? " +
                ", max_aggr=?, min_aggr=?, avg_aggr=?, cnt_aggr=?, dcnt_aggr=?, grp_aggr=?, col_aggr=?, rec_aggr=?, row_aggr=? " +
                "WHERE id=?";
        try (Connection conn = DBCon.getCustomerConnection(dbInfo);
             PreparedStatement stmt = DBCon.prepareRepStatement(conn, preparedQuery)) {
            stmt.setString(1, column.getDsName());
            stmt.setString(2, column.getFieldName());
            stmt.setInt(3, column.getType());
            stmt.setString(4, column.getLabel());
            stmt.setString(5, column.getSumLabel());
            stmt.setString(6, column.getMaxLabel());
            stmt.setString(7, column.getMinLabel());
            stmt.setString(8, column.getAvgLabel());
            stmt.setString(9, column.getCntLabel());
            stmt.setString(10, column.getDcntLabel());
            stmt.setString(11, column.getGrpLabel());
            stmt.setString(12, column.getColLabel());
            stmt.setString(13, column.getRecLabel());
            stmt.setString(14, column.getRowLabel());
            // The id is bound last because it fills the WHERE placeholder that follows the
            // fourteen SET placeholders.
            stmt.setLong(15, column.getId());
            stmt.executeUpdate();
        } catch (Exception e) {
            SQLException ex = new SQLException("Exception while updateReportColumn(): " + column.getId());
            ex.initCause(e);
            throw ex;
        }
    }

    /**
     * Restriction rows go first because the foreign key would reject deleting a column that still
     * has restrictions.
     */
    public static void removeReportColumnById(DBInfo dbInfo, long columnId) throws SQLException {
        // removing of restriction rows if there are any
        executeUpdate(dbInfo, DELETE + FROM_REPORT_COLUMN_RESTRICTION + "where report_column_fk=" + columnId);
        executeUpdate(dbInfo, DELETE + FROM_REPORT_COLUMN + WHERE_ID_IS + columnId);
    }

    /**
     * Reads a row in REPORT_COLUMN_FIELDS order. Each call runs another query to load the column's
     * restrictions, so loading n columns issues n + 1 queries.
     */
    private static ReportColumnValue getReportColumnValue(DBInfo dbInfo, Object[] row) {
        Long id = (Long) row[0];
        String dsName = (String) row[1];
        String fieldName = (String) row[2];
        // data_type is declared NOT NULL, and executeQueryReturnRows returns INT columns as
        // Integer, so the unboxing cast holds.
        int type = (int) row[3];
        String label = (String) row[4];
        String sumAggr = (String) row[5];
        String maxAggr = (String) row[6];
        String minAggr = (String) row[7];
        String avgAggr = (String) row[8];
        String cntAggr = (String) row[9];
        String dcntAggr = (String) row[10];
        String grpAggr = (String) row[11];
        String colAggr = (String) row[12];
        String recAggr = (String) row[13];
        String rowAggr = (String) row[14];
        return new ReportColumnValue(id, dsName, fieldName, type, getRestrictions(dbInfo, id), label, sumAggr, maxAggr, minAggr, avgAggr, cntAggr, dcntAggr, grpAggr, colAggr, recAggr, rowAggr);
    }

    /**
     * Row order follows REPORT_COLUMN_RESTRICTION_FIELDS, not the table's creation order.
     */
    static ReportColumnRestrictionValue getReportColumnRestrictionValue(Object[] row) {
        Long pk = (Long) row[0];
        int restrictionId = (int) row[1];
        Long columnId = (Long) row[2];
        String value = (String) row[3];
        return new ReportColumnRestrictionValue(pk, restrictionId, columnId, value);
    }

    /**
     * Returns every report column with its restrictions loaded, in whatever order the database
     * returns them.
     */
    public static List<ReportColumnValue> getAllReportColumns(DBInfo dbInfo) throws FinderException {
        String sql = SELECT + REPORT_COLUMN_FIELDS + FROM_REPORT_COLUMN;
        return findReportColumns(dbInfo, sql);
    }

    /**
     * Converts each row with getReportColumnValue. An empty result gives an empty list.
     */
    private static List<ReportColumnValue> findReportColumns(DBInfo dbInfo, String sql) throws FinderException {
        List<ReportColumnValue> result = new ArrayList<>();
        Object[] rows = executeQueryReturnRows(dbInfo, sql);
        for (Object obj : rows) {
            Object[] row = (Object[]) obj;
            result.add(getReportColumnValue(dbInfo, row));
        }
        return result;
    }

    /**
     * A failed read is logged and yields the restrictions gathered so far, usually an empty list,
     * instead of an exception. A missing restriction list is therefore not visible to callers.
     */
    private static List<ReportColumnRestrictionValue> getRestrictions(DBInfo dbInfo, Long columnId) {
        List<ReportColumnRestrictionValue> result = new ArrayList<>();
        String sql = SELECT + REPORT_COLUMN_RESTRICTION_FIELDS + FROM_REPORT_COLUMN_RESTRICTION + String.format("WHERE report_column_fk=%s", columnId);
        try {
            Object[] rows = executeQueryReturnRows(dbInfo, sql);
            for (Object obj : rows) {
                Object[] row = (Object[]) obj;
                result.add(getReportColumnRestrictionValue(row));
            }
        } catch (FinderException e) {
            LOG.error("Error while load from " + COLUMN_RESTRICTION_TABLENAME + " for ReportColumn with id=" + columnId, e);
        }
        return result;
    }

    /**
     * Inserts only restrictions that have no key yet. One that already has a key is logged and not
     * written.
     */
    private static void createRestriction(IdGen idFactory, DBInfo dbInfo, ReportColumnRestrictionValue restriction) throws CreateException {
        if (restriction.getPk() == null) {
            Long newId = idFactory.getIdFor(COLUMN_RESTRICTION_TABLENAME);
            createRestriction(dbInfo, restriction, newId);
        } else {
            LOG.error("Restriction has already id value " + restriction.getPk());
        }
    }

    /**
     * Sets the key on the value first, so the object carries newId even when the insert fails.
     */
    private static void createRestriction(DBInfo dbInfo, ReportColumnRestrictionValue restriction, Long newId) throws CreateException {
        restriction.setPk(newId);
        String preparedQuery = "INSERT into " + COLUMN_RESTRICTION_TABLENAME + " (" + REPORT_COLUMN_RESTRICTION_FIELDS + ") VALUES (?,?,?,?)";
        LOG.info("Creating a new report column restriction " + restriction);
        try (Connection conn = DBCon.getCustomerConnection(dbInfo);
             PreparedStatement stmt = DBCon.prepareRepStatement(conn, "INSERT into " + COLUMN_RESTRICTION_TABLENAME + " (" + REPORT_COLUMN_RESTRICTION_FIELDS + ") VALUES (?,?,?,?)")) {
            stmt.setLong(1, restriction.getPk());
            stmt.setInt(2, restriction.getRestrictionId());
            stmt.setLong(3, restriction.getColumnId());
            stmt.setString(4, restriction.getValue());
            stmt.executeUpdate();
        } catch (Exception e) {
            CreateException ex = new CreateException("Exception while createRestriction(): " + restriction.getRestrictionId() + ", " + restriction.getColumnId());
            ex.initCause(e);
            throw ex;
        }
    }

    /**
     * Only the value column changes. The row is found by primary key.
     */
    private static void updateRestriction(DBInfo dbInfo, ReportColumnRestrictionValue restriction) throws SQLException {
        LOG.info("Updating report column restriction " + restriction.toString());
        try (Connection conn = DBCon.getCustomerConnection(dbInfo);
             PreparedStatement stmt = DBCon.prepareRepStatement(conn, "UPDATE " + COLUMN_RESTRICTION_TABLENAME + " SET value=? WHERE id=?")) {
            stmt.setString(1, restriction.getValue());
            stmt.setLong(2, restriction.getPk());
            stmt.executeUpdate();
        } catch (Exception e) {
            SQLException ex = new SQLException("Exception while update ReportColumnRestriction with id=" + restriction.getPk());
            ex.initCause(e);
            throw ex;
        }
    }

    /**
     * Deletes one restriction row by primary key. A missing id deletes nothing and raises no
     * error.
     */
    private static void removeRestriction(DBInfo dbInfo, Long id) throws SQLException {
        LOG.info("Removing report column restriction with id=" + id);
        executeUpdate(dbInfo, DELETE + FROM_REPORT_COLUMN_RESTRICTION + WHERE_ID_IS + id);
    }

    /**
     * Row order is id, rank, report_fk, user_fk, which is the column order of the canned-report
     * selects below.
     */
    static UserCannedReportValue getUserCannedReportValue(Object[] row) {
        Long id = (Long) row[0];
        int rank = (int) row[1];
        Long reportId = (Long) row[2];
        Long userId = (Long) row[3];
        return new UserCannedReportValue(id, rank, reportId, userId);
    }

    /**
     * The type column arrives as Integer from executeQueryReturnRows. The cast unboxes it and
     * autoboxes it again into Integer.
     */
    static ReportValue getReportValue(Object[] row) {
        Long id = (Long) row[0];
        Integer type = (int) row[1];
        String name = (String) row[2];
        String description = (String) row[3];
        String definition = (String) row[4];
        Long folderId = (Long) row[5];
        return new ReportValue(id, type, name, description, definition, folderId);
    }

    /**
     * Same as getReportValue but for REPORT_LIGHT_FIELDS rows. The definition is left null.
     */
    static ReportValue getReportLightValue(Object[] row) {
        Long id = (Long) row[0];
        Integer type = (int) row[1];
        String name = (String) row[2];
        String description = (String) row[3];
        Long folderId = (Long) row[4];
        return new ReportValue(id, type, name, description, null, folderId);
    }

    /**
     * A null user_fk stays null because BIGINT columns keep nulls in executeQueryReturnRows. Null
     * INT columns such as shared_flag would already be 0 there.
     */
    static ReportFolderValue getReportFolderValue(Object[] row) {
        Long id = (Long) row[0];
        String name = (String) row[1];
        String description = (String) row[2];
        int type = (int) row[3];
        Long userId = (Long) row[4];
        int sharedFlag = (int) row[5];
        int release = (int) row[6];
        return new ReportFolderValue(id, name, description, type, userId, sharedFlag, release);
    }

    /**
     * With keepId false a new id is generated and written into the definition. With keepId true
     * the report's own id is used. The folder id is always imposed on the definition, and the
     * returned value is rebuilt from it, so the stored definition text carries the same id and
     * folder as the row.
     */
    public static ReportValue createReport(DBInfo dbInfo, ReportValue report, Long folderId, boolean keepId) throws CreateException {
        IdGen idFactory = IdFactory.getFactoryForDB(dbInfo);
        Long reportId = report.getId();
        ReportDefinitionValue rdv = ReportUtil.getReportDefinitionValue(report);
        if (!keepId) {
            // The id-generator name depends on the database: "Report" for MAIN, "report"
            // otherwise.
            reportId = idFactory.getIdFor(dbInfo.equals(DBInfo.MAIN) ? "Report" : "report");
            rdv.getDef().setId(reportId);
        }
        rdv.getDef().setFolderId(folderId);
        ReportValue newReport = ReportUtil.getReportValue(rdv);
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = DBCon.getCustomerConnection(dbInfo);
            stmt = conn.prepareStatement("INSERT into report (id, name, description, type, definition, folder_fk) VALUES (?,?,?,?,?,?)");
            stmt.setLong(1, reportId);
            stmt.setString(2, newReport.getName());
            stmt.setString(3, newReport.getDescription());
            stmt.setInt(4, newReport.getType());
            stmt.setString(5, newReport.getDefinition());
            // setLong unboxes folderId, so a null folder id fails here and comes back as a
            // CreateException.
            stmt.setLong(6, folderId);
            stmt.executeUpdate();
        } catch (Exception e) {
            LOG.error("Error while creating report", e);
            CreateException ex = new CreateException("Exception while create report with name=" + newReport.getName());
            ex.initCause(e);
            throw ex;
        } finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
        return newReport;
    }

    /**
     * Always generates a fresh id. The report's own id is ignored.
     */
    public static ReportValue createReport(DBInfo dbInfo, ReportValue report, Long folderId) throws CreateException {
        return createReport(dbInfo, report, folderId, false);
    }

    /**
     * Forces the given reportId and folderId into the definition before rebuilding the value, so
     * the row and its stored definition agree. If no row has reportId, nothing is written, and the
     * rebuilt value is still returned.
     */
    public static ReportValue updateReport(DBInfo dbInfo, Long reportId, Long folderId, ReportValue report) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ReportDefinitionValue rdv = ReportUtil.getReportDefinitionValue(report);
        rdv.getDef().setFolderId(folderId);
        rdv.getDef().setId(reportId);
        ReportValue newReport = ReportUtil.getReportValue(rdv);
        try {
            conn = DBCon.getCustomerConnection(dbInfo);
            stmt = conn.prepareStatement("UPDATE report SET name=?, description=?, type=?, definition=?, folder_fk=? WHERE id=?");
            stmt.setString(1, newReport.getName());
            stmt.setString(2, newReport.getDescription());
            stmt.setInt(3, newReport.getType());
            stmt.setString(4, newReport.getDefinition());
            stmt.setLong(5, folderId);
            stmt.setLong(6, reportId);
            stmt.executeUpdate();
        } catch (Exception e) {
            SQLException ex = new SQLException("Exception while update report with id=" + reportId);
            ex.initCause(e);
            throw ex;
        } finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
        return newReport;
    }

    /**
     * Canned-report links are removed before the report row so none is left pointing at a deleted
     * report.
     */
    public static void removeReport(DBInfo dbInfo, Long id) throws SQLException {
        removeCannedReportsByReportId(dbInfo, id);
        executeUpdate(dbInfo, DELETE + FROM_REPORT + WHERE_ID_IS + id);
    }

    /**
     * Order matters: the canned-report delete finds the report through a name subquery, which
     * would match nothing once the report row is gone. The name is bound as a parameter, and the
     * folder id is formatted into the text.
     */
    public static void removeReport(DBInfo dbInfo, String name, Long folderId) throws SQLException {
        removeCannedReportsByReportName(dbInfo, name, folderId);
        executeUpdate(dbInfo, String.format(DELETE + FROM_REPORT + "where name=? and folder_fk=%s", folderId), name);
    }

    /**
     * Deletes type 0 folders with folder_release 5 or above. Reports go first because their rows
     * are selected through a subquery on those folders. Canned-report rows are not touched.
     */
    public static void removeStandardReports(DBInfo dbInfo) throws SQLException {
        executeUpdate(dbInfo, DELETE + " FROM report WHERE folder_fk in (select id FROM report_folder where type=0 and folder_release>=5)");
        executeUpdate(dbInfo, DELETE + " FROM report_folder WHERE type=0 and folder_release>=5");
    }

    /**
     * Mirror of removeStandardReports for type 0 folders with folder_release below 5.
     */
    public static void removeRelease7Reports(DBInfo dbInfo) throws SQLException {
        executeUpdate(dbInfo, DELETE + " FROM report WHERE folder_fk in (select id FROM report_folder where type=0 and folder_release<5)");
        executeUpdate(dbInfo, DELETE + " FROM report_folder WHERE type=0 and folder_release<5");
    }

    /**
     * Owns the connection: it opens the connection, delegates, and always closes it. A
     * CreateException from the delegate passes through unchanged, and any other failure is wrapped
     * in one.
     */
    public static ReportFolderValue createFolder(DBInfo dbInfo, ReportFolderValue folder) throws CreateException {
        Connection conn = null;
        try {
            conn = DBCon.getCustomerConnection(dbInfo);
            return createFolder(dbInfo, conn, folder);
        } catch (CreateException e) {
            throw e;
        } catch (Exception e) {
            CreateException ex = new CreateException("Exception while create folder with name=" + folder.getName());
            ex.initCause(e);
            throw ex;
        } finally {
            SqlUtil.close(conn);
        }
    }

    /**
     * The caller owns conn, which is not closed here, so several inserts can share one connection.
     * An id of 0 asks for a generated id. Any other id is inserted as given. The chosen id is
     * written back onto folder, which is the object returned.
     */
    public static ReportFolderValue createFolder(DBInfo dbInfo, Connection conn, ReportFolderValue folder) throws CreateException {
        IdGen idFactory = IdFactory.getFactoryForDB(dbInfo);
        long folderId = folder.getId();
        if (folderId == 0) {
            // The id-generator name depends on the database: "ReportFolder" for MAIN,
            // "report_folder" otherwise.
            folderId = idFactory.getIdFor(dbInfo.equals(DBInfo.MAIN) ? "ReportFolder" : "report_folder");
        }
        folder.setId(folderId);
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("INSERT into report_folder (" + REPORT_FOLDER_FIELDS + ") VALUES (?,?,?,?,?,?,?)");
            stmt.setLong(1, folderId);
            stmt.setString(2, folder.getName());
            stmt.setString(3, folder.getDescription());
            stmt.setInt(4, folder.getType());
            // A missing owner is stored as SQL NULL, because setLong cannot take a null Long.
            if (folder.getUserId() == null) {
                stmt.setNull(5, Types.BIGINT);
            } else {
                stmt.setLong(5, folder.getUserId());
            }
            stmt.setInt(6, folder.getSharedFlag());
            stmt.setInt(7, folder.getRelease());
            stmt.executeUpdate();
            // For MAIN only, a second statement on the same connection sets provider_fk from
            // EJBUtils.getThisProviderId(). A failure there still surfaces as a CreateException,
            // but the folder row is already inserted.
            if (dbInfo.equals(DBInfo.MAIN)) {
                updateProviderId(conn, folderId);
            }
        } catch (Exception e) {
            CreateException ex = new CreateException("Exception while create folder with name=" + folder.getName());
            ex.initCause(e);
            throw ex;
        } finally {
            SqlUtil.close(stmt);
        }
        return folder;
    }

    private static void updateProviderId(Connection conn, long folderId) throws SQLException {
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("UPDATE report_folder SET provider_fk=? WHERE id=?");
            stmt.setLong(1, EJBUtils.getThisProviderId());
            stmt.setLong(2, folderId);
            stmt.executeUpdate();
        } catch (Exception e) {
            SQLException ex = new SQLException("Exception while update providerFk for folder with id=" + folderId);
            ex.initCause(e);
            throw ex;
        } finally {
            SqlUtil.close(stmt);
        }
    }

    /**
     * Overwrites all editable folder columns of the row that matches folderId. The folder passed
     * in is returned as is, so its own id is not replaced by folderId.
     */
    public static ReportFolderValue updateFolder(DBInfo dbInfo, Long folderId, ReportFolderValue folder) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = DBCon.getCustomerConnection(dbInfo);
            stmt = conn.prepareStatement("UPDATE report_folder SET name=?, description=?, type=?, user_fk=?, shared_flag=?, folder_release=? WHERE id=?");
            stmt.setString(1, folder.getName());
            stmt.setString(2, folder.getDescription());
            stmt.setInt(3, folder.getType());
            if (folder.getUserId() == null) {
                stmt.setNull(4, Types.BIGINT);
            } else {
                stmt.setLong(4, folder.getUserId());
            }
            stmt.setInt(5, folder.getSharedFlag());
            stmt.setInt(6, folder.getRelease());
            stmt.setLong(7, folderId);
            stmt.executeUpdate();
        } catch (Exception e) {
            SQLException ex = new SQLException("Exception while update folder with name=" + folder.getName());
            ex.initCause(e);
            throw ex;
        } finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
        return folder;
    }

    /**
     * Deletes only the folder row. Reports that reference it are left in place.
     */
    public static void removeFolder(DBInfo dbInfo, Long folderId) throws SQLException {
        executeUpdate(dbInfo, DELETE + FROM_REPORT_FOLDER + WHERE_ID_IS + folderId);
    }

    /**
     * Reports are deleted before the folder so no report keeps a folder_fk to a removed folder.
     * Canned-report rows for those reports are not deleted here.
     */
    public static void removeFolderAndReports(DBInfo dbInfo, Long folderId) throws SQLException {
        executeUpdate(dbInfo, DELETE + FROM_REPORT + "where folder_fk=" + folderId);
        executeUpdate(dbInfo, DELETE + FROM_REPORT_FOLDER + WHERE_ID_IS + folderId);
    }

    /**
     * Three deletes, each keyed on type 0 folders with this name: canned-report links, then
     * reports, then folders. Each later step would remove the rows that the earlier subqueries
     * rely on, so the order cannot change. The name is bound as a parameter in all three.
     */
    public static void removeFolderAndReportsByFolderName(DBInfo dbInfo, String folderName) throws SQLException {
        executeUpdate(dbInfo, "delete from " + getCannedReportTableName(dbInfo) + " where report_fk in (select id from report where folder_fk in (select id from report_folder where name=? and type=0))", folderName);
        executeUpdate(dbInfo, "delete from report where folder_fk in (select id from report_folder where name=? and type=0)", folderName);
        executeUpdate(dbInfo, "delete from report_folder where name=? and type=0", folderName);
    }

    public static void createIdRecord(DBInfo dbInfo, String name, Long id) throws SQLException {
        // The name is bound as a parameter and the id is formatted into the SQL text.
        executeUpdate(dbInfo, String.format("INSERT into id (name, id) VALUES (?, %s)", id), name);
    }

    /**
     * Returns the single matching report. With no match, executeQuery throws
     * ObjectNotFoundException, which is a FinderException.
     */
    public static ReportValue findReportById(DBInfo dbInfo, Long reportId) throws FinderException {
        String sql = SELECT + REPORT_FIELDS + FROM_REPORT + WHERE_ID_IS + reportId;
        return getReportValue(executeQuery(dbInfo, sql));
    }

    /**
     * Lists type 0 folders. Without showHidden, only rows with shared_flag=1 are kept.
     */
    public static List<ReportFolderDef> getStandardFolders(DBInfo dbInfo, boolean showHidden) throws FinderException {
        String sql = SELECT + REPORT_FOLDER_FIELDS + FROM_REPORT_FOLDER + "WHERE type=0";
        if (!showHidden) {
            sql += " and shared_flag=1";
        }

        List<ReportFolderDef> result = new ArrayList<>();
        Object[] rows = executeQueryReturnRows(dbInfo, sql);
        for (Object obj : rows) {
            Object[] row = (Object[]) obj;
            result.add(new ReportFolderDefImpl(getReportFolderValue(row)));
        }
        return result;
    }

    /**
     * The name is bound as a parameter. A missing match throws ObjectNotFoundException.
     */
    public static ReportValue findReportByNameAndFolderId(DBInfo dbInfo, String name, Long folderId) throws FinderException {
        String sql = String.format(SELECT + REPORT_FIELDS + FROM_REPORT + "WHERE name=? and folder_fk=%s", folderId);
        return getReportValue(executeQuery(dbInfo, sql, name));
    }

    public static ReportValue findReportByIdAndFolderId(DBInfo dbInfo, Long id, Long folderId) throws FinderException {
        String sql = String.format(SELECT + REPORT_FIELDS + FROM_REPORT + "WHERE id=%s AND folder_fk=%s", id, folderId);
        return getReportValue(executeQuery(dbInfo, sql));
    }

    /**
     * Matches only type 0 folders. An id that belongs to a folder of another type is reported as
     * not found.
     */
    public static ReportFolderValue findFolder(DBInfo dbInfo, Long id) throws FinderException {
        String sql = String.format(SELECT + REPORT_FOLDER_FIELDS + FROM_REPORT_FOLDER + "WHERE id=%s AND type=0", id);
        return getReportFolderValue(executeQuery(dbInfo, sql));
    }

    /**
     * Matches a type 1 folder that is either shared or owned by userId.
     */
    public static ReportFolderValue findFolder(DBInfo dbInfo, Long id, Long userId) throws FinderException {
        String sql = String.format(SELECT + REPORT_FOLDER_FIELDS + FROM_REPORT_FOLDER + "WHERE id=%s AND (shared_flag=1 OR user_fk=%s) and type=1", id, userId);
        return getReportFolderValue(executeQuery(dbInfo, sql));
    }

    /**
     * Counts type 0 folders with this name whose release is at or above the given one. A byte 5
     * formats as "folder_release>=5". COUNT(*) always yields one row, so the first-row lookup
     * cannot throw not-found.
     */
    public static Long numberOfStandardFolders(DBInfo dbInfo, String name, byte release) throws FinderException {
        String sql = String.format(SELECT + COUNT_ALL + FROM_REPORT_FOLDER + "WHERE name=? and type=0 and folder_release>=%s", release);
        return (Long) executeQuery(dbInfo, sql, name)[0];
    }

    /**
     * Same count as the DBInfo overload, run on a connection the caller supplies and does not have
     * closed here.
     */
    public static Long numberOfStandardFolders(Connection conn, String name, byte release) throws FinderException {
        String sql = String.format(SELECT + COUNT_ALL + FROM_REPORT_FOLDER + "WHERE name=? and type=0 and folder_release>=%s", release);
        return (Long) executeQuery(conn, sql, name)[0];
    }

    /**
     * Type 1 folders that are either shared or owned by the user.
     */
    public static List<ReportFolderDef> getFolderForUser(DBInfo dbInfo, Long userId) throws FinderException {
        String sql = SELECT + REPORT_FOLDER_FIELDS + FROM_REPORT_FOLDER + "WHERE type=1 AND (shared_flag=1 OR user_fk=" + userId + ")";
        return getFolders(dbInfo, sql);
    }

    /**
     * Only the user's own unshared type 1 folders.
     */
    public static List<ReportFolderDef> getPersonalFoldersForUser(DBInfo dbInfo, Long userId) throws FinderException {
        String sql = SELECT + REPORT_FOLDER_FIELDS + FROM_REPORT_FOLDER + "WHERE type=1 AND shared_flag=0 AND user_fk=" + userId;
        return getFolders(dbInfo, sql);
    }

    /**
     * Wraps each folder row in a ReportFolderDefImpl, keeping the database's row order.
     */
    private static List<ReportFolderDef> getFolders(DBInfo dbInfo, String sql) throws FinderException {
        List<ReportFolderDef> result = new ArrayList<>();
        Object[] rows = executeQueryReturnRows(dbInfo, sql);
        for (Object obj : rows) {
            Object[] row = (Object[]) obj;
            result.add(new ReportFolderDefImpl(getReportFolderValue(row)));
        }
        return result;
    }

    /**
     * With includeShared, the count covers shared type 1 folders of this name and ignores userId.
     * Otherwise it covers only the user's unshared ones. Both filter on folder_release at or above
     * release.
     */
    private static String getNumberOfCustomFoldersSQL(Long userId, boolean includeShared, byte release) {
        if (includeShared) {
            return String.format(SELECT + COUNT_ALL + FROM_REPORT_FOLDER + "WHERE name=? and shared_flag=1 and type=1 and folder_release>=%s", release);
        }
        return String.format(SELECT + COUNT_ALL + FROM_REPORT_FOLDER + "WHERE name=? and shared_flag=0 and user_fk=%s and type=1 and folder_release>=%s", userId, release);
    }

    public static Long numberOfCustomFolders(DBInfo dbInfo, String name, Long userId, boolean includeShared, byte release) throws FinderException {
        return (Long) executeQuery(dbInfo, getNumberOfCustomFoldersSQL(userId, includeShared, release), name)[0];
    }

    public static Long numberOfCustomFolders(Connection conn, String name, Long userId, boolean includeShared, byte release) throws FinderException {
        return (Long) executeQuery(conn, getNumberOfCustomFoldersSQL(userId, includeShared, release), name)[0];
    }

    /**
     * Unlike findFolder, this applies no type filter.
     */
    public static ReportFolderValue getFolderById(DBInfo dbInfo, Long folderId) throws FinderException {
        String sql = String.format(SELECT + REPORT_FOLDER_FIELDS + FROM_REPORT_FOLDER + "WHERE id=%s", folderId);
        return getReportFolderValue(executeQuery(dbInfo, sql));
    }

    /**
     * Counts reports whose type column is 1, across all folders.
     */
    public static Long getCustomReportsCount(DBInfo dbInfo) throws FinderException {
        String sql = SELECT + COUNT_ALL + FROM_REPORT + "WHERE type=1";
        return (Long) executeQuery(dbInfo, sql)[0];
    }

    /**
     * Matches only type 0 folders with folder_release 5 or above. If several share the name, the
     * first row returned wins.
     */
    public static ReportFolderValue getStandardFolderByName(DBInfo dbInfo, String name) throws FinderException {
        String sql = SELECT + REPORT_FOLDER_FIELDS + FROM_REPORT_FOLDER + "WHERE name=? AND type=0 AND folder_release>=5";
        return getReportFolderValue(executeQuery(dbInfo, sql, name));
    }

    /**
     * Loads full reports, including definitions, for one folder.
     */
    public static List<ReportValue> getReportValues(DBInfo dbInfo, Long folderId) throws FinderException {
        String sql = String.format(SELECT + REPORT_FIELDS + FROM_REPORT + WHERE_FOLDER_FK, folderId);
        List<ReportValue> result = new ArrayList<>();
        Object[] rows = executeQueryReturnRows(dbInfo, sql);
        for (Object obj : rows) {
            Object[] row = (Object[]) obj;
            result.add(getReportValue(row));
        }
        return result;
    }

    /**
     * Same selection as getReportValues but without the definition column, so each value's
     * definition is null.
     */
    public static List<ReportValue> getReportLightValues(DBInfo dbInfo, Long folderId) throws FinderException {
        String sql = String.format(SELECT + REPORT_LIGHT_FIELDS + FROM_REPORT + WHERE_FOLDER_FK, folderId);
        List<ReportValue> result = new ArrayList<>();
        Object[] rows = executeQueryReturnRows(dbInfo, sql);
        for (Object obj : rows) {
            Object[] row = (Object[]) obj;
            result.add(getReportLightValue(row));
        }
        return result;
    }

    public static int getFolderSize(DBInfo dbInfo, Long folderId) throws FinderException {
        String sql = SELECT + COUNT_ALL + FROM_REPORT + String.format(WHERE_FOLDER_FK, folderId);
        // The Long count is narrowed to int.
        return ((Long) executeQuery(dbInfo, sql)[0]).intValue();
    }

    /**
     * Matches a type 2 folder belonging to this provider that is shared or owned by userId.
     */
    public static ReportFolderValue findSystemNoticesFolder(DBInfo dbInfo, Long id, Long userId, Long providerId) throws FinderException {
        String sql = String.format(SELECT + REPORT_FOLDER_FIELDS + FROM_REPORT_FOLDER + "WHERE id=%s AND (shared_flag=1 OR user_fk=%s) AND provider_fk=%s and type=2", id, userId, providerId);
        return getReportFolderValue(executeQuery(dbInfo, sql));
    }

    /**
     * Same pattern as getNumberOfCustomFoldersSQL but for type 2 folders scoped to a provider.
     * With includeShared, userId is ignored.
     */
    private static String getNumberOfSystemNoticesFoldersSQL(Long userId, boolean includeShared, Long providerId) {
        if (includeShared) {
            return String.format(SELECT + COUNT_ALL + FROM_REPORT_FOLDER + "WHERE name=? AND shared_flag=1 and provider_fk=%s and type=2", providerId);
        }
        return String.format(SELECT + COUNT_ALL + FROM_REPORT_FOLDER + "WHERE name=? AND shared_flag=0 and user_fk=%s and provider_fk=%s and type=2", userId, providerId);
    }

    public static Long numberOfSystemNoticesFolders(DBInfo dbInfo, String name, Long userId, boolean includeShared, Long providerId) throws FinderException {
        return (Long) executeQuery(dbInfo, getNumberOfSystemNoticesFoldersSQL(userId, includeShared, providerId), name)[0];
    }

    public static Long numberOfSystemNoticesFolders(Connection conn, String name, Long userId, boolean includeShared, Long providerId) throws FinderException {
        return (Long) executeQuery(conn, getNumberOfSystemNoticesFoldersSQL(userId, includeShared, providerId), name)[0];
    }

    /**
     * Lists type 2 folders for the provider that are shared or owned by userId.
     */
    public static List<ReportFolderDef> getSystemNoticesFolders(DBInfo dbInfo, Long userId, Long providerId) throws FinderException {
        String sql = String.format(SELECT + REPORT_FOLDER_FIELDS + FROM_REPORT_FOLDER + "WHERE (shared_flag=1 OR user_fk=%s) and provider_fk=%s and type=2", userId, providerId);
        List<ReportFolderDef> result = new ArrayList<>();
        Object[] rows = executeQueryReturnRows(dbInfo, sql);
        for (Object obj : rows) {
            Object[] row = (Object[]) obj;
            result.add(new ReportFolderDefImpl(getReportFolderValue(row)));
        }
        return result;
    }

    /**
     * Returns shared type 1 folders sorted by name. A failed query is logged and yields an empty
     * list, not an exception.
     */
    public static List<ReportFolderValue> getSharedFoldersForDomain(DBInfo dbInfo) {
        String sql = SELECT + REPORT_FOLDER_FIELDS + FROM_REPORT_FOLDER + "WHERE shared_flag=1 AND type=1 " + "ORDER BY name";
        List<ReportFolderValue> result = new ArrayList<>();
        try {
            Object[] rows = executeQueryReturnRows(dbInfo, sql);
            for (Object obj : rows) {
                Object[] row = (Object[]) obj;
                result.add(getReportFolderValue(row));
            }
        } catch (FinderException e) {
            LOG.warn("Cannot find shared folder", e);
        }
        return result;
    }

    public static Map<ReportFolderValue, ReportValue> getReports() {
        return null;
    }

    /**
     * Maps each shared folder to its reports without definitions. The LinkedHashMap keeps the name
     * order from getSharedFoldersForDomain. domainId is used only in the log message. A failure
     * partway returns the folders already added.
     */
    public static Map<ReportFolderValue, Collection<ReportValue>> getAvailableCannedReportsForDomain(DBInfo dbInfo,
                                                                                                     Long domainId) {
        Map<ReportFolderValue, Collection<ReportValue>> map = new LinkedHashMap<>();
        try {
            List<ReportFolderValue> folders = getSharedFoldersForDomain(dbInfo);

            for (ReportFolderValue folderValue : folders) {
                Collection<ReportValue> reports = getReportLightValues(dbInfo, folderValue.getId());
                map.put(folderValue, reports);
            }
        } catch (Exception e) {
            LOG.error("Cannot get list of available canned reports for domain " + domainId, e);
        }
        return map;
    }

    /**
     * A count query always returns one row, so row stays null only when the query fails. In that
     * case the method logs and returns 0.
     */
    public static int getCannedReportUserCount(DBInfo dbInfo, Long reportId) {
        String sql = String.format(SELECT + COUNT_ALL + " FROM %s WHERE report_fk=%s", getCannedReportTableName(dbInfo), reportId);
        Object[] row = null;
        try {
            row = executeQuery(dbInfo, sql);
        } catch (FinderException e) {
            LOG.error("report " + reportId + " not found", e);
        }
        if (row == null) {
            return 0;
        } else {
            return ((Long) row[0]).intValue();
        }
    }

    /**
     * Joins the canned-report table to report and orders by rank, giving the user's reports in
     * display order as full values with definitions. rank is enclosed in backquotes as an
     * identifier.
     */
    public static List<ReportValue> getCannedReportsByUserId(DBInfo dbInfo, Long userId) {
        String sql = String.format("SELECT r.id, r.type, r.name, r.description, r.definition, r.folder_fk FROM " + getCannedReportTableName(dbInfo)
                + " ucr JOIN report r ON ucr.report_fk=r.id WHERE ucr.user_fk=%s ORDER BY ucr.`rank`", userId);
        List<ReportValue> result = new ArrayList<>();
        try {
            Object[] rows = executeQueryReturnRows(dbInfo, sql);
            for (Object obj : rows) {
                Object[] row = (Object[]) obj;
                result.add(getReportValue(row));
            }
        } catch (FinderException e) {
            LOG.error("Cannot read list of canned reports for userId=" + userId, e);
        }
        return result;
    }

    /**
     * Returns the canned-report link rows, not the reports, for every report in the folder.
     */
    public static List<UserCannedReportValue> getCannedReportsByFolderId(DBInfo dbInfo, Long folderId) {
        String sql = String.format(SELECT + "c.id, c.`rank`, c.report_fk, c.user_fk" + " FROM " + getCannedReportTableName(dbInfo)
                + " c JOIN report r ON c.report_fk=r.id WHERE r.folder_fk=%s", folderId);
        List<UserCannedReportValue> result = new ArrayList<>();
        try {
            Object[] rows = executeQueryReturnRows(dbInfo, sql);
            for (Object obj : rows) {
                Object[] row = (Object[]) obj;
                result.add(getUserCannedReportValue(row));
            }
        } catch (FinderException e) {
            LOG.error("Cannot read list of canned reports for folderId=" + folderId, e);
        }
        return result;
    }

    /**
     * Link rows for one user in rank order. setUserCannedReports compares against this list.
     */
    public static List<UserCannedReportValue> getCannedReportValuesByUserId(DBInfo dbInfo, Long userId) {
        String sql = String.format(SELECT + "id, `rank`, report_fk, user_fk" + " FROM " + getCannedReportTableName(dbInfo)
                + " WHERE user_fk=%s ORDER BY `rank`", userId);
        List<UserCannedReportValue> result = new ArrayList<>();
        try {
            Object[] rows = executeQueryReturnRows(dbInfo, sql);
            for (Object obj : rows) {
                Object[] row = (Object[]) obj;
                result.add(getUserCannedReportValue(row));
            }
        } catch (FinderException e) {
            LOG.error("Cannot read list of canned reports for userId=" + userId, e);
        }
        return result;
    }

    /**
     * Counts canned-report links that reach the folder through its reports. Errors are logged and
     * reported as 0.
     */
    public static Long numberCannedReportsByFolderId(DBInfo dbInfo, Long reportFolderId) {
        String sql = String.format(SELECT + COUNT_ALL + " FROM " + getCannedReportTableName(dbInfo)
                + " c join report r on r.id=c.report_fk join report_folder f on f.id=r.folder_fk WHERE f.id=%s", reportFolderId);
        Object[] row = null;
        try {
            row = executeQuery(dbInfo, sql);
        } catch (FinderException e) {
            LOG.error("report folder " + reportFolderId + " not found", e);
        }
        if (row == null || row.length == 0) {
            return 0L;
        }
        return (Long) row[0];
    }

    /**
     * All four values are formatted into the SQL text, so a null id or report id appears as the
     * literal null. Failures return false instead of throwing.
     */
    public static boolean createUserCannedReport(DBInfo dbInfo, UserCannedReportValue value) {
        try {
            executeUpdate(dbInfo, String.format("INSERT into " + getCannedReportTableName(dbInfo) + " (id, `rank`, report_fk, user_fk) VALUES (%s, %s, %s, %s)",
                    value.getId(), value.getRank(), value.getReportId(), value.getUserId()));
            return true;
        } catch (SQLException e) {
            LOG.error("Cannot update list of canned reports for user " + value.getUserId(), e);
        }
        return false;
    }

    public static boolean createUserCannedReport(DBInfo dbInfo, int rank, Long reportId, Long userId) {

        // Ids come from the generator under the name "report_canned", whichever database is in
        // use.
        return createUserCannedReport(dbInfo, new UserCannedReportValue(IdFactory.getFactoryForDB(dbInfo).getIdFor("report_canned"), rank, reportId, userId));
    }

    /**
     * Errors are logged and not propagated, so callers cannot tell whether the rank was written.
     */
    public static void updateCannedRank(DBInfo dbInfo, long id, long rank) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = DBCon.getCustomerConnection(dbInfo);
            stmt = conn.prepareStatement("UPDATE " + getCannedReportTableName(dbInfo) + " SET `rank`=? WHERE id=?");
            stmt.setLong(1, rank);
            stmt.setLong(2, id);
            stmt.executeUpdate();
        } catch (Exception e) {
            LOG.error("Exception while update rank for canned report with id=" + id, e);
        } finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

    /**
     * Replaces a user's canned-report list with reports, whose position becomes the rank. For
     * example, stored {A:0, B:1} and new [B, C] give targets B:0 and C:1. A is deleted, B takes
     * its stored id and moves to rank 0, and C is created at rank 1. The result is true when
     * something was removed, re-ranked or created.
     */
    public static boolean setUserCannedReports(DBInfo dbInfo, Long userId, Collection<ReportValue> reports) {
        boolean changed = false;
        Collection<UserCannedReportValue> cannedValues = getCannedReportValuesByUserId(dbInfo, userId);
        Map<Long, UserCannedReportValue> targetMap = new HashMap<>();
        int idx = 0;
        // If a report appears twice, the later map put wins, but idx still advances. [A, B, A]
        // leaves A at rank 2 and B at rank 1.
        for (ReportValue rep : reports) {
            UserCannedReportValue value = new UserCannedReportValue();
            value.setId(null);
            value.setRank(idx++);
            value.setReportId(rep.getId());
            value.setUserId(userId);
            targetMap.put(value.getReportId(), value);
        }
        for (UserCannedReportValue value : cannedValues) {
            UserCannedReportValue matchingValue = targetMap.get(value.getReportId());
            if (matchingValue == null) {
                try {
                    removeCannedReportsById(dbInfo, value.getId());
                    changed = true;
                } catch (SQLException e) {
                    LOG.error("Exception while removing of user canned report", e);
                }
            } else {
                if (matchingValue.getRank() != value.getRank()) {
                    value.setRank(matchingValue.getRank());
                    changed = true;
                }
                // Copying the stored id marks the target as existing, so the final loop updates
                // its rank instead of inserting it again.
                matchingValue.setId(value.getId());
            }
        }
        for (UserCannedReportValue v : targetMap.values()) {
            if (v.getId() == null) {
                // New links get fresh ids from createUserCannedReport.
                boolean result = createUserCannedReport(dbInfo, v.getRank(), v.getReportId(), v.getUserId());
                if (result) {
                    changed = true;
                } else {
                    LOG.warn("Exception while finding canned report " + v.getReportId() + " : possible it has been removed; ignoring");
                    // Returns at the first failed insert. Deletions and rank updates already done
                    // stay in place, and false is returned even if something changed.
                    return false;
                }
            } else {
                // Runs for every matched link, including those whose rank did not change.
                updateCannedRank(dbInfo, v.getId(), v.getRank());
            }
        }
        return changed;
    }

    /**
     * Deletes every canned-report link for the report.
     */
    public static void removeCannedReportsByReportId(DBInfo dbInfo, Long reportId) throws SQLException {
        executeUpdate(dbInfo, String.format(DELETE + " from " + getCannedReportTableName(dbInfo) + " WHERE report_fk=%s", reportId));
    }

    /**
     * The report name is bound as a parameter, and the folder id is formatted into the subquery.
     */
    public static void removeCannedReportsByReportName(DBInfo dbInfo, String reportName, Long folderId) throws SQLException {
        executeUpdate(dbInfo, String.format(DELETE + " from " + getCannedReportTableName(dbInfo) + " WHERE report_fk in (select id from report where name=? and folder_fk=%s)",
                folderId), reportName);
    }

    /**
     * Deletes a single canned-report link by its own id.
     */
    public static void removeCannedReportsById(DBInfo dbInfo, Long id) throws SQLException {
        executeUpdate(dbInfo, String.format(DELETE + " from " + getCannedReportTableName(dbInfo) + " WHERE id=%s", id));
    }

    private static String getCannedReportTableName(DBInfo dbInfo) {
        // MAIN keeps canned reports in user_canned_report. Every other database uses
        // report_canned.
        return dbInfo.equals(DBInfo.MAIN) ? "user_canned_report" : "report_canned";
    }

    /**
     * Returns only the first row. An empty result throws ObjectNotFoundException, a subclass of
     * FinderException, so callers declaring FinderException also receive not-found.
     */
    private static Object[] executeQuery(DBInfo dbInfo, String query, String... preparedStrings) throws FinderException {
        Object[] rows = executeQueryReturnRows(dbInfo, query, preparedStrings);
        if (rows.length == 0) {
            throw new ObjectNotFoundException("No object found");
        }

        return (Object[]) rows[0];
    }

    /**
     * Same first-row rule as the DBInfo overload, on a connection the caller owns.
     */
    private static Object[] executeQuery(Connection conn, String query, String... preparedStrings) throws FinderException {
        Object[] rows = executeQueryReturnRows(conn, query, preparedStrings);
        if (rows.length == 0) {
            throw new ObjectNotFoundException("No object found");
        }

        return (Object[]) rows[0];
    }

    /**
     * Opens and closes its own connection. A FinderException from the connection-level overload is
     * logged and rethrown as is. Any other failure, such as getting the connection, is wrapped in
     * a new FinderException.
     */
    public static Object[] executeQueryReturnRows(DBInfo dbInfo, String query, String... preparedStrings) throws FinderException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("executeQueryReturnRows: [" + query + "] PreparedString[n]=" + preparedStrings.length);
        }
        try (Connection conn = DBCon.getCustomerConnection(dbInfo)) {
            return executeQueryReturnRows(conn, query, preparedStrings);
        } catch (FinderException e) {
            LOG.error("Exception while executeQueryReturnRows()", e);
            throw e;
        } catch (Exception e) {
            LOG.error("Exception while executeQueryReturnRows()", e);
            FinderException se = new FinderException("Exception while executing statement " + query);
            se.initCause(e);
            throw se;
        }
    }

    /**
     * Returns an array with one Object[] per row, each holding one value per column. Statement and
     * result set are closed here, but conn is left open for the caller.
     */
    public static Object[] executeQueryReturnRows(Connection conn, String query, String... preparedStrings) throws FinderException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("executeQueryReturnRows: [" + query + "] PreparedString[n]=" + preparedStrings.length);
        }
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Object> result = new ArrayList<>();
        try {
            stmt = DBCon.prepareRepStatement(conn, query);
            // Strings bind to placeholders 1 to n in order, so the query must have exactly as many
            // ? markers as strings passed.
            for (int i = 0; i < preparedStrings.length; i++) {
                stmt.setString(i + 1, preparedStrings[i]);
            }
            rs = stmt.executeQuery();
            ResultSetMetaData rsmd = rs.getMetaData();
            int numberOfColumns = rsmd.getColumnCount();
            while (rs.next()) {
                Object[] res = new Object[numberOfColumns];
                for (int i = 1; i <= numberOfColumns; i++) {
                    int t = rsmd.getColumnType(i);
                    // The SQL type reported for each column picks how it is read. For example, a
                    // row with BIGINT id 7 and VARCHAR name "x" becomes {7L, "x"}.
                    switch(t) {
                        case Types.CHAR:
                        case Types.VARCHAR:
                        case Types.LONGVARCHAR:
                            res[i - 1] = rs.getString(i);
                            break;
                        case Types.BOOLEAN:
                        case Types.INTEGER:
                        case Types.SMALLINT:
                        case Types.TINYINT:
                            // getInt turns SQL NULL into 0, so nulls in these column types cannot
                            // be told from zero. BOOLEAN values also come back as Integer 0 or 1.
                            res[i - 1] = rs.getInt(i);
                            break;
                        case Types.BIGINT:
                            // The value is checked with getObject first because getLong would turn
                            // NULL into 0. This keeps nullable keys such as user_fk as null.
                            Object o = rs.getObject(i);
                            res[i - 1] = o != null ? rs.getLong(i) : null;
                            break;
                        case Types.DOUBLE:
                        case Types.FLOAT:
                            res[i - 1] = rs.getDouble(i);
                            break;
                        case Types.NULL:
                            res[i - 1] = null;
                            break;
                        default:
                            // Any other column type, for example DECIMAL or a date type, fails the
                            // whole query. That failure is then wrapped in a FinderException
                            // below.
                            throw new SQLException("Unsupported result field type (" + t + ") in query " + query);
                    }
                }
                result.add(res);
            }
        } catch (Exception e) {
            LOG.error("Exception while executeQueryReturnRows()", e);
            FinderException se = new FinderException("Exception while executing statement " + query);
            se.initCause(e);
            throw se;
        } finally {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
        }
        return result.toArray();
    }

    /**
     * Runs text without parameters through a plain Statement. Java prefers this fixed-arity
     * overload over the varargs one for two-argument calls.
     */
    private static void executeUpdate(DBInfo dbInfo, String query) throws SQLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("executeUpdate: [" + query + "]");
        }
        try (Connection conn = DBCon.getCustomerConnection(dbInfo);
             Statement stmt = DBCon.createRepStatement(conn)) {
            // The affected-row count is discarded, so updates or deletes that match nothing pass
            // silently.
            stmt.executeUpdate(query);
        } catch (Exception e) {
            SQLException se = new SQLException("Exception while executing update " + query);
            se.initCause(e);
            throw se;
        }
    }

    // binds the given strings to the query's placeholders in order
    private static void executeUpdate(DBInfo dbInfo, String query, String... preparedStrings) throws SQLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("executeUpdate: [" + query + "] PreparedString[n]=" + preparedStrings.length);
        }
        try (Connection conn = DBCon.getCustomerConnection(dbInfo);
             PreparedStatement stmt = DBCon.prepareRepStatement(conn, query)) {
            for (int i = 0; i < preparedStrings.length; i++) {
                stmt.setString(i + 1, preparedStrings[i]);
            }
            stmt.executeUpdate();
        } catch (Exception e) {
            SQLException se = new SQLException("Exception while executing update " + query);
            se.initCause(e);
            throw se;
        }
    }

}
