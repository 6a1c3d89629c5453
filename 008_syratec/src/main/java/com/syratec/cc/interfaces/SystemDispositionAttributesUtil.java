/*
 * Keeps one fixed list of system dispositions, built once by the private constructor of an eagerly
 * created singleton, and brings the pd_disposition table in line with it through JDBC. An update
 * first upserts the global rows with every column overwritten. It then upserts per-partition
 * copies, refreshing only name and description on existing ones. Next it resets name and
 * description on every row whose system_result points at a listed id, and finally deletes rows
 * with non-positive ids or system results absent from the list. Both the insert's column order and
 * its parameter binding walk the FieldTypes constants in declaration order. Static helpers strip
 * references to ids -11 and -13 from a domain's campaigns, profiles, connectors and IVR scripts,
 * and add preview dispositions to flagged campaigns.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.IdGen;
import com.syratec.util.FlagsUtil;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jboss.invocation.MarshalledValue;
import org.jboss.logging.Logger;

/**
 * None of the methods commits, rolls back or closes the Connection they receive, so transaction
 * boundaries and connection lifetime stay with the caller; a failure part-way leaves earlier
 * statements applied unless the caller rolls back.
 */
public final class SystemDispositionAttributesUtil extends SystemDispositionAttributes {

    private final static Logger log = Logger.getLogger(SystemDispositionAttributesUtil.class);

    /**
     * Appended with no separating space, so a custom row named Busy becomes Busy(custom) in
     * updateDispositionNameForPartition.
     */
    private static final String SUFFIX_FOR_CORRECT_DUPLICATE_NAMES = "(custom)";

    /**
     * Built during class initialization; the constructor only assembles in-memory objects and
     * touches no database, so getInstance can be called before any connection exists.
     */
    private static final SystemDispositionAttributesUtil INSTANCE = new SystemDispositionAttributesUtil();

    public static SystemDispositionAttributesUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The list every instance method reads: its order is the order rows are written, and its IDs
     * form the keep-list used when deleting unused rows.
     */
    private final Collection<SystemCallResult> systemCallResults;

    /**
     * One constant per pd_disposition column, carrying the JDBC type used for binding, the value
     * used when an entry leaves the column unset, and whether it is the key. Declaration order
     * matters: the insert query and the binding loop both iterate values(), so parameter n always
     * lands on column n.
     */
    enum FieldTypes {
        /**
         * ID is the only primary key, which keeps it out of the on-duplicate-key update clause.
         * ID, NAME, DESCRIPTION and SYSTEM_RESULT are the four columns that allow no default, so a
         * missing value for them is logged as a wrong parameter instead of being bound.
         */
        ID("id", Types.BIGINT, null, true, false),
        FLAGS("flags", Types.BIGINT, Long.valueOf(0)),
        NAME("name", Types.VARCHAR, null, false, false),
        DESCRIPTION("description", Types.VARCHAR, null, false, false),
        REPLY_TO("reply_to", Types.VARCHAR, null),
        PARTITION_FK("partition_fk", Types.BIGINT, null),
        DIAL_TIMEOUT("dial_timeout", Types.BIGINT, Long.valueOf(0)),
        ATTEMPTS("attempts", Types.TINYINT, Byte.valueOf((byte)0)),
        SYSTEM_RESULT("system_result", Types.BIGINT, null, false, false);

        private int type;
        private Object defaultValue;
        private String name;
        private boolean isPrimaryKey;
        /**
         * When true, an absent attribute is replaced by defaultValue and a null result is bound as
         * SQL NULL of this column's type; when false, a null value is reported in the error log
         * and not bound.
         */
        private boolean canUseDeafultValue;

        private FieldTypes(String name, int type, Object defaultValue, boolean isPrimaryKey,
                           boolean canUseDeafultValue) {
            this.name = name;
            this.type = type;
            this.defaultValue = defaultValue;
            this.isPrimaryKey = isPrimaryKey;
            this.canUseDeafultValue = canUseDeafultValue;
        }

        /**
         * Shorthand for an optional non-key column. Defaults are allowed, so a null default such
         * as the one for REPLY_TO or PARTITION_FK binds NULL, while FLAGS, DIAL_TIMEOUT and
         * ATTEMPTS bind zero.
         */
        private FieldTypes(String name, int type, Object defaultValue) {
            this(name, type, defaultValue, false, true);
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public Object getDefaultValue() {
            return defaultValue;
        }

        public boolean isPrimaryKey() {
            return isPrimaryKey;
        }

        public boolean canUseDeafultValue() {
            return canUseDeafultValue;
        }
    }

    /**
     * Pairs a value with its column. The value is kept exactly as given, and the copy constructor
     * copies only the reference, so copies share the same value object.
     */
    static class FieldValue {

        private FieldTypes type;
        private Object value;

        FieldValue(FieldTypes type, Object value) {
            this.type = type;
            this.value = value;
        }

        FieldValue(FieldValue v) {
            type = v.type;
            value = v.value;
        }

        public FieldTypes getType() {
            return type;
        }

        public Object getValue() {
            return value;
        }
    }

    /**
     * Attribute bag for one disposition, keyed by column, so it holds at most one value per column
     * and an unset column simply has no entry.
     */
    static class SystemCallResult {

        private Map<FieldTypes, FieldValue> attributes;

        SystemCallResult() {
            attributes = new HashMap<>();
        }

        /**
         * Gives the new object its own map and its own FieldValue wrappers, so adding or replacing
         * attributes on a partition copy leaves the shared singleton entry untouched; the wrapped
         * values themselves are still shared.
         */
        SystemCallResult(SystemCallResult v) {
            attributes = new HashMap<>();
            for (Map.Entry<FieldTypes, FieldValue> e : v.attributes.entrySet()) {
                attributes.put(e.getKey(), new FieldValue(e.getValue()));
            }
        }

        /**
         * Returns null when the column was never set; the writers read that as "use the column
         * default, or fail if the column allows none".
         */
        public FieldValue getAttribute(FieldTypes name) {
            return attributes.get(name);
        }

        /**
         * Replaces any earlier value for the same column, which is how a partition copy overrides
         * the ID it inherited from the list entry.
         */
        public void addAtrribute(FieldValue value) {
            attributes.put(value.getType(), value);
        }
    }

