/*
 * Keeps the link table between Verint package ids and user profiles in a customer database. Static
 * methods create and drop the table and assign packages to every profile in a domain, while
 * instance methods read, toggle and clear the packages of one profile. Static methods either take
 * a DBInfo and open their own connection, or use a Connection the caller passes in. Instance
 * methods get their connection from the inherited getConnection(). initDefault first deletes the
 * domain's rows, then calls setSendToVerintFlag, then inserts the new rows.
 */
package com.syratec.datamodel.impl;

import com.syratec.db.DatabaseException;
import com.syratec.inf.DBInfo;
import com.syratec.util.FlagsUtil;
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

public class VerintPackageUserProfileTableImpl extends CustomerTableImpl {

    public static final String TABLE_NAME = "verint_package_user_profile";
    private static final Logger LOG = Logger.getLogger(VerintPackageUserProfileTableImpl.class);

    /**
     * Binds the inherited table helper to TABLE_NAME and the given database, so the instance
     * methods' getConnection() reaches that database.
     */
    public VerintPackageUserProfileTableImpl(DBInfo dbInfo) {
        super(TABLE_NAME, dbInfo, null);
    }

    /**
     * Opens a connection from dbInfo and passes flagsColumnNeeded on as the onlyIfNotExist
     * argument of the Connection overload. Any failure, including from getConnection, is logged
     * with the partition id and rethrown as a CreateException that carries only the table name.
     */
    public static void createTable(long pId, DBInfo dbInfo, final boolean flagsColumnNeeded)
            throws CreateException {
        try (Connection con = getConnection(dbInfo)) {
            createTable(pId, con, flagsColumnNeeded);
        } catch (Exception e) {
            LOG.error("Exception in createTable(partitionId=" + pId + ") " + TABLE_NAME, e);
            throw new CreateException("Could not create table " + TABLE_NAME);
        }
    }

