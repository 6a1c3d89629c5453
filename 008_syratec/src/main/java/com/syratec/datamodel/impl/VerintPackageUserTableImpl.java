/*
 * Keeps the verint_package_user link table, where each row pairs a package id with a user id.
 * Static helpers create and drop the table and fill it for a whole domain. They take either a
 * DBInfo, which opens and closes its own connection, or a caller's Connection. Instance methods
 * read, toggle and delete one user's rows through the base class's getConnection(). initDefault
 * runs its steps in a fixed order: delete the domain's rows, set a flags3 bit on its users, then
 * insert rows per package.
 */
package com.syratec.datamodel.impl;

import com.syratec.db.DatabaseException;
import com.syratec.inf.DBInfo;
import com.syratec.verint.VerintPackage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class VerintPackageUserTableImpl extends CustomerTableImpl {

    /**
     * The name is concatenated into every statement and is also the SHOW TABLES LIKE pattern.
     */
    public final static String TABLE_NAME = "verint_package_user";
    private final static Logger LOG = Logger.getLogger(VerintPackageUserTableImpl.class);

    public VerintPackageUserTableImpl(final DBInfo dbInfo) {
        super(TABLE_NAME, dbInfo, null);
    }

    /**
     * getConnection failures are caught too, so any error, whatever its type, reaches the caller
     * as a CreateException after being logged with its cause.
     */
    public static void createTable(long partitionId, DBInfo dbInfo, boolean ifNotExists) throws CreateException {
        try (Connection conn = getConnection(dbInfo)) {
            createTable(partitionId, conn, ifNotExists);
        } catch (Exception ex) {
            LOG.error("Exception in createTable(partitionId=" + partitionId + ") " + TABLE_NAME, ex);
            CreateException ce = new CreateException("Could not create table " + TABLE_NAME);
            throw ce;
        }
    }

    public static void createTable(long partitionId, Connection conn, boolean ifNotExists) throws SQLException {
        // Any row returned by SHOW TABLES LIKE counts as existing and skips the create. When
        // ifNotExists is false the CREATE still carries IF NOT EXISTS, so an existing table is not
        // an error either way.
        if (ifNotExists) {
            try (PreparedStatement stmt = conn.prepareStatement("SHOW TABLES LIKE ?")) {
                stmt.setString(1, TABLE_NAME);
                try (ResultSet rs = stmt.executeQuery()) {
                    if (rs.next()) {
                        return;           // table exists
                    }
                }
            }
        }

        // Both keys are plain indexes with no primary or unique key, so the schema itself does not
        // stop a duplicate (package, user) pair.
        try (PreparedStatement stmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS `" + TABLE_NAME + "` ("
                + "`verint_package_fk` INT NOT NULL, "
                + "`user_fk` BIGINT NOT NULL, "
                + "KEY `verint_package_fk_index`(`verint_package_fk`), "
                + "KEY `user_fk_verint_package_fk_index`(`user_fk`, `verint_package_fk`)"
                + ")")) {

            LOG.debug("Creating table " + TABLE_NAME);

            stmt.executeUpdate();
        }
    }

    public static void setSendToVerintFlag(long domainId, Connection conn) throws SQLException {
        // The parameter is offset by 128 before shifting, so 172 gives 1<<44. The OR sets that bit
        // on every user in the domain and leaves the other bits alone. MySQL bit operators return
        // unsigned BIGINT, and the CAST turns the result back to signed for storage.
        String sql = "UPDATE user_cust SET flags3 = CAST((flags3 | (1<<(?-128))) AS SIGNED) WHERE domain_fk=?";
        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setInt(1, 172);
            stmt.setLong(2, domainId);
            stmt.executeUpdate();
        }
    }

    /**
     * Replaces all rows for the domain's users with fresh ones built from packages, working
     * against user_cust by domain_fk.
     */
    public static void initDefault(long domainId, Connection conn, List<Integer> packages) throws SQLException {
        // clean up
        try (PreparedStatement stmt = conn.prepareStatement("DELETE FROM `" + TABLE_NAME + "`"
                + " WHERE user_fk IN (SELECT id FROM user_cust WHERE domain_fk=?)")) {
            // The delete runs before the null or empty check, so an empty package list still
            // leaves the domain's users with no rows.
            stmt.setLong(1, domainId);
            stmt.executeUpdate();
        }
        // Screen recording is held back from the loop and inserted afterwards with its own
        // filtered query.
        boolean isScreenRecording = false;

        LOG.debug("Enable Verint for all users in domain " + domainId + ", packages: " + packages);
        // Returning here skips setSendToVerintFlag, so an empty list clears rows without touching
        // flags3.
        if (packages == null || packages.isEmpty()) {
            return;
        }
        setSendToVerintFlag(domainId, conn);

        // Each run inserts one row per user in the domain. Two non-screen-recording packages and
        // three users give six rows.
        String sql = "INSERT INTO `" + TABLE_NAME + "` (verint_package_fk, user_fk) SELECT ?, id FROM user_cust WHERE domain_fk=?";

        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (Integer p : packages) {
                // Matching ids are only noted here, so no unfiltered row is written for this
                // package.
                if (p == VerintPackage.SCREEN_RECORDING.getId()) {
                    isScreenRecording = true;
                    continue;
                }
                stmt.setInt(1, p);
                stmt.setLong(2, domainId);
                stmt.executeUpdate();
            }
        }
        if (isScreenRecording) {

            // enable screen recording only for users whose flags3 bit 168 is set
            String sql2 = "INSERT INTO `" + TABLE_NAME + "` (verint_package_fk, user_fk) SELECT ?, id FROM user_cust"
                    + " WHERE domain_fk=? AND flags3 & CAST((1<<(?-128)) AS SIGNED) != 0";

            try (PreparedStatement stmt = conn.prepareStatement(sql2)) {

                LOG.debug("Enable Verint Screen Recording for users in domain " + domainId);

                stmt.setInt(1, VerintPackage.SCREEN_RECORDING.getId());
                stmt.setLong(2, domainId);
                stmt.setInt(3, 168);
                stmt.executeUpdate();
            }
        }
    }

    /**
     * Unlike createTable, the original exception is attached as the cause of the RemoveException.
     */
    public static void removeTable(long partitionId, DBInfo dbInfo) throws RemoveException {
        try (Connection conn = getConnection(dbInfo)) {
            removeTable(partitionId, conn);
        } catch (Exception ex) {
            throw (RemoveException) new RemoveException("Could not drop " + TABLE_NAME).initCause(ex);
        }
    }

    public static void removeTable(long partitionId, Connection conn) throws SQLException {
        try (Statement stmt = conn.createStatement()) {
            LOG.debug("Dropping table " + TABLE_NAME);
            // IF EXISTS makes dropping a missing table succeed silently. The table name is fixed,
            // so a plain Statement needs no parameters.
            stmt.execute("DROP TABLE IF EXISTS " + TABLE_NAME);
        }
    }

    @Override
    protected Logger getLogger() {
        // Gives the base class this table's logger, so its messages carry this class name.
        return LOG;
    }


    /**
     * Returns the package ids in the order the database yields them, or an empty list when the
     * user has no rows.
     */
    public List<Integer> getVerintPackages(Long userId)   throws DatabaseException {
        List<Integer> result = new ArrayList<>();
        String sql = "SELECT   verint_package_fk FROM " + TABLE_NAME + " "
                + " WHERE user_fk=? ";

        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setLong(1, userId);
            try(ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    result.add(rs.getInt("verint_package_fk"));
                }
            }
        } catch (NamingException | SQLException ex) {
            LOG.error("Exception in getVerintPackages(userId=" + userId + "), sql=" + sql, ex);
            throw new DatabaseException("Exception in getVerintPackages(userId=" + userId + ")", ex);
        }
        return result;
    }

    /**
     * The sql must bind the package id first and the user id second. It returns true if at least
     * one row matches.
     */
    private boolean isVerintPackageSet(Connection conn, String sql, Long userId, Integer packageId) throws SQLException {
        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setInt(1, packageId);
            stmt.setLong(2, userId);
            try(ResultSet rs = stmt.executeQuery()) {
                return rs.next();
            }
        }
    }


    /**
     * Idempotent toggle. It checks for a matching row on one connection, then inserts only when
     * absent and deletes only when present. Repeating a call changes nothing.
     */
    public void setVerintPackage(Long userId, Integer packageId, boolean isSelected) throws DatabaseException {
        String sql = "SELECT 1 FROM " + TABLE_NAME
                + " WHERE verint_package_fk = ? AND user_fk=?";
        try (Connection conn = getConnection();) {
            if (isSelected) {
                if (!isVerintPackageSet(conn, sql, userId, packageId)) {
                    // sql is reassigned rather than using a new variable, so the catch block logs
                    // whichever statement was last in use.
                    sql = "INSERT INTO verint_package_user (verint_package_fk, user_fk)"
                            + " VALUES (?, ?)";
                    try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                        stmt.setInt(1, packageId);
                        stmt.setLong(2, userId);
                        stmt.execute();
                    }
                }
            } else {
                if (isVerintPackageSet(conn, sql, userId, packageId)) {
                    // The delete removes every matching row, including any duplicate pairs.
                    sql = "DELETE FROM verint_package_user WHERE verint_package_fk = ? AND user_fk=?";
                    try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                        stmt.setInt(1, packageId);
                        stmt.setLong(2, userId);
                        stmt.execute();
                    }
                }
            }
        } catch (NamingException | SQLException ex) {
            LOG.error("Exception in setVerintPackage(userId=" + userId + ", packageId=" + packageId
                    + ", isSelected=" + isSelected + ") sql=" + sql, ex);
            throw new DatabaseException("Exception in setVerintPackage(userId=" + userId + ", packageId=" + packageId
                    + ", isSelected=" + isSelected + ")", ex);
        }

    }

    /**
     * Returns the number of rows deleted, 0 when the user had none.
     */
    public int removeVerintPackages(Long userId) throws DatabaseException {
        String sql = "DELETE FROM " + TABLE_NAME
                + " WHERE user_fk=? ";
        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setLong(1, userId);
            return stmt.executeUpdate();
        } catch (NamingException | SQLException ex) {
            LOG.error("Exception in removeVerintPackages(userId=" + userId + ") sql = " + sql, ex);
            throw new DatabaseException("Exception in removeVerintPackages(userId=" + userId + ")", ex);
        }
    }

}