    /**
     * Resets name and description on every row that refers to a system disposition, using the
     * list's values. It runs after both upsert passes in updateDispositions, so the names it
     * writes are the last ones applied.
     */
    private void updateCustomDispositions(Connection conn)
            throws SQLException {
        PreparedStatement stmt = null;
        String callResultName = null;
        try {
            // The match is on system_result, not id, so one execution covers the global row (whose
            // system_result equals its own id) together with every partition copy and any other
            // row pointing at that id.
            String query = "Update pd_disposition Set name=?, description=? Where system_result=?";
            // Must match the placeholder order: name, description, then the entry's ID bound as
            // the system_result value.
            FieldTypes[] updatedFieldTypes = new FieldTypes[] { FieldTypes.NAME, FieldTypes.DESCRIPTION,
                    FieldTypes.ID };
            stmt = conn.prepareStatement(query);
            for (SystemCallResult systemCallResult : systemCallResults) {
                int idx = 1;
                // The name is captured before binding only so the error log and the catch block
                // can say which entry was being processed.
                FieldValue name = systemCallResult.getAttribute(FieldTypes.NAME);
                if (name != null) {
                    callResultName = (String) name.getValue();
                } else {
                    callResultName = null;
                }
                // Example: for Busy this binds 'Busy', its description and -3, so every row with
                // system_result -3 gets that name and description.
                for (FieldTypes fieldType : updatedFieldTypes) {
                    FieldValue fieldValue = systemCallResult.getAttribute(fieldType);
                    Object value = null;
                    if (fieldValue != null) {
                        value = fieldValue.getValue();
                    } else if (fieldType.canUseDeafultValue()) {
                        // None of the three columns in this query allows a default, so a missing
                        // attribute falls through to the error branch instead of being replaced
                        // here.
                        value = fieldType.getDefaultValue();
                    }
                    if (value == null) {
                        if (!fieldType.canUseDeafultValue()) {
                            log.error("Wrong parameter for system call result " + callResultName + " for column " +
                                    fieldType.getName());
                            // Stops binding the remaining columns of this entry after logging; the
                            // statement is still executed below.
                            break;
                        } else {
                            stmt.setNull(idx, fieldType.getType());
                        }
                    } else {
                        stmt.setObject(idx, value, fieldType.getType());
                    }
                    idx++;
                }
                // One execution per list entry; an entry whose id no row references updates
                // nothing and raises no error.
                stmt.execute();
                if (log.isDebugEnabled()) {
                    log.debug("Update for custom system call result " + callResultName + " completed.");
                }
            }
        } catch (SQLException e) {
            // Logs the entry being processed when the failure happened and rethrows the original
            // exception unchanged, leaving rollback to the caller.
            log.error("Error when updating " + callResultName);
            throw e;
        } finally {
            // The prepared statement is closed on every path, including after the rethrow; the
            // connection itself stays open.
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Builds the upsert used for both global and partition rows. Every column is inserted; on a
     * key collision, columns in the given set take the newly supplied value and all others keep
     * what is stored. The ID column never appears in the update clause.
     */
    private String getUpdateDefaultDispositionsQuery(Set<FieldTypes> fieldsToUpdateIfExist) {
        StringBuilder query = new StringBuilder();
        query.append("Insert into pd_disposition ( ");
        StringBuilder sq = new StringBuilder();
        boolean isFirstItem = true;
        // Column list and placeholder list are built in the same pass, one ? per constant, nine in
        // all, in declaration order, matching the binding loop in updateDefaultDispositions.
        for (FieldTypes fieldType : FieldTypes.values()) {
            if (isFirstItem) {
                isFirstItem = false;
            } else {
                query.append(", ");
                sq.append(", ");
            }
            query.append(fieldType.getName());
            sq.append('?');
        }
        query.append(" ) values ( ");
        query.append(sq);
        // MySQL-style upsert: when the insert would collide on a unique key, the existing row is
        // updated with the clause that follows instead of a new row being inserted.
        query.append(" ) on duplicate key update ");
        isFirstItem = true;
        for (FieldTypes fieldType : FieldTypes.values()) {
            // Skipping the primary key keeps the update clause from ever reassigning a row's id.
            if (!fieldType.isPrimaryKey()) {
                if (isFirstItem) {
                    isFirstItem = false;
                } else {
                    query.append(", ");
                }
                query.append(fieldType.getName());
                query.append(" = ");
                // Columns in the set become col = values ( col ), taking the new value; others
                // become col = col, which keeps the stored value. With {NAME, DESCRIPTION} this
                // yields flags = flags, name = values ( name ), description = values ( description
                // ), reply_to = reply_to, and so on.
                if (fieldsToUpdateIfExist.contains(fieldType)) {
                    query.append("values ( ");
                }
                query.append(fieldType.getName());
                if (fieldsToUpdateIfExist.contains(fieldType)) {
                    query.append(" )");
                }
            }
        }
        return query.toString();
    }

    /**
     * Upserts either the global system rows (null partition) or one partition's copies of them.
     * For a partition it reuses the ids of copies that already exist, allocates ids for missing
     * ones, and limits the overwrite of existing copies to name and description.
     */
    private void updateDefaultDispositionsForPartition(Connection conn, Long partitionId) throws SQLException {

        Set<FieldTypes> fieldsToUpdate = new HashSet<FieldTypes>();
        // Null partition means the global rows: every column goes in the update set, so existing
        // global rows are fully rewritten from the list, and entries are written as they are, with
        // their own zero or negative IDs.
        if (partitionId == null) {
            for (FieldTypes fieldType : FieldTypes.values()) {
                fieldsToUpdate.add(fieldType);
            }
            updateDefaultDispositions(conn, systemCallResults, fieldsToUpdate);
            return;
        }
        // The partition copies built below, plus a map from system id to the id of that system
        // disposition's existing copy in this partition.
        Collection<SystemCallResult> list = new ArrayList<SystemCallResult>();
        Map<Long, Long> map = new HashMap<Long, Long>();
        // get partition dispositions for dispositions in current system call result
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            // Finds this partition's existing copies: rows with a non-positive system_result and
            // no campaign. If two rows share a system_result, the one read last wins in the map.
            rs = stmt.executeQuery("select id, system_result from pd_disposition where partition_fk=" + partitionId +
                    " AND system_result<=0 AND pd_campaign_fk IS NULL");
            while (rs.next()) {
                long id = rs.getLong(1);
                long systemResult = rs.getLong(2);
                map.put(Long.valueOf(systemResult), Long.valueOf(id));
            }
        } finally {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
        }
        // Created lazily, only when some entry has no existing copy, and then reused for the rest
        // of the loop, so a partition that already has every copy never resolves its DBInfo.
        IdGen idFactory = null;
        // update partition dispositions by attributes from system results
        for (SystemCallResult result : systemCallResults) {
            // Works on a copy so the ID, SYSTEM_RESULT and PARTITION_FK overrides never reach the
            // shared list used by later calls.
            SystemCallResult partitionDisp = new SystemCallResult(result);
            // The list entry's own ID is the system id being copied; every entry built in the
            // constructor sets ID, so this lookup finds a value.
            Long systemId = (Long) partitionDisp.getAttribute(FieldTypes.ID).getValue();
            Long id = map.get(systemId);
            // Example: for Busy (-3) in partition 7, an existing row 1042 with system_result -3 is
            // reused as ID 1042; with no such row a fresh id is drawn from the partition
            // database's id factory under the key PDDisposition.
            if (id == null) {
                if (idFactory == null) {
                    try {
                        DBInfo dbInfo = DBInfo.getByPartitionId(partitionId);
                        idFactory = IdFactory.getFactoryForDB(dbInfo);
                    } catch (Exception e) {
                        // A failure to resolve the partition's database or its id factory is
                        // logged and rethrown as an SQLException carrying the original cause, so
                        // callers handle a single exception type.
                        log.error("Exception while getting DBInfo for partition " + partitionId, e);
                        SQLException ee = new SQLException("Cannot get DBInfo for partition " + partitionId);
                        ee.initCause(e);
                        throw ee;
                    }
                }
                id = idFactory.getIdFor("PDDisposition");
            }
            // Swaps the copied system ID for the partition row id and records the system id and
            // partition, so the row points back at its system disposition and is found by the
            // lookup above on the next run.
            partitionDisp.addAtrribute(new FieldValue(FieldTypes.ID, id));
            partitionDisp.addAtrribute(new FieldValue(FieldTypes.SYSTEM_RESULT, systemId));
            partitionDisp.addAtrribute(new FieldValue(FieldTypes.PARTITION_FK, partitionId));

            list.add(partitionDisp);
        }

        // Existing copies only get fresh name and description; their flags, timeouts, attempts and
        // other columns keep stored values. Copies that are new are inserted with every column
        // taken from the list entry.
        fieldsToUpdate.add(FieldTypes.NAME);
        fieldsToUpdate.add(FieldTypes.DESCRIPTION);
        updateDefaultDispositions(conn, list, fieldsToUpdate);
    }

    /**
     * Upserts each entry in the given collection with the query from
     * getUpdateDefaultDispositionsQuery. The parameter shadows the field, so this writes whatever
     * it is handed: the singleton list for global rows, or the partition copies.
     */
    private void updateDefaultDispositions(Connection conn, Collection<SystemCallResult> systemCallResults,
                                           Set<FieldTypes> fieldsToUpdateIfExist) throws SQLException {
        PreparedStatement stmt = null;
        String callResultName = null;
        try {
            // The query text depends only on the update set, so it is built and prepared once and
            // the same statement is reused for every entry.
            String query = getUpdateDefaultDispositionsQuery(fieldsToUpdateIfExist);
            log.debug("Use query " + query + " for update default system dispositions");
            stmt = conn.prepareStatement(query);
            for (SystemCallResult systemCallResult : systemCallResults) {
                int idx = 1;
                FieldValue name = systemCallResult.getAttribute(FieldTypes.NAME);
                if (name != null) {
                    callResultName = (String) name.getValue();
                } else {
                    callResultName = null;
                }
                // Walks FieldTypes.values() exactly like the query builder, so bind index and
                // column position always agree; reordering the enum changes both together.
                for (FieldTypes fieldType : FieldTypes.values()) {
                    FieldValue fieldValue = systemCallResult.getAttribute(fieldType);
                    Object value = null;
                    if (fieldValue != null) {
                        value = fieldValue.getValue();
                    } else if (fieldType.canUseDeafultValue()) {
                        // Absent optional columns get their defaults: FLAGS, DIAL_TIMEOUT and
                        // ATTEMPTS become 0, while REPLY_TO and PARTITION_FK stay null and bind
                        // NULL. Abandon, for example, sets no DIAL_TIMEOUT and is written with 0.
                        value = fieldType.getDefaultValue();
                    }
                    // system dispositions without an explicit system result point to themselves
                    if ((value == null) && (fieldType == FieldTypes.SYSTEM_RESULT)) {
                        // For a global entry such as Busy this writes system_result -3, equal to
                        // its id, which is what lets updateCustomDispositions reach the global row
                        // through its system_result match. Partition copies already carry
                        // SYSTEM_RESULT, so this fallback does not apply to them.
                        value = systemCallResult.getAttribute(FieldTypes.ID).getValue();
                    }
                    // Only the four columns without defaults can reach the error branch, since
                    // every other column was just given a default or bound as NULL.
                    if (value == null) {
                        if (!fieldType.canUseDeafultValue()) {
                            log.error("Wrong parameter for system call result " + callResultName + " for column " +
                                    fieldType.getName());
                            break;
                        } else {
                            stmt.setNull(idx, fieldType.getType());
                        }
                    } else {
                        stmt.setObject(idx, value, fieldType.getType());
                    }
                    idx++;
                }
                // Executed once per entry; the prepared statement is reused, each entry binding
                // its parameters again from index 1.
                stmt.execute();
                if (log.isDebugEnabled()) {
                    log.debug("Update for default system call result " + callResultName + " id=" +
                            systemCallResult.getAttribute(FieldTypes.ID) + " systemResult=" +
                            systemCallResult.getAttribute(FieldTypes.SYSTEM_RESULT) + " partitionId=" +
                            systemCallResult.getAttribute(FieldTypes.PARTITION_FK) + " completed.");
                }
            }
        } catch (SQLException e) {
            // Reports the last entry whose name was read, then rethrows unchanged; rows already
            // written in this pass stay written unless the caller rolls back.
            log.error("Error when updating " + callResultName);
            throw e;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Writes global rows, then the partition's copies, and last the name/description sync for
     * every row referencing a system id.
     */
    private void updateDispositions(Connection conn, Long partitionId)
            throws SQLException {
        // Global rows go first, so the global definitions are in place before partition copies
        // that point at them are written.
        updateDefaultDispositionsForPartition(conn, null);

        // Partition 0 is treated like null: only global rows and the sync run, with no partition
        // pass.
        if ((partitionId != null) && (partitionId.longValue() != 0L)) {
            updateDefaultDispositionsForPartition(conn, partitionId);
        }

        // Runs last, so its name and description reach all rows referencing a system id, including
        // copies just written.
        updateCustomDispositions(conn);
    }

    /**
     * Deletes system-disposition rows and references that are no longer in the list, keeping
     * everything whose id or system_result is listed and leaving rows with positive ids and
     * positive system_result alone.
     */
    private void removeUnusedDispositions(Connection conn)
            throws SQLException {
        StringBuilder query = new StringBuilder(256);
        query.append("Delete from pd_disposition where ( id < 1 and id not in (");
        StringBuilder subQuery = new StringBuilder(256);
        // Builds a comma-separated keep-list of the list's IDs, such as 0, -1, -2, -3, which is
        // used twice in the delete.
        for (SystemCallResult systemCallResult : systemCallResults) {
            FieldValue fv = systemCallResult.attributes.get(FieldTypes.ID);
            Long id = null;
            // Only Long IDs go into the keep-list; an ID of any other type is logged and left out.
            if ((fv.getValue() instanceof Long)) {
                id = (Long) fv.getValue();
                if (subQuery.length() > 0) {
                    subQuery.append(", ");
                }
                subQuery.append(id);
            } else {
                log.error("ID for disposition " + systemCallResult.attributes.get(FieldTypes.NAME) +
                        "is not Long type");
            }
        }
        // With an empty keep-list nothing is deleted; this also avoids producing not in ( ), which
        // is not valid SQL.
        if (subQuery.length() == 0) {
            return;
        }

        query.append(subQuery);
        // The second condition also removes partition copies and other rows whose own ids are
        // positive but whose non-positive system_result is unlisted. Example: a row with
        // system_result -11 is deleted because -11 is not among the list's IDs, while rows
        // pointing at -3 stay.
        query.append(" )) Or ( system_result < 1 and system_result Not In (");
        query.append(subQuery);
        query.append(" ))");

        // A plain Statement is enough because the text holds only numeric ids; it is closed in the
        // finally block.
        Statement stmt = conn.createStatement();
        try {
            if (log.isDebugEnabled()) {
                log.debug("Use query " + query + " for delete unused system dispositions");
            }
            stmt.execute(query.toString());
            if (log.isDebugEnabled()) {
                log.debug("Remove unused system dispositions, leave only " + subQuery);
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Global-only update, equivalent to update(conn, null).
     */
    public void update(Connection conn)
            throws SQLException {
        update(conn, null);
    }

    /**
     * Public entry point; partitionId may be null or 0 for a global-only run.
     */
    public void update(Connection conn, Long partitionId)
            throws SQLException {
        updateDispositions(conn, partitionId);
        // Deletes only after all writes, so the keep-list is applied to a table that already holds
        // every listed row and every needed partition copy.
        removeUnusedDispositions(conn);
    }

    /**
     * Appends the suffix to names of rows in the given partition with positive id and positive
     * system_result whose name equals any system disposition name. Example: a row named Busy
     * becomes Busy(custom). A renamed row no longer matches exactly, so running again does not add
     * a second suffix.
     */
    public void updateDispositionNameForPartition(Connection conn, Long partitionId) throws SQLException {
        StringBuilder query = new StringBuilder(256);
        query.append("Update pd_disposition Set name = concat(name,'");
        query.append(SUFFIX_FOR_CORRECT_DUPLICATE_NAMES);
        // Positive id and system_result exclude the global system rows and the partition copies,
        // which carry a non-positive system_result.
        query.append("') where id > 0 and system_result > 0 and partition_fk = ");
        query.append(partitionId);
        query.append(" and name in (");
        StringBuilder subQuery = new StringBuilder(256);
        for (SystemCallResult systemCallResult : systemCallResults) {
            FieldValue fv = systemCallResult.attributes.get(FieldTypes.NAME);
            String name = null;
            // Each name is placed between single quotes in the IN list as it stands; an entry
            // whose NAME value is not a String is logged and skipped.
            if (fv.getValue() instanceof String) {
                name = (String) fv.getValue();
                if (subQuery.length() > 0) {
                    subQuery.append(", ");
                }
                subQuery.append("'");
                subQuery.append(name);
                subQuery.append("'");
            } else {
                log.error("Name for disposition " + systemCallResult.attributes.get(FieldTypes.NAME) + "is not defined");
            }
        }
        // Nothing to match when no names were collected, and this avoids an empty IN list.
        if (subQuery.length() == 0) {
            return;
        }

        query.append(subQuery);
        query.append(")");

        // The statement is closed in the finally block; the connection stays open.
        Statement stmt = conn.createStatement();
        try {
            if (log.isDebugEnabled()) {
                log.debug("Use query " + query +
                        " for update custom dispositions duplicated by name with system dispositions");
            }
            stmt.execute(query.toString());
            if (log.isDebugEnabled()) {
                log.debug("Rename custom dispositions duplicated by name with system dispositions completed");
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Builds each system disposition as an attribute bag with ID, FLAGS, NAME and DESCRIPTION, and
     * for some also DIAL_TIMEOUT and ATTEMPTS; any column left unset falls back to its default
     * when written. Each FLAGS value is a DispositionType bit mask, in several entries combined
     * with extra literal bits by bitwise OR.
     */
    private SystemDispositionAttributesUtil() {
        SystemCallResult noDisposition = new SystemCallResult();
        // The entry with ID 0 passes the id < 1 test in removeUnusedDispositions but sits in the
        // keep-list, so its row is kept.
        noDisposition.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(0L)));
        noDisposition
                .addAtrribute(
                        new FieldValue(FieldTypes.FLAGS,
                                Long.valueOf(DispositionAttributes.DispositionType.FINAL.getBitMask())));
        noDisposition.addAtrribute(new FieldValue(FieldTypes.NAME, "No Disposition"));
        noDisposition.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                "Default disposition used when no dispositions are defined for a campaign."));

        SystemCallResult systemError = new SystemCallResult();
        systemError.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-1L)));
        systemError
                .addAtrribute(
                        new FieldValue(
                                FieldTypes.FLAGS,
                                Long.valueOf(DispositionAttributes.DispositionType.REDIAL.getBitMask() |
                                        0x2000000L | 0x8000000L)));
        systemError.addAtrribute(new FieldValue(FieldTypes.NAME, "System Error"));
        systemError
                .addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                        "System failure, not limited to dialing process. For example, a lost database connection."));
        // The column types are BIGINT for DIAL_TIMEOUT and TINYINT for ATTEMPTS, hence the Long
        // and Byte wrappers that setObject binds with those types.
        systemError.addAtrribute(new FieldValue(FieldTypes.DIAL_TIMEOUT, Long.valueOf(30000L)));
        systemError.addAtrribute(new FieldValue(FieldTypes.ATTEMPTS, Byte.valueOf((byte)5)));

        SystemCallResult dialError = new SystemCallResult();
        dialError.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-2L)));
        dialError
                .addAtrribute(
                        new FieldValue(
                                FieldTypes.FLAGS,
                                Long.valueOf(DispositionAttributes.DispositionType.DND.getBitMask() |
                                        0x1000000L | 0x8000000L)));
        dialError.addAtrribute(new FieldValue(FieldTypes.NAME, "Dial Error"));
        dialError.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                "Attempt to dial number failed. A specific form of a system error."));
        dialError.addAtrribute(new FieldValue(FieldTypes.DIAL_TIMEOUT, Long.valueOf(300000L)));

        SystemCallResult busy = new SystemCallResult();
        busy.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-3L)));
        busy.addAtrribute(new FieldValue(
                FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.REDIAL.getBitMask() |
                        0x2000000L | 0x8000000L)));
        busy.addAtrribute(new FieldValue(FieldTypes.NAME, "Busy"));
        busy.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                "Called party returned a busy signal when number was dialed."));
        busy.addAtrribute(new FieldValue(FieldTypes.DIAL_TIMEOUT, Long.valueOf(600000L)));
        busy.addAtrribute(new FieldValue(FieldTypes.ATTEMPTS, Byte.valueOf((byte)5)));

        SystemCallResult rna = new SystemCallResult();
        rna.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-4L)));
        rna.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.REDIAL.getBitMask() |
                        0x8000000L)));
        rna.addAtrribute(new FieldValue(FieldTypes.NAME, "No Answer"));
        rna.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                "Rang until no answer (dial timeout is set in profile)."));

        SystemCallResult abandon = new SystemCallResult();
        // Attribute order inside an entry does not matter, since the map is keyed by column; here
        // FLAGS is added before ID.
        abandon.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.REDIAL.getBitMask())));
        abandon.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-5L)));
        abandon.addAtrribute(new FieldValue(FieldTypes.NAME, "Abandon"));
        abandon.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                "Any caller hangs up when the call was in ACD queue."));

        SystemCallResult fax = new SystemCallResult();
        fax.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-6L)));
        fax.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.DND.getBitMask())));
        fax.addAtrribute(new FieldValue(FieldTypes.NAME, "Fax"));
        fax.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION, "Called party was identified as a fax machine."));

        SystemCallResult answeringMachine = new SystemCallResult();
        answeringMachine.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-7L)));
        answeringMachine.addAtrribute(new FieldValue(
                FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.DND.getBitMask() |
                        0x1000000L)));
        answeringMachine.addAtrribute(new FieldValue(FieldTypes.NAME, "Answering Machine"));
        answeringMachine.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                "Called party was identified as an answering machine."));
        answeringMachine.addAtrribute(new FieldValue(FieldTypes.DIAL_TIMEOUT, Long.valueOf(7200000L)));

        SystemCallResult dnc = new SystemCallResult();
        dnc.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-8L)));
        dnc.addAtrribute(new FieldValue(FieldTypes.FLAGS, Long.valueOf(DispositionAttributes.DispositionType.DNC.getBitMask())));
        dnc.addAtrribute(new FieldValue(FieldTypes.NAME, "Do Not Call"));
        dnc.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                "Call blocked by carrier or other operator service due to number identified on Do Not Call List. May be assigned by the system or IVR, Do Not Call disposition may also be assigned by agent request."));

        SystemCallResult recycle = new SystemCallResult();
        recycle.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-9L)));
        recycle.addAtrribute(new FieldValue(
                FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.REDIAL.getBitMask() |
                        0x2000000L)));
        recycle.addAtrribute(new FieldValue(FieldTypes.NAME, "Recycle"));
        recycle.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION, "Agent requested to re-dial this number."));
        recycle.addAtrribute(new FieldValue(FieldTypes.DIAL_TIMEOUT, Long.valueOf(1800000L)));
        recycle.addAtrribute(new FieldValue(FieldTypes.ATTEMPTS, Byte.valueOf((byte)3)));

        SystemCallResult agentError = new SystemCallResult();
        // The IDs skip -10, -11, -13, -14 and -28, so stored rows with those ids or system results
        // are removed by removeUnusedDispositions.
        agentError.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-12L)));
        agentError.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.REDIAL.getBitMask() |
                        0x8000000L)));
        agentError.addAtrribute(new FieldValue(FieldTypes.NAME, "Agent Error"));
        agentError
                .addAtrribute(new FieldValue(
                        FieldTypes.DESCRIPTION,
                        "Agent session is terminated before a call is completed. This occurs when the agent is disconnected from the system during a call."));

        SystemCallResult systemShutdown = new SystemCallResult();
        systemShutdown.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-15L)));
        systemShutdown.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.REDIAL.getBitMask() |
                        0x8000000L)));
        systemShutdown.addAtrribute(new FieldValue(FieldTypes.NAME, "System Shutdown"));
        systemShutdown.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION, "The Domain Host shut down."));

        SystemCallResult parked = new SystemCallResult();
        parked.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-16L)));
        parked.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.REDIAL.getBitMask() |
                        0x8000000L)));
        parked.addAtrribute(new FieldValue(FieldTypes.NAME, "Parked"));
        parked.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                "Obsolete, is not used. In past it means the caller disconnected while parked."));

        SystemCallResult callerDisconnected = new SystemCallResult();
        callerDisconnected.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-17L)));
        callerDisconnected.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.REDIAL.getBitMask())));
        callerDisconnected.addAtrribute(new FieldValue(FieldTypes.NAME, "Caller Disconnected"));
        callerDisconnected.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                "The caller hung up while not waiting in an ACD queue. Typically seen when the caller disconnects during the IVR process, or when listening to a prompt."));

        SystemCallResult unknownConnection = new SystemCallResult();
        unknownConnection.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-18L)));
        unknownConnection.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.REDIAL.getBitMask() |
                        0x8000000L)));
        unknownConnection.addAtrribute(new FieldValue(FieldTypes.NAME, "Unknown Connection"));
        unknownConnection.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                "System disposition used when a digital phone line is identified during call progress detection."));

        SystemCallResult noResponseFromCaller = new SystemCallResult();
        noResponseFromCaller.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-19L)));
        noResponseFromCaller.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.REDIAL.getBitMask())));
        noResponseFromCaller.addAtrribute(new FieldValue(FieldTypes.NAME, "No Response From Caller"));
        noResponseFromCaller.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                "The caller did not provide a response to a prompt, such as entering digits."));

        SystemCallResult sentToVoiceMail = new SystemCallResult();
        sentToVoiceMail.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-20L)));
        sentToVoiceMail.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.FINAL.getBitMask())));
        sentToVoiceMail.addAtrribute(new FieldValue(FieldTypes.NAME, "Sent To Voicemail"));
        sentToVoiceMail.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                "Caller was directed to Five9 VCC voicemail."));

        SystemCallResult operatorIntercept = new SystemCallResult();
        operatorIntercept.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-21L)));
        operatorIntercept.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.DND.getBitMask())));
        operatorIntercept.addAtrribute(new FieldValue(FieldTypes.NAME, "Operator Intercept"));
        operatorIntercept.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                "Called party was preempted by a telecom operator or other operator service due to invalid, unknown, or unidentified number or other operator blocking services."));

        SystemCallResult stationSession = new SystemCallResult();
        stationSession.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-22L)));
        stationSession
                .addAtrribute(new FieldValue(FieldTypes.FLAGS,
                        Long.valueOf(DispositionAttributes.DispositionType.REDIAL.getBitMask() |
                                0x8000000L)));
        stationSession.addAtrribute(new FieldValue(FieldTypes.NAME, "Station Session"));
        stationSession
                .addAtrribute(
                        new FieldValue(
                                FieldTypes.DESCRIPTION,
                                "Five9 VCC Agent is connected to the VCC via a PSTN telephone, not a VoIP session. The time the agent is connected is billed as long distance for the \"leg\" between the agent's phone, and the five9 VCC."));

        SystemCallResult transferred = new SystemCallResult();
        transferred.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-23L)));
        transferred.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.FINAL.getBitMask())));
        transferred.addAtrribute(new FieldValue(FieldTypes.NAME, "Transferred To 3rd Party"));
        transferred.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                "A caller that was transferred to a 3rd party transfer participant."));

        SystemCallResult transferParticipiant = new SystemCallResult();
        transferParticipiant.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-24L)));
        transferParticipiant.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.FINAL.getBitMask())));
        transferParticipiant.addAtrribute(new FieldValue(FieldTypes.NAME, "3rd Party Transfer"));
        transferParticipiant.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                "The recipient of a 3rd party transfer."));

        SystemCallResult hardwareTimeout = new SystemCallResult();
        hardwareTimeout.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-25L)));
        hardwareTimeout.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.REDIAL.getBitMask() |
                        0x8000000L)));
        hardwareTimeout.addAtrribute(new FieldValue(FieldTypes.NAME, "Hardware Timeout"));
        hardwareTimeout.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                "The system encountered a timeout from the phone dialing hardware."));

        SystemCallResult hangup = new SystemCallResult();
        hangup.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-26L)));
        hangup.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.REDIAL.getBitMask())));
        hangup.addAtrribute(new FieldValue(FieldTypes.NAME, "Hangup"));
        hangup.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                "This disposition is used by the Hangup module in the IVR and is also used when a telecom-level Hang Up message is received."));

        SystemCallResult vmProcessed = new SystemCallResult();
        vmProcessed.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-27L)));
        vmProcessed.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.FINAL.getBitMask() |
                        0x8000000L)));
        vmProcessed.addAtrribute(new FieldValue(FieldTypes.NAME, "Voicemail Processed"));
        vmProcessed.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                "Voicemail processed by agent completely - no further action required."));

        SystemCallResult vmDeleted = new SystemCallResult();
        vmDeleted.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-29L)));
        vmDeleted.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.FINAL.getBitMask() |
                        0x8000000L)));
        vmDeleted.addAtrribute(new FieldValue(FieldTypes.NAME, "Voicemail Dump"));
        vmDeleted.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                "System disposition used to indicate when a voicemail recording must be discarded by the system."));

        SystemCallResult forwardParticipant = new SystemCallResult();
        forwardParticipant.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-31L)));
        forwardParticipant.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.FINAL.getBitMask() |
                        0x8000000L)));
        forwardParticipant.addAtrribute(new FieldValue(FieldTypes.NAME, "Forward Participant"));
        forwardParticipant
                .addAtrribute(
                        new FieldValue(
                                FieldTypes.DESCRIPTION,
                                "Used for the forwarding \"leg\" of the call when a call is forwarded to an agent's alternate phone number because (s)he was not logged in."));

        SystemCallResult forwarded = new SystemCallResult();
        forwarded.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-32L)));
        forwarded.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.FINAL.getBitMask() |
                        0x8000000L)));
        forwarded.addAtrribute(new FieldValue(FieldTypes.NAME, "Forwarded"));
        forwarded
                .addAtrribute(
                        new FieldValue(
                                FieldTypes.DESCRIPTION,
                                "Used for the initial \"leg\" of calls that are forwarded to agents' alternate phone numbers."));

        SystemCallResult internalCall = new SystemCallResult();
        internalCall.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-33L)));
        internalCall.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.FINAL.getBitMask() |
                        0x8000000L)));
        internalCall.addAtrribute(new FieldValue(FieldTypes.NAME, "Internal Call"));
        internalCall.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                "Used for internal calls (internal calls do not belong to any campaign)."));

        SystemCallResult forceStopped = new SystemCallResult();
        forceStopped.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-34L)));
        forceStopped.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.REDIAL.getBitMask() |
                        0x8000000L)));
        forceStopped.addAtrribute(new FieldValue(FieldTypes.NAME, "Force Stop"));
        forceStopped.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                "Used when a call is disconnected after a campaign is stopped by force by an administrator or supervisor."));

        SystemCallResult resourceUnavailable = new SystemCallResult();
        resourceUnavailable.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-35L)));
        resourceUnavailable.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.REDIAL.getBitMask() |
                        0x8000000L)));
        resourceUnavailable.addAtrribute(new FieldValue(FieldTypes.NAME, "Resource Unavailable"));
        resourceUnavailable
                .addAtrribute(new FieldValue(
                        FieldTypes.DESCRIPTION,
                        "Used when an inbound call come to system, but it is not handled, because there are no available virtual inbound lines."));

        SystemCallResult skipped = new SystemCallResult();
        skipped.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-36L)));
        skipped.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.FINAL.getBitMask() |
                        0x8000000L)));
        skipped.addAtrribute(new FieldValue(FieldTypes.NAME, "Declined"));
        skipped.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                "Default disposition for records skipped by agents during Preview."));

        SystemCallResult timeout = new SystemCallResult();
        timeout.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-37L)));
        timeout.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.REDIAL.getBitMask() |
                        0x8000000L)));
        timeout.addAtrribute(new FieldValue(FieldTypes.NAME, "Timeout"));
        timeout.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                "A system timeout occurred due to inactivity or an infinite loop condition."));

        SystemCallResult ringback = new SystemCallResult();
        ringback.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-38L)));
        ringback.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.DND.getBitMask() |
                        0x8000000L)));
        ringback.addAtrribute(new FieldValue(FieldTypes.NAME, "Ringback"));
        ringback.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                "Used when call progress detection results in a ringback."));

        SystemCallResult vmReturned = new SystemCallResult();
        // Built out of numeric order; its position in the list below, not its id value, sets when
        // it is written.
        vmReturned.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-30L)));
        vmReturned.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.REDIAL.getBitMask() |
                        0x8000000L)));
        vmReturned.addAtrribute(new FieldValue(FieldTypes.NAME, "Voicemail Returned"));
        vmReturned
                .addAtrribute(
                        new FieldValue(
                                FieldTypes.DESCRIPTION,
                                "A system disposition used when a call created for a voicemail cannot be completed with a final disposition such as Voicemail Dump or Voicemail Processed."));

        SystemCallResult forcedLogout = new SystemCallResult();
        forcedLogout.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-39L)));
        forcedLogout.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.REDIAL.getBitMask() |
                        0x8000000L)));
        forcedLogout.addAtrribute(new FieldValue(FieldTypes.NAME, "Forced Logout"));
        forcedLogout
                .addAtrribute(new FieldValue(
                        FieldTypes.DESCRIPTION,
                        "Agent session is terminated before a call is completed. This occurs when during a call the agent is logged out from the system by a supervisor."));

        SystemCallResult queueCallbackAssigned = new SystemCallResult();
        queueCallbackAssigned.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-40L)));
        queueCallbackAssigned
                .addAtrribute(new FieldValue(
                        FieldTypes.FLAGS,
                        Long.valueOf(DispositionAttributes.DispositionType.FINAL.getBitMask() |
                                0x8000000L)));
        queueCallbackAssigned.addAtrribute(new FieldValue(FieldTypes.NAME, "Queue Callback Assigned"));
        queueCallbackAssigned
                .addAtrribute(
                        new FieldValue(
                                FieldTypes.DESCRIPTION,
                                "A queue callback request has been created and delivered to an agent in place of the call."));

        SystemCallResult queueCallbackTimeout = new SystemCallResult();
        queueCallbackTimeout.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-41L)));
        queueCallbackTimeout
                .addAtrribute(new FieldValue(
                        FieldTypes.FLAGS,
                        Long.valueOf(DispositionAttributes.DispositionType.FINAL.getBitMask() |
                                0x8000000L)));
        queueCallbackTimeout.addAtrribute(new FieldValue(FieldTypes.NAME, "Queue Callback Timeout"));
        queueCallbackTimeout
                .addAtrribute(
                        new FieldValue(
                                FieldTypes.DESCRIPTION,
                                "A queue callback request has been created in place of the call, but no agents were available during the specified time."));

        SystemCallResult queueCallbackDuplicated = new SystemCallResult();
        queueCallbackDuplicated.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-42L)));
        queueCallbackDuplicated
                .addAtrribute(new FieldValue(
                        FieldTypes.FLAGS,
                        Long.valueOf(DispositionAttributes.DispositionType.FINAL.getBitMask() |
                                0x8000000L)));
        queueCallbackDuplicated.addAtrribute(new FieldValue(FieldTypes.NAME, "Duplicated Callback Request"));
        queueCallbackDuplicated
                .addAtrribute(
                        new FieldValue(
                                FieldTypes.DESCRIPTION,
                                "A requested queue callback has been ignored because the callback already exists in the queue."));

        SystemCallResult spam = new SystemCallResult();
        spam.addAtrribute(new FieldValue(FieldTypes.ID, Long.valueOf(-43L)));
        spam.addAtrribute(new FieldValue(FieldTypes.FLAGS,
                Long.valueOf(DispositionAttributes.DispositionType.FINAL.getBitMask())));
        spam.addAtrribute(new FieldValue(FieldTypes.NAME, "Spam"));
        spam.addAtrribute(new FieldValue(FieldTypes.DESCRIPTION,
                "The disposition is set by IVR or an agent if inbound session was identified as a spam"));

        // The list keeps this fixed order for every write pass. Guava's ImmutableList cannot be
        // modified after build and its builder rejects null elements, so the shared list stays as
        // constructed for the singleton's lifetime.
        systemCallResults = ImmutableList.<SystemCallResult> builder().add(noDisposition).add(systemError)
                .add(dialError).add(busy).add(rna).add(abandon).add(fax).add(answeringMachine).add(dnc).add(recycle)
                .add(agentError).add(systemShutdown).add(parked).add(callerDisconnected).add(unknownConnection)
                .add(noResponseFromCaller).add(sentToVoiceMail).add(operatorIntercept).add(stationSession)
                .add(transferred).add(transferParticipiant).add(hardwareTimeout).add(hangup).add(vmProcessed)
                .add(vmDeleted).add(forwardParticipant).add(forwarded).add(internalCall).add(forceStopped)
                .add(resourceUnavailable).add(skipped).add(timeout).add(ringback).add(vmReturned).add(forcedLogout)
                .add(queueCallbackAssigned).add(queueCallbackTimeout).add(queueCallbackDuplicated).add(spam).build();
    }

    /**
     * Strips references to disposition ids -11 and -13 from one domain's campaigns, dial profiles,
     * connectors and IVR scripts, in that order. Each helper opens and closes its own statements,
     * and an SQLException in one stops the ones after it.
     */
    public static void removeReference(Connection conn, long domainId) throws SQLException {
        removeReferenceFromCampaigns(conn, domainId);
        removeReferenceFromProfiles(conn, domainId);
        removeReferenceFromConnectors(conn, domainId);
        removeReferenceFromIVRs(conn, domainId);
    }

    /**
     * Deletes the links between the domain's campaigns and dispositions -11 and -13, in one
     * statement after collecting the campaign ids.
     */
    private static void removeReferenceFromCampaigns(Connection conn, long domainId) throws SQLException {
        final Statement stmt = conn.createStatement();
        ResultSet resultSet = null;
        try {
            // domainId is a primitive long, so the concatenated text is always a plain number.
            final String selectQuery = "Select id from pd_campaign where domain_fk = " + domainId;
            if (log.isDebugEnabled()) {
                log.debug("Get campaign ids for domain: " + selectQuery);
            }
            resultSet = stmt.executeQuery(selectQuery);
            Collection<Long> campaignIds = new ArrayList<>();
            // The ids are fully read before the same Statement runs the delete, since executing
            // again on a JDBC Statement closes the ResultSet it had open.
            while (resultSet.next()) {
                campaignIds.add(resultSet.getLong(1));
            }

            // Skipped when the domain has no campaigns, which also avoids an empty IN list.
            if (campaignIds.size() > 0) {
                final StringBuilder updateQuery = new StringBuilder();
                // Example: campaigns 5 and 9 give Delete ... where pd_disposition_fk in (-11, -13)
                // and pd_campaign_fk in (5,9).
                updateQuery.append("Delete from pd_campaign_dispositions where pd_disposition_fk in (-11, -13) and pd_campaign_fk in (");
                boolean firstElement = true;
                for (Long campaignId : campaignIds) {
                    if (firstElement) {
                        firstElement = false;
                    } else {
                        updateQuery.append(',');
                    }
                    updateQuery.append(campaignId);
                }
                updateQuery.append(')');

                if (log.isDebugEnabled()) {
                    log.debug("Execute query: " + updateQuery.toString());
                }
                stmt.execute(updateQuery.toString());
            } else {
                log.debug("No campaigns for domain " + domainId);
            }
        } finally {
            SqlUtil.close(resultSet);
            SqlUtil.close(stmt);
        }
    }

    /**
     * Removes dispositions elements holding -11 or -13 from each profile's criteria XML and writes
     * back only the profiles that changed.
     */
    private static void removeReferenceFromProfiles(Connection conn, long domainId) throws SQLException {
        final Statement selectStmt = conn.createStatement();
        // Separate statements for reading and writing, so updates can run while the select's
        // result set is still being iterated.
        final PreparedStatement updateStmt = conn
                .prepareStatement("Update dial_profile set disposition_criteria_xml=? where id=?");
        ResultSet resultSet = null;
        try {
            final String selectQuery = "Select id, disposition_criteria_xml from dial_profile where domain_fk = " +
                    domainId;
            if (log.isDebugEnabled()) {
                log.debug("Get dial profiles for domain: " + selectQuery);
            }
            resultSet = selectStmt.executeQuery(selectQuery);

            while (resultSet.next()) {
                final String obj = resultSet.getString(2);
                // Null or empty XML is skipped without any update.
                if ((obj != null) && (obj.length() > 0)) {
                    // Whitespace is allowed around every token, and the leading \s* removes
                    // indentation before the element too. Example: <dispositions> -11
                    // </dispositions><dispositions>-3</dispositions> becomes
                    // <dispositions>-3</dispositions>. A value such as -110 does not match,
                    // because only whitespace may follow -11 before <.
                    final String regexForAsteriskDisp = "\\s*(<)\\s*(dispositions)\\s*(>)" +
                            "\\s*(-11)\\s*(<)\\s*(/)" +
                            "\\s*(dispositions)\\s*(>)";
                    final String regexForTimeoutDisp =
                            "\\s*(<)\\s*(dispositions)\\s*(>)" +
                                    "\\s*(-13)\\s*(<)\\s*(/)" +
                                    "\\s*(dispositions)\\s*(>)";
                    final String newObj = obj.replaceAll(regexForAsteriskDisp + "|" + regexForTimeoutDisp, "");
                    // Profiles whose text is unchanged are not written.
                    if (!newObj.equals(obj)) {
                        updateStmt.setString(1, newObj);
                        updateStmt.setLong(2, resultSet.getLong(1));
                        updateStmt.execute();
                    }
                }
            }
        } finally {
            SqlUtil.close(resultSet);
            SqlUtil.close(selectStmt);
            SqlUtil.close(updateStmt);
        }
    }

    /**
     * Removes ids -11 and -13 from each connector's stored disposition set and writes the set back
     * only when something was removed.
     */
    private static void removeReferenceFromConnectors(Connection conn, long domainId) throws SQLException {
        final Statement selectStmt = conn.createStatement();
        final PreparedStatement updateStmt = conn.prepareStatement("Update connector set dispositions=? where id=?");
        ResultSet resultSet = null;
        try {
            final String selectQuery = "Select id, dispositions from connector where domain_fk = " + domainId;
            if (log.isDebugEnabled()) {
                log.debug("Get connectors for domain: " + selectQuery);
            }
            resultSet = selectStmt.executeQuery(selectQuery);

            while (resultSet.next()) {
                final Object obj = resultSet.getObject(2);
                // Only MarshalledValue column values are handled; get() deserializes the wrapped
                // object, which this code casts to Set<Long>. Other column values are skipped.
                if ((obj != null) && (obj instanceof MarshalledValue)) {
                    try {
                        @SuppressWarnings("unchecked") final Set<Long> dispositions = (Set<Long>)((MarshalledValue)obj)
                                .get();
                        if ((dispositions != null) && (dispositions.size() > 0)) {
                            // Set.remove compares by equals, so a new Long instance matches a
                            // stored -11; isChanged is true if either id was present.
                            boolean isChanged = dispositions.remove(new Long(-11L));
                            isChanged |= dispositions.remove(new Long(-13L));
                            if (isChanged) {
                                // The reduced set is wrapped in a new MarshalledValue and written
                                // back over the old one.
                                updateStmt.setObject(1, new MarshalledValue(dispositions));
                                updateStmt.setLong(2, resultSet.getLong(1));
                                updateStmt.execute();
                            }
                        }
                    } catch (final ClassNotFoundException e) {
                        // A set that cannot be deserialized is logged and that connector is left
                        // unchanged; the loop moves on to the next row.
                        log.error("Cannot read dispositions set ", e);
                    } catch (final IOException e) {
                        log.error("Cannot read dispositions set ", e);
                    }
                }
            }
        } finally {
            SqlUtil.close(resultSet);
            SqlUtil.close(selectStmt);
            SqlUtil.close(updateStmt);
        }
    }

    /**
     * Rewrites the domain's IVR scripts: references to the {*} disposition become {No Disposition}
     * and references to {Timeout} become {Hardware Timeout}.
     */
    private static void removeReferenceFromIVRs(Connection conn, long domainId) throws SQLException {
        // Braces and the asterisk are escaped because these are regex patterns; the two
        // replacement strings hold no $ or backslash, so replaceAll inserts them literally.
        final String STAR_DISPOSITION_PATTERN = "<disposition>\\{\\*\\}</disposition>";
        final String NO_DISPOSITION = "<disposition>{No Disposition}</disposition>";
        final String TIMEOUT_DISPOSITION_PATTERN = "<disposition>\\{Timeout\\}</disposition>";
        final String HARDWARE_TIMEOUT_DISPOSITION = "<disposition>{Hardware Timeout}</disposition>";

        final Statement selectStmt = conn.createStatement();
        final PreparedStatement updateStmt = conn.prepareStatement("Update ivr_script set data=? where id=?");
        ResultSet resultSet = null;
        try {
            // Note the column order: data is column 1 and id is column 2, unlike the other
            // helpers.
            final String selectQuery = "Select data, id from ivr_script where domain_fk = " + domainId;
            if (log.isDebugEnabled()) {
                log.debug("Selecting ivr scripts for domain: " + selectQuery);
            }
            resultSet = selectStmt.executeQuery(selectQuery);

            while (resultSet.next()) {
                String script = resultSet.getString(1);
                if ((script != null) && (script.length() > 0)) {
                    // Example: <disposition>{*}</disposition> becomes <disposition>{No
                    // Disposition}</disposition>. Only exact matches are replaced, since the
                    // patterns allow no whitespace inside the element.
                    script = script.replaceAll(STAR_DISPOSITION_PATTERN, NO_DISPOSITION);
                    script = script.replaceAll(TIMEOUT_DISPOSITION_PATTERN, HARDWARE_TIMEOUT_DISPOSITION);

                    // Every non-empty script is written back, whether or not a replacement
                    // happened.
                    updateStmt.setString(1, script);
                    updateStmt.setLong(2, resultSet.getLong(2));
                    updateStmt.execute();
                }
            }
        } finally {
            SqlUtil.close(resultSet);
            SqlUtil.close(selectStmt);
            SqlUtil.close(updateStmt);
        }
    }

    /**
     * For each campaign of the domain selected by its flags, upserts one pd_campaign_dispositions
     * row per id in the inherited preview-call list and one per id in the inherited
     * skip-preview-task list, each with its own flags value.
     */
    public static void insertPreviewDialingDispositionsForCampaigns(Connection conn, Long domainId)
            throws SQLException {
        final Statement selectStmt = conn.createStatement();
        // On a key collision only flags is replaced, so re-running leaves one row per key and just
        // rewrites flags. If an id is in both lists, the skip loop runs second, so its flags are
        // the ones left, given a key on the campaign/disposition pair.
        final String updateQuery =
                "Insert Into pd_campaign_dispositions (pd_campaign_fk, pd_disposition_fk, flags) " +
                        "Values (?,?,?) " +
                        "On Duplicate Key Update flags = Values ( flags )";
        final PreparedStatement updateStmt = conn.prepareStatement(updateQuery);
        ResultSet resultSet = null;
        try {
            // Selects campaigns whose flags have bit 27 (value 1<<27) set; the masked expression
            // itself is the WHERE condition, so any non-zero result counts as true.
            final String selectQuery = "Select id From pd_campaign Where " +
                    "domain_fk = " + domainId + " And " +
                    "flags&(1<<27)";
            if (log.isDebugEnabled()) {
                log.debug("Selecting outbound campaigns for domain: " + selectQuery);
            }
            resultSet = selectStmt.executeQuery(selectQuery);

            // One prepared upsert is reused for every campaign and disposition pair, each executed
            // individually.
            while (resultSet.next()) {
                // Rows for the preview-call list get FlagsUtil.set(0L, 1) as flags.
                for (Long dispositionId : DEFAULT_ALLOWED_DISPOSITIONS_FOR_PREVIEW_CALL) {
                    updateStmt.setLong(1, resultSet.getLong(1));
                    updateStmt.setLong(2, dispositionId);
                    updateStmt.setLong(3, FlagsUtil.set(0L, 1));
                    updateStmt.execute();
                }
                // Rows for the skip-preview-task list get FlagsUtil.set(0L, 2) as flags, written
                // after the preview-call rows for the same campaign.
                for (Long dispositionId : DEFAULT_ALLOWED_DISPOSITIONS_FOR_SKIP_PREVIEW_TASK) {
                    updateStmt.setLong(1, resultSet.getLong(1));
                    updateStmt.setLong(2, dispositionId);
                    updateStmt.setLong(3, FlagsUtil.set(0L, 2));
                    updateStmt.execute();
                }
            }
        } finally {
            SqlUtil.close(resultSet);
            SqlUtil.close(selectStmt);
            SqlUtil.close(updateStmt);
        }
    }
}