    public static void createTable(final long partitionId, Connection con, boolean onlyIfNotExist) throws SQLException {

        // When true, a SHOW TABLES LIKE query on the table name returns early if any row comes
        // back, so no CREATE statement is sent.
        if (onlyIfNotExist) {
            try (PreparedStatement ps = con.prepareStatement("SHOW TABLES LIKE ?")) {
                ps.setString(1, TABLE_NAME);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        // table TABLE_NAME already exists
                        return;
                    }
                }
            }
        }

        // The composite index leads with user_profile_fk, which serves the per-profile selects and
        // deletes below and the exact-pair check in isVerintPackageSet. Neither key is UNIQUE, so
        // the table itself accepts duplicate pairs.
        String s = "CREATE TABLE IF NOT EXISTS `" + TABLE_NAME + "` ("
                + "`verint_package_fk` INT NOT NULL, "
                + "`user_profile_fk` BIGINT NOT NULL, "
                + "KEY `verint_package_fk_index`(`verint_package_fk`), "
                + "KEY `user_profile_fk_verint_package_fk_index`(`user_profile_fk`, `verint_package_fk`)"
                + ")";
        try (PreparedStatement ps = con.prepareStatement(s)) {
            LOG.debug("Creating table " + TABLE_NAME);
            ps.executeUpdate();
        }
    }


    /**
     * Handles each profile of the domain one row at a time: it parses the flags string into 256
     * booleans, sets position 172 and writes the string back. Profiles that already have that
     * position set are still updated. Both statements are prepared once and reused for every row.
     */
    public static void setSendToVerintFlag(long domainPK, Connection con) throws SQLException {
        try (PreparedStatement stmt = con.prepareStatement("SELECT id, flags FROM user_profile WHERE domain_fk=?");
             PreparedStatement updateStmt = con.prepareStatement("UPDATE user_profile SET flags = ? WHERE id=?")) {
            stmt.setLong(1, domainPK);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    long userProfileId = rs.getLong("id");
                    boolean[] flags = FlagsUtil.fromString(rs.getString("flags"), 256);
                    FlagsUtil.set(flags, 172, true);

                    updateStmt.setString(1, FlagsUtil.asString(flags));
                    updateStmt.setLong(2, userProfileId);

                    updateStmt.executeUpdate();
                }
            }
        }
    }

    public static void initDefault(long domainPK, Connection con, List<Integer> packageIds) throws SQLException {
        // The DELETE clears only the rows of profiles in domainPK, and this runs before the null
        // or empty check, so such a call still clears that domain's rows.
        try (PreparedStatement stmt = con.prepareStatement("DELETE FROM `" + TABLE_NAME + "` WHERE user_profile_fk IN (SELECT id FROM user_profile WHERE domain_fk=?)")) {
            stmt.setLong(1, domainPK);
            stmt.executeUpdate();
        }
        // Records whether the screen-recording id appeared, so that package is inserted once after
        // the loop with its own filter.
        boolean screenRecordingPackage = false;

        LOG.debug("Enable Verint for all profiles in domain " + domainPK + ", packages: " + packageIds);
        if (packageIds == null || packageIds.isEmpty()) {
            return;
        }
        // Reached only when at least one package id is given, so a null or empty list leaves the
        // flags untouched.
        setSendToVerintFlag(domainPK, con);
        // Each execution adds one row per profile in the domain. For example, 3 profiles and ids
        // [1, 2] give 6 rows. A repeated non-screen id inserts its rows again, because the DELETE
        // above ran only once.
        try (PreparedStatement stmt = con.prepareStatement("INSERT INTO `" + TABLE_NAME + "` (verint_package_fk, user_profile_fk) SELECT ?, id FROM user_profile WHERE domain_fk=?")) {
            for (Integer packageId : packageIds) {
                if (packageId == VerintPackage.SCREEN_RECORDING.getId()) {
                    screenRecordingPackage = true;
                } else {
                    stmt.setInt(1, packageId);
                    stmt.setLong(2, domainPK);
                    stmt.executeUpdate();
                }
            }
        }
        // However many times the screen-recording id appeared, this insert runs once. It reaches
        // only profiles whose flags string has '1' at character ?+1. SQL SUBSTRING counts from 1,
        // so binding 168 reads character 169, which is zero-based index 168.
        if (screenRecordingPackage) {
            String sqlAddScreenRecording = "INSERT INTO `" + TABLE_NAME + "` (verint_package_fk, user_profile_fk) SELECT ?, id FROM user_profile WHERE domain_fk=? AND substring(flags,?+1,1)='1' ";
            try (PreparedStatement stmt = con.prepareStatement(sqlAddScreenRecording)) {
                LOG.debug("Enable Verint Screen Recording for profiles in domain " + domainPK);
                stmt.setInt(1, VerintPackage.SCREEN_RECORDING.getId());
                stmt.setLong(2, domainPK);
                stmt.setInt(3, 168);
                stmt.executeUpdate();
            }
        }


    }

    /**
     * Any failure becomes a RemoveException, with the original exception attached as its cause.
     */
    public static void removeTable(long pId, DBInfo dbInfo)
            throws RemoveException {
        try (Connection con = getConnection(dbInfo)) {
            removeTable(pId, con);
        } catch (Exception ex) {
            throw (RemoveException) new RemoveException("Could not drop " + TABLE_NAME).initCause(ex);
        }
    }

    /**
     * Note: The effect of calling this method is physical removal of the table from the database.
     * The table cannot be recovered. The table data and the table definition are removed.
     */
    public static void removeTable(final long partitionId, Connection con)
            throws SQLException {

        try (Statement stmt = con.createStatement()) {
            LOG.debug("Dropping table " + TABLE_NAME);
            stmt.execute("DROP TABLE IF EXISTS " + TABLE_NAME);
        }
    }

    /**
     * Returns this class's logger for use through the inherited table code.
     */
    protected Logger getLogger() {
        return LOG;
    }

    /**
     * Returns the profile's package ids in the order the query yields them, or an empty list when
     * it has none. Duplicate rows come back as duplicate ids. sql is declared before the try so
     * the catch can log it.
     */
    public List<Integer> getVerintPackages(Long userProfileId) throws DatabaseException {
        String sql = null;
        try {
            List<Integer> l = new ArrayList<>();
            sql = "SELECT " +
                    "  verint_package_fk " +
                    "FROM verint_package_user_profile " +
                    " WHERE user_profile_fk=? ";

            try (Connection con = getConnection();
                 PreparedStatement stmt = con.prepareStatement(sql);) {
                stmt.setLong(1, userProfileId);
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        l.add(rs.getInt("verint_package_fk"));
                    }
                }
            }
            return l;
        } catch (NamingException | SQLException e) {
            LOG.error("SQLException in getVerintPackages(userProfileId=" + userProfileId + " ) sql=" + sql, e);
            throw new DatabaseException("Exception in getVerintPackages(userProfileId=" + userProfileId + ")", e);
        }
    }

    /**
     * Binds the package id first and the profile id second, matching the placeholder order of the
     * SELECT passed in. Returns true as soon as one matching row exists.
     */
    private boolean isVerintPackageSet(Connection con, String sql, Long userProfileId, Integer packageId) throws SQLException {
        try (PreparedStatement stmt = con.prepareStatement(sql)) {
            stmt.setInt(1, packageId);
            stmt.setLong(2, userProfileId);
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Makes the pair present or absent. Selecting inserts only when the pair is missing, which
     * keeps this path from adding duplicates. Deselecting deletes every copy of the pair once one
     * is found. The check and the write are separate statements on the same connection. sql is
     * reassigned at each step, so the error log shows the statement prepared last.
     */
    public void setVerintPackage(Long userProfileId, Integer packageId, boolean isSelected) throws DatabaseException {
        String sql = null;
        try {
            sql = "SELECT 1 FROM verint_package_user_profile WHERE verint_package_fk = ? AND user_profile_fk=?";
            try (Connection con = getConnection();) {
                if (isSelected) {
                    if (!isVerintPackageSet(con, sql, userProfileId, packageId)) {
                        sql = "INSERT INTO verint_package_user_profile (verint_package_fk, user_profile_fk) VALUES (?, ?)";
                        try (PreparedStatement stmt = con.prepareStatement(sql);) {
                            stmt.setInt(1, packageId);
                            stmt.setLong(2, userProfileId);
                            stmt.execute();
                        }
                    }
                } else {
                    if (isVerintPackageSet(con, sql, userProfileId, packageId)) {
                        sql = "DELETE FROM verint_package_user_profile WHERE verint_package_fk = ? AND user_profile_fk=?";
                        try (PreparedStatement stmt = con.prepareStatement(sql);) {
                            stmt.setInt(1, packageId);
                            stmt.setLong(2, userProfileId);
                            stmt.execute();
                        }
                    }
                }
            }
        } catch (NamingException | SQLException e) {
            LOG.error("Exception in setVerintPackage(userProfileId=" + userProfileId + ", packageId = " + packageId + ", isSelected = " + isSelected + "), sql= " + sql, e);
            throw new DatabaseException("SQLException in setVerintPackage(userProfileId=" + userProfileId + ", packageId=" + packageId + ", isSelected=" + isSelected + ")", e);
        }
    }

    /**
     * Deletes every package row of the profile and returns the count from executeUpdate, which is
     * 0 when it had none. Unlike the other instance methods, it catches any Exception and rethrows
     * it as a DatabaseException.
     */
    public int removeVerintPackages(Long userProfileId) throws DatabaseException {
        String sql = null;
        try {
            sql = "DELETE FROM verint_package_user_profile WHERE user_profile_fk=? ";
            try (Connection con = getConnection();
                 PreparedStatement stmt = con.prepareStatement(sql);) {

                stmt.setLong(1, userProfileId);
                return stmt.executeUpdate();

            }
        } catch (Exception e) {
            LOG.error("Exception in removeVerintPackages(userProfileId=" + userProfileId + ") sql = " + sql, e);
            throw new DatabaseException("Exception in removeVerintPackages(userProfileId=" + userProfileId + ")", e);
        }
    }
}
