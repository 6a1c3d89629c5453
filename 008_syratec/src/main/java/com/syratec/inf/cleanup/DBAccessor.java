/*
 * Static entry point for database access during cleanup. Connection lookup, replication-lag checks
 * and DBInfo resolution are delegated to two swappable provider objects held in static fields that
 * all callers share. executeQuery walks a result set row by row through a callback. The default
 * providers wrap the platform's DBCon and DBInfo lookups and turn their failures into
 * SQLException.
 */
package com.syratec.inf.cleanup;

import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.DBCon;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class DBAccessor {

    public static final Logger log = Logger.getLogger(DBAccessor.class);

    /**
     * Shared by every caller; replacing it through the setter affects all later calls.
     */
    private static DBConnectionProvider connectionProvider = new DefaultDBConnectionProvider();
    private static DBInfoProvider dbInfoProvider = new DefaultDBInfoProvider();

    /**
     * Negative sentinels, so they cannot be mistaken for a real lag, which is zero or more
     * seconds.
     */
    public static final int REPLICATION_SLAVE_NOT_RUNNING = -1;
    public static final int REPLICATION_CHECK_ERROR = -2;

    private DBAccessor() {
    }

    /**
     * Package-private, so only same-package code can swap the providers.
     */
    static void setDBInfoProvider(DBInfoProvider dbInfoProvider) {
        DBAccessor.dbInfoProvider = dbInfoProvider;
    }

    static void setDBConnectionProvider(DBConnectionProvider connectionProvider) {
        DBAccessor.connectionProvider = connectionProvider;
    }

    public static Connection getConnection(DBInfo dbInfo, boolean readOnly) throws SQLException {
        return connectionProvider.getConnection(dbInfo, readOnly);
    }

    public static DBInfo getDBInfo(long domainId) throws SQLException {
        return dbInfoProvider.getDBInfo(domainId);
    }

    public static int getReplicationDelay(DBInfo dbInfo) throws SQLException {
        return connectionProvider.getReplicationDelay(dbInfo);
    }

    /**
     * Closes the statement and result set but not the connection, which stays owned by the caller.
     * An exception from the reader stops iteration and propagates after closing.
     */
    public static void executeQuery(Connection conn, String sql, ResultSetReader reader) throws SQLException {
        try (Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            while (rs.next()) {
                reader.onDataRow(rs);
            }
        }
    }

    public static class DefaultDBInfoProvider implements DBInfoProvider {
        @Override
        public DBInfo getDBInfo(long domainId) throws SQLException {
            try {
                return DBInfo.getByDomainId(domainId);
            } catch (Exception e) {
                throw new SQLException("Cannot find DBInfo for domain " + domainId, e);
            }
        }
    }

    public static class DefaultDBConnectionProvider implements DBConnectionProvider {
        @Override
        public Connection getConnection(DBInfo dbInfo, boolean readOnly) throws SQLException {
            try {
                // A null dbInfo selects the application database and passes the inverted readOnly
                // flag. Otherwise a read-only request uses getRepCustomerConnection and a writable
                // one uses getCustomerConnection.
                if (dbInfo == null) {
                    return DBCon.getAppConnection(!readOnly);
                } else if (readOnly) {
                    return DBCon.getRepCustomerConnection(dbInfo);
                } else {
                    return DBCon.getCustomerConnection(dbInfo);
                }
            } catch (NamingException e) {
                throw new SQLException("Exception while trying to get connection for " + dbInfo, e);
            }

        }

        @Override
        public int getReplicationDelay(DBInfo dbInfo) throws SQLException {

            // Uses the read-only connection for the same dbInfo, so the lag is measured on the
            // connection that readers actually use.
            try (Connection conn = getConnection(dbInfo, true);
                 Statement stmt = conn.createStatement();
                 ResultSet rs = stmt.executeQuery("show slave status")) {
                if (rs.next()) {
                    // Per JDBC, getInt returns 0 for SQL NULL, so a NULL lag reads as zero delay.
                    return rs.getInt("Seconds_Behind_Master");
                }
                // No status row yields REPLICATION_SLAVE_NOT_RUNNING (-1).
                return REPLICATION_SLAVE_NOT_RUNNING;
            } catch (SQLException e) {
                log.warn("Exception while checking slave status: ", e);
                return REPLICATION_CHECK_ERROR;
            }
        }

    }

    @FunctionalInterface
    public interface ResultSetReader {
        void onDataRow(ResultSet rs) throws SQLException;
    }

}
