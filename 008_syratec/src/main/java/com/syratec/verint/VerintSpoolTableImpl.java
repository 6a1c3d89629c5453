/*
 * Creates and drops the spool table in a customer database, and writes, counts, lists and deletes
 * its rows. Methods that take a Connection use the caller's connection and leave it open; the
 * others open their own through DBCon and close it. The per-domain and per-host queries catch
 * every failure, log it and return a marker (-1 or the error text) instead of throwing.
 */
package com.syratec.verint;

import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.DBCon;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.ejb.CreateException;

import org.apache.log4j.Logger;

/**
 * The verint_spool table of a customer database: one row for each file that a Verint adapter
 * failed to deliver, with the host that tried, the file, its size and time, and the error.
 */
public final class VerintSpoolTableImpl {

    private static final Logger LOG = Logger.getLogger(VerintSpoolTableImpl.class);

    public static final String TABLE_NAME = "verint_spool";

    /**
     * IF NOT EXISTS turns repeated creation into a no-op; times are stored as BIGINT numbers, and
     * domain_host is indexed for the per-host count.
     */
    private static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS `" + TABLE_NAME + "` ("
            + " `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,"
            + " `domain_host` VARCHAR(255) NOT NULL,"
            + " `file` VARCHAR(1024) NOT NULL,"
            + " `length` BIGINT NOT NULL,"
            + " `ts` BIGINT NOT NULL,"
            + " `error` TEXT,"
            + " `created` BIGINT NOT NULL,"
            + " KEY `domain_host_idx` (`domain_host`)"
            + ")";

    private VerintSpoolTableImpl() {
    }

    public static void createTable(DBInfo dbInfo) throws CreateException {
        try (Connection conn = DBCon.getCustomerConnection(dbInfo); Statement st = conn.createStatement()) {
            LOG.debug("Creating table " + TABLE_NAME + " in " + dbInfo.toLogString());
            st.executeUpdate(CREATE_SQL);
        } catch (SQLException | javax.naming.NamingException e) {
            // initCause keeps the SQL or naming failure as the cause of the CreateException.
            throw (CreateException) new CreateException("Failed to create table " + TABLE_NAME).initCause(e);
        }
    }

    public static void dropTable(DBInfo dbInfo) throws SQLException, javax.naming.NamingException {
        try (Connection conn = DBCon.getCustomerConnection(dbInfo); Statement st = conn.createStatement()) {
            st.executeUpdate("DROP TABLE IF EXISTS `" + TABLE_NAME + "`");
        }
    }

    /**
     * Runs on the caller's connection and neither commits nor closes it, so the insert joins
     * whatever transaction the caller has open.
     */
    public static void insert(Connection conn, String domainHost, String file, long length, long ts, String error,
            long created) throws SQLException {
        try (PreparedStatement st = conn.prepareStatement("INSERT INTO `" + TABLE_NAME
                + "` (domain_host, file, length, ts, error, created) VALUES (?, ?, ?, ?, ?, ?)")) {
            st.setString(1, domainHost);
            st.setString(2, file);
            st.setLong(3, length);
            st.setLong(4, ts);
            st.setString(5, error);
            st.setLong(6, created);
            st.executeUpdate();
        }
    }

    public static long count(Connection conn) throws SQLException {
        try (Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("SELECT COUNT(id) FROM `" + TABLE_NAME + "`")) {
            // COUNT always yields one row; the 0 fallback only covers a result with none.
            return rs.next() ? rs.getLong(1) : 0;
        }
    }

    /**
     * Deletes the rows of the domain's database whose file matches the pattern (SQL LIKE, inside
     * '%...%').
     *
     * @return the rows deleted, or -1 when the database cannot be reached
     */
    public static long eraseErrors(long domainId, String filePattern) {
        // Any failure, including the database lookup for the domain, is logged and reported as -1,
        // so 0 means nothing matched.
        try (Connection conn = DBCon.getCustomerConnection(DBInfo.getByDomainId(domainId));
             PreparedStatement st = conn.prepareStatement("DELETE FROM `" + TABLE_NAME + "` WHERE file LIKE ?")) {
            // The pattern is wrapped in %, so "rec1" matches any file that contains rec1, and a
            // null pattern becomes %% and matches every row; % and _ inside the pattern still act
            // as wildcards.
            st.setString(1, like(filePattern));
            return st.executeUpdate();
        } catch (Exception e) {
            LOG.error("eraseErrors(" + domainId + ", " + filePattern + ")", e);
            return -1;
        }
    }

    /**
     * The host, file and error of the rows of the domain's database whose file matches the
     * pattern, one row a line.
     */
    public static String getErrors(long domainId, String filePattern) {
        StringBuilder sb = new StringBuilder();
        try (Connection conn = DBCon.getCustomerConnection(DBInfo.getByDomainId(domainId));
             PreparedStatement st = conn.prepareStatement(
                     "SELECT domain_host, file, error FROM `" + TABLE_NAME + "` WHERE file LIKE ? ORDER BY id")) {
            st.setString(1, like(filePattern));
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    // Columns are tab separated, and a null error is appended as the text "null".
                    sb.append(rs.getString(1)).append('\t').append(rs.getString(2)).append('\t')
                            .append(rs.getString(3)).append('\n');
                }
            }
        } catch (Exception e) {
            LOG.error("getErrors(" + domainId + ", " + filePattern + ")", e);
            // On failure the exception message is returned in place of the rows.
            return e.getMessage();
        }
        return sb.toString();
    }

    /**
     * The rows this host left in all customer databases.
     */
    public static long getErrorCountPerDomainHost(String domainHost) {
        // A set, so tenants whose partition ids map to equal DBInfo values are counted only once.
        Set<DBInfo> dbs = new LinkedHashSet<DBInfo>();
        try (Connection conn = DBCon.getAppConnection(false);
             Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("SELECT id FROM tenant")) {
            while (rs.next()) {
                dbs.add(DBInfo.getByPartitionId(rs.getLong(1)));
            }
        } catch (Exception e) {
            LOG.error("getErrorCountPerDomainHost(" + domainHost + ")", e);
            // Only a failure to read the tenant list gives -1.
            return -1;
        }
        long total = 0;
        for (DBInfo db : dbs) {
            try (Connection conn = DBCon.getCustomerConnection(db);
                 PreparedStatement st = conn.prepareStatement(
                         "SELECT COUNT(id) FROM `" + TABLE_NAME + "` WHERE domain_host = ?")) {
                st.setString(1, domainHost);
                try (ResultSet rs = st.executeQuery()) {
                    if (rs.next()) {
                        total += rs.getLong(1);
                    }
                }
            } catch (Exception e) {
                // A database that cannot be read is logged and skipped, so the total can leave out
                // its rows.
                LOG.warn("Cannot count " + TABLE_NAME + " in " + db.toLogString() + ": " + e.getMessage());
            }
        }
        return total;
    }

    private static String like(String pattern) {
        return "%" + (pattern == null ? "" : pattern) + "%";
    }
}
