/*
 * Stores and queries rows that tie a user id to an external employee ident under a data source
 * code, in one table of the customer database. Static methods create and drop that table, through
 * either a DBInfo or an already open Connection. The instance methods insert, update, delete and
 * select rows by id or by a where clause. Each one opens its own connection and wraps failures in
 * DatabaseException. The screen-recording methods fix the data source code to 'S': they list a
 * user's rows, find other users holding the same ident, and report which users in a set have no
 * ident, an empty one, or one longer than 128 characters.
 */
package com.syratec.datamodel.impl;

import com.syratec.cc.interfaces.VerintDataSourceIdent;
import com.syratec.datamodel.VerintDataSourceIdentTable;
import com.syratec.db.DatabaseException;
import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.UserKeyValue;
import com.google.common.annotations.VisibleForTesting;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class VerintDataSourceIdentTableImpl extends CustomerTableImpl implements VerintDataSourceIdentTable {
    public static final String TABLE_NAME = "verint_data_source_ident";
    private static final Logger LOG = Logger.getLogger(VerintDataSourceIdentTableImpl.class);

    /**
     * Query head joined with newlines that ends in "u.id in ", so the caller must append a
     * parenthesised id list. The left join keeps users with no row for the bound data source code;
     * those come back with null ident_id and ident_length. The where clause keeps only users with
     * no row, a null ident, or a character length outside 1 to 128 inclusive.
     */
    static final String GET_USERS_WITH_INCORRECT_SCREEN_RECORDING_CONFIG_SQL = Arrays
            .asList(
                    "select u.id, u.name, ",
                    "       vdsi.id as ident_id, ",
                    "       char_length(vdsi.external_emp_ident) as ident_length ",
                    "  from user_cust u ",
                    "     left join verint_data_source_ident vdsi ",
                    "         on vdsi.user_fk = u.id and vdsi.data_source_code = ? ",
                    "  where (vdsi.id is null ",
                    "        or vdsi.external_emp_ident is null ",
                    "        or char_length(vdsi.external_emp_ident) not between 1 and 128 ",
                    "    ) and u.id in " )
            .stream()
            .collect(Collectors.joining("\n"));

    /**
     * Finds owners of a given 'S' ident other than the user bound to the second parameter. A user
     * with several matching rows appears once per row.
     */
    @VisibleForTesting
    static final String GET_USERS_IDS_BY_SCREEN_RECORDING_IDENT_SQL =
            "SELECT user_fk FROM verint_data_source_ident WHERE data_source_code='S' AND external_emp_ident=? AND user_fk != ?";

    /**
     * Column labels read from the result set; they must match the select list and aliases in the
     * query above.
     */
    static final String GET_USERS_SQL_FIELD_NAME_ID = "id";
    static final String GET_USERS_SQL_FIELD_NAME_NAME = "name";

    static final String GET_USERS_SQL_FIELD_NAME_IDENT_ID = "ident_id";

    static final String GET_USERS_SQL_FIELD_NAME_IDENT_LENGTH = "ident_length";

    /**
     * The doubled backslash in the Java source yields a single backslash in the message text.
     */
    static final String NO_IDENT_FOUND_MESSAGE_TEMPLATE = "No Verint Domain\\Login entered";
    static final String EMPTY_IDENT_FOUND_MESSAGE_TEMPLATE = "Empty Verint Domain\\Login";
    static final String OVERSIZED_IDENT_FOUND_MESSAGE_TEMPLATE = "Verint Domain\\Login can't be more than 128 character lenght";

    /**
     * Separates several messages for one user in the map built by
     * getUsersWithIncorrectScreenRecordingConfig.
     */
    static final String ERROR_MESSAGE_DELIMITER = "; ";

    @VisibleForTesting
    static final String USER_FK_FIELD_NAME = "user_fk";

    public VerintDataSourceIdentTableImpl(DBInfo dbInfo) {
        super(TABLE_NAME, dbInfo, null);
    }

    /**
     * Opens a connection from the given DBInfo and delegates; any failure is logged and rethrown
     * as CreateException without the cause attached.
     */
    public static void createTable(
            final long partitionId, final DBInfo dbInfo, final boolean onlyIfNotExist)
            throws CreateException {

        try (Connection conn = getConnection(dbInfo)) {
            createTable(partitionId, conn, onlyIfNotExist);
        } catch (Exception e) {
            LOG.error("Exception in createTable(partitionId=" + partitionId + ") " + TABLE_NAME, e);
            throw new CreateException("Could not create table " + TABLE_NAME);
        }
    }

    /**
     * partitionId appears only in the log text of the DBInfo overload and is not used in the SQL.
     */
    public static void createTable(
            final long partitionId, final Connection conn, final boolean onlyIfNotExist)
            throws SQLException {

        // When onlyIfNotExist is set, an existing table short-circuits before the create. Without
        // it, the CREATE still has IF NOT EXISTS, so an existing table is left unchanged either
        // way.
        if (onlyIfNotExist) {
            try (PreparedStatement stmt = conn.prepareStatement("SHOW TABLES LIKE ?")) {
                stmt.setString(1, TABLE_NAME);
                try (ResultSet rs = stmt.executeQuery()) {
                    if (rs.next()) {
                        return;
                    }
                }
            }
        }
        try (PreparedStatement stmt = conn.prepareStatement(
                "CREATE TABLE IF NOT EXISTS `verint_data_source_ident` (" +
                        "`id` BIGINT NOT NULL PRIMARY KEY AUTO_INCREMENT, " +
                        "`flags` BIGINT NOT NULL DEFAULT '0', " +
                        "`user_fk` BIGINT NOT NULL, " +
                        "`data_source_code` VARCHAR(255) NOT NULL DEFAULT '', " +
                        "`external_emp_ident` VARCHAR(255) NOT NULL DEFAULT '', " +
                        "KEY `user_fk_data_source_code_index`(`user_fk`, `data_source_code`)" +
                        ")")) {

            LOG.debug("Creating table " + TABLE_NAME);
            stmt.executeUpdate();
        }
    }

    /**
     * Unlike createTable, keeps the original exception as the cause of the RemoveException.
     */
    public static void removeTable(
            final long partitionId,
            final DBInfo dbInfo) throws RemoveException {

        try (Connection conn = getConnection(dbInfo)) {
            removeTable(partitionId, conn);
        } catch (Exception e) {
            throw (RemoveException) new RemoveException("Could not drop " + TABLE_NAME).initCause(e);
        }
    }

    public static void removeTable(
            final long partitionId,
            final Connection conn) throws SQLException {

        try (Statement stmt = conn.createStatement()) {
            LOG.debug("Dropping table " + TABLE_NAME);
            stmt.execute("DROP TABLE IF EXISTS " + TABLE_NAME);
        }
    }

    @Override
    public VerintDataSourceIdent create(VerintDataSourceIdent verintDataSourceIdent)
            throws DatabaseException {

        String sql = null;
        // sql starts as null so the catch block can log whatever statement text had been built
        // when the failure happened.
        try (Connection conn = getConnection()) {
            sql = "INSERT INTO " + TABLE_NAME + " (user_fk , data_source_code , external_emp_ident) " +
                    "VALUES (?, ?, ?)";

            try (PreparedStatement stmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {

                int i = 0;
                stmt.setLong(++i, verintDataSourceIdent.getUserId());
                stmt.setString(++i, verintDataSourceIdent.getDataSourceCode());
                stmt.setString(++i, verintDataSourceIdent.getExternalEmpIdent());
                stmt.executeUpdate();
                // Writes the database-generated id back into the passed object, which is also what
                // the method returns. If no key row comes back, the object's id is left as it was.
                try (ResultSet rs = stmt.getGeneratedKeys()) {
                    if (rs.next()) {
                        verintDataSourceIdent.initId(rs.getLong(1));
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("Exception in create(), sql=" + sql + ", " + verintDataSourceIdent, e);
            throw new DatabaseException("Exception in create()", e);
        }
        return verintDataSourceIdent;
    }

    /**
     * Deletes by id only and returns the affected row count, so 0 means no row had that id.
     */
    @Override
    public int delete(VerintDataSourceIdent verintDataSourceIdent)
            throws DatabaseException {

        int result = 0;
        String sql = "DELETE FROM " + TABLE_NAME + " WHERE id = ?";
        try (Connection conn = getConnection()) {

            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                int i = 0;
                stmt.setLong(++i, verintDataSourceIdent.getId());
                result = stmt.executeUpdate();
            }
        } catch (Exception e) {
            LOG.error("Exception in delete(), sql=" + sql + ", " + verintDataSourceIdent, e);
            throw new DatabaseException("Exception in delete()", e);
        }
        return result;
    }

    /**
     * The where text is appended as given after "WHERE", and null means no filter. A limit of 0 or
     * less means no LIMIT clause. Rows come back in whatever order the database returns them,
     * since there is no ORDER BY.
     */
    @Override
    public List<VerintDataSourceIdent> fetch(String where, int limit)
            throws DatabaseException {

        ArrayList<VerintDataSourceIdent> result = new ArrayList<VerintDataSourceIdent>();
        String sql = "SELECT   id, user_fk, data_source_code, external_emp_ident FROM " + TABLE_NAME;
        if (where != null)
            sql += "  WHERE " + where;
        if (limit > 0)
            sql += " LIMIT " + limit;

        try (Connection conn = getConnection()) {
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        result.add(new VerintDataSourceIdent(
                                rs.getLong("id"),
                                rs.getLong("user_fk"),
                                rs.getString("data_source_code"),
                                rs.getString("external_emp_ident")));
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("Exception in fetch(), sql=" + sql, e);
            throw new DatabaseException("Exception in findById()", e);
        }
        return result;
    }

    /**
     * Builds "id=<id>" with limit 1 and turns an empty result into DatabaseException "Not found"
     * rather than returning null.
     */
    @Override
    public VerintDataSourceIdent findById(long id)
            throws DatabaseException {

        List<VerintDataSourceIdent> result = fetch("id=" + id, 1);
        if (result.isEmpty()) {
            throw new DatabaseException("Not found");
        }
        return result.get(0);
    }

    /**
     * Overwrites all three data columns of the row with the object's id and returns the affected
     * count. A count of 0 means that id has no row.
     */
    @Override
    public int update(VerintDataSourceIdent verintDataSourceIdent)
            throws DatabaseException {

        int rowsUpdated = 0;
        String sql = "UPDATE " + TABLE_NAME + " " +
                "SET  user_fk=?, data_source_code=?, external_emp_ident=? " +
                "WHERE id=?";

        try (Connection conn = getConnection()) {
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                int i = 0;
                stmt.setLong(++i, verintDataSourceIdent.getUserId());
                stmt.setString(++i, verintDataSourceIdent.getDataSourceCode());
                stmt.setString(++i, verintDataSourceIdent.getExternalEmpIdent());
                stmt.setLong(++i, verintDataSourceIdent.getId());
                rowsUpdated = stmt.executeUpdate();
            }
        } catch (Exception e) {
            LOG.error("Exception in update(), sql=" + sql + ", " + verintDataSourceIdent, e);
            throw new DatabaseException("Exception in update()", e);
        }

        return rowsUpdated;
    }

    /**
     * For userId 42 the filter becomes " user_fk=42 AND data_source_code='S'". Limit 0 returns
     * every such row, possibly none.
     */
    public List<VerintDataSourceIdent> getScreenRecordingIdent(long userId)
            throws DatabaseException {

        return fetch(" " + USER_FK_FIELD_NAME + "=" + userId +
                " AND data_source_code='" + "S" + "'", 0);
    }


    public List<Long> getUsersByScreenRecordingIdent(long userId, String externalIdent)
            throws DatabaseException {

        // Returns an empty list when no other user shares the ident. Only SQL and naming failures
        // are wrapped; runtime exceptions pass through unchanged.
        ArrayList<Long> result = new ArrayList<>();
        try (Connection conn = getConnection()) {
            try (PreparedStatement stmt = conn.prepareStatement(GET_USERS_IDS_BY_SCREEN_RECORDING_IDENT_SQL)) {
                stmt.setString(1, externalIdent);
                stmt.setLong(2, userId);
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        result.add(rs.getLong(USER_FK_FIELD_NAME));
                    }
                }
            }
        } catch (SQLException | NamingException e) {
            LOG.error("Exception in getUsersByScreenRecordingIdent(), sql=" + GET_USERS_IDS_BY_SCREEN_RECORDING_IDENT_SQL, e);
            throw new DatabaseException("Exception in getUsersByScreenRecordingIdent()", e);
        }
        return result;
    }

    /**
     * Creates a map from the given users whose screen recording ident is missing or invalid
     * to their errors, separated by "; ".
     *
     * @param userProfileId - user profile id, used in the error message
     * @param users - list of users for checking
     * @return resulting map of users and errors, or null if users is null
     * @throws DatabaseException - Throwed when have problems with connection to DB
     */
    public Map<UserKeyValue, String> getUsersWithIncorrectScreenRecordingConfig(Long userProfileId, Collection<UserKeyValue> users) throws DatabaseException {
        if (users == null) {
            return null;
        }

        // Builds a comma-separated id list from the users. For users with ids 4 and 7 the query
        // ends in "u.id in  ( 4, 7 ) ".
        StringBuilder sb = new StringBuilder();
        for (UserKeyValue u : users) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(u.getId());
        }
        Map<UserKeyValue, String> result = new HashMap<>();
        // An empty collection gives an empty map with no query, and avoids sending "in ( )" to the
        // database.
        if (sb.length() == 0) { // no records to be checked
            return result;
        }
        String sql = GET_USERS_WITH_INCORRECT_SCREEN_RECORDING_CONFIG_SQL + " ( " + sb.toString() + " ) ";

        try (Connection conn = getConnection()) {
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                // Binds the data source code used by the join, the same 'S' hard-coded in the
                // other screen-recording methods.
                stmt.setString(1, "S");
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        UserKeyValue userKeyValue =
                                new UserKeyValue(rs.getLong(GET_USERS_SQL_FIELD_NAME_ID),
                                        rs.getString(GET_USERS_SQL_FIELD_NAME_NAME));
                        // getLong returns 0 for SQL NULL, so wasNull is needed to tell a missing
                        // join row or null ident from a real value.
                        Long identId = rs.getLong(GET_USERS_SQL_FIELD_NAME_IDENT_ID);
                        if (rs.wasNull()) {
                            identId = null;
                        }
                        Long identLength = rs.getLong(GET_USERS_SQL_FIELD_NAME_IDENT_LENGTH);
                        if (rs.wasNull()) {
                            identLength = null;
                        }
                        // Given the query's where clause, each returned row falls into one of the
                        // three branches below. For example, no row gives the "No" message, an
                        // empty string (length 0) or a null ident gives "Empty", and a
                        // 130-character ident gives the oversized message.
                        String resultError = "Internal error";
                        if (identId == null) {
                            resultError = NO_IDENT_FOUND_MESSAGE_TEMPLATE;
                        } else if (identLength == null || identLength < 1) {
                            resultError = EMPTY_IDENT_FOUND_MESSAGE_TEMPLATE;
                        } else if (identLength > 128) {
                            resultError = OVERSIZED_IDENT_FOUND_MESSAGE_TEMPLATE;
                        }
                        // Append to an earlier error of the same user
                        String prevResultError = result.get(userKeyValue);
                        // A user whose UserKeyValue equals an earlier key, such as one with two
                        // 'S' rows, ends up with both messages, for example "Empty Verint
                        // Domain\Login; Verint Domain\Login can't be more than 128 character
                        // lenght".
                        result.put(userKeyValue, prevResultError == null ? resultError : prevResultError + ERROR_MESSAGE_DELIMITER + resultError);
                    }

                }
            }
        } catch (SQLException | NamingException e) {
            // The message includes the full SQL with its id list, and the same text is both logged
            // and carried by the thrown exception.
            String errorMsg = String.format("Exception in getUsersWithIncorrectScreenRecordingConfig(), userProfileId = %d, sql = %s", userProfileId, sql);
            LOG.error(errorMsg, e);
            throw new DatabaseException(errorMsg, e);

        }

        return result;
    }

    /**
     * Returns the class-wide logger that the static and instance methods here also write to.
     */
    @Override
    protected Logger getLogger() {
        return LOG;
    }

}
