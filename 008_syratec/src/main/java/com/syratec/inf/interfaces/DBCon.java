/*
 * Every connection getter turns a pool name into a DataSource through a JNDI lookup cached in a
 * static map, takes a connection from it and passes it through watch. Customer getters then switch
 * the connection to the customer's schema, and the protected getter also compares the db_version
 * table with this server's version. The volatile monitor flags, thresholds and the
 * activeConnections map are static state shared by all callers. A flag affects only connections
 * handed out after it is set. Turning the active monitor off empties the map at once.
 */
package com.syratec.inf.interfaces;

import com.syratec.cc.Version;
import com.syratec.db.interfaces.WrongDbVersionHandler;
import com.syratec.inf.DBInfo;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.jboss.logging.Logger;

/**
 * Hands out JDBC connections of the server's data sources (NamingException when a data source
 * is not bound). Every data source is bound in JNDI
 * under "java:/" + its name; the names of the application (main) database pools, the log, group
 * replication, SCC and data-center pools are system properties. A customer connection is a
 * connection of the customer's data source switched to the customer's schema.
 *
 * Connections can be watched: with the active connection monitor on, every connection handed out
 * is tracked until it is closed (count and dump over JMX); with the long-usage warning on, a
 * connection kept open longer than the thresholds is logged when it is closed.
 */
public class DBCon {

    private static final Logger log = Logger.getLogger(DBCon.class);

    /**
     * Example: the pool name LogDS is looked up as java:/LogDS.
     */
    public static final String JNDI_PREFIX = "java:/";

    /** Pool names of the application database and the other shared databases. */
    public static final String MAIN_DB_RW_POOL_NAME = DBInfo.MAIN.dsName;
    /**
     * Falls back to the read-write pool, so without the property read-only connections come from
     * the same data source as writes.
     */
    public static final String MAIN_DB_RO_POOL_NAME = System.getProperty("vcc.db.main.ro.ds", MAIN_DB_RW_POOL_NAME);
    /**
     * Fallback order: the property, then the replica name from the main database info, then the
     * read-only pool name, which may itself be the read-write one.
     */
    public static final String MAIN_DB_REP_POOL_NAME =
        System.getProperty("vcc.db.main.rep.ds", DBInfo.MAIN.repDsName != null ? DBInfo.MAIN.repDsName : MAIN_DB_RO_POOL_NAME);
    /**
     * These names are read once, when the class is initialised; setting the properties later has
     * no effect.
     */
    public static final String LOG_DB_POOL_NAME = System.getProperty("vcc.db.log.ds", "LogDS");
    public static final String GR_DB_POOL_NAME = System.getProperty("vcc.db.gr.ds", "GRDS");
    public static final String SCC_DB_POOL_NAME = System.getProperty("vcc.db.scc.ds", "SccDS");
    public static final String DATA_CENTER_DB_POOL_NAME = System.getProperty("vcc.db.datacenter.ds", MAIN_DB_RW_POOL_NAME);

    /** Seconds a report query may run. */
    public static final int REPORT_QUERY_TIMEOUT = PropUtil.getSystemPropertyInt("vcc.report.queryTimeout", 600);

    /** Name of the table that holds the version of a customer database (one row). */
    public static final String DB_VERSION_TABLE = "db_version";

    /**
     * get() always returns this one object; the instance methods named ...This only delegate to
     * the static ones.
     */
    private static final DBCon instance = new DBCon();

    /**
     * Data sources by pool name; shown code only adds entries, so a name stays bound to the first
     * DataSource found for the life of the class.
     */
    private static final Map<String, DataSource> dataSources = new ConcurrentHashMap<String, DataSource>();
    /**
     * Open watched connections, keyed by the proxy handed out, with where they were opened; filled
     * only while the active monitor is on and emptied as each is closed.
     */
    private static final Map<Connection, ConnectionUsage> activeConnections = new ConcurrentHashMap<Connection, ConnectionUsage>();

    /**
     * Volatile so a setter's change is seen by the threads that hand out and close connections; by
     * default all features are off, debug logging starts at 1 s and warnings at 10 s.
     */
    private static volatile boolean enableThreadDumpOnFailedGetConnection = false;
    private static volatile boolean enableActiveConnectionMonitor = false;
    private static volatile boolean enableLongConnectionUsageWarning = false;
    private static volatile long longConnectionUsageDebugThreshold = 1000;
    private static volatile long longConnectionUsageWarningThreshold = 10000;

    /**
     * Thrown when a customer database is not of the version this server expects.
     */
    public static class WrongDbVersionException extends SQLException {
        private static final long serialVersionUID = 1L;

        public WrongDbVersionException(String message) {
            super(message);
        }
    }

    protected DBCon() {
    }

    public static DBCon get() {
        return instance;
    }

    // ---------------------------------------------------------------- data sources

    private static DataSource lookup(String dsName) throws NamingException {
        // A null name fails like an unbound one, as a NamingException, so callers handle both the
        // same way.
        if (dsName == null) {
            throw new NameNotFoundException("No data source name");
        }
        DataSource ds = dataSources.get(dsName);
        // Cache miss: two threads missing at once each look the name up, and each put stores its
        // result.
        if (ds == null) {
            InitialContext ctx = new InitialContext();
            try {
                ds = (DataSource) ctx.lookup(JNDI_PREFIX + dsName);
            } finally {
                // The context is closed even when the lookup throws; nothing is cached then, so
                // the next call tries again.
                ctx.close();
            }
            dataSources.put(dsName, ds);
        }
        return ds;
    }

    private static Connection connect(String dsName) throws NamingException, SQLException {
        Connection conn;
        try {
            conn = lookup(dsName).getConnection();
        } catch (SQLException e) {
            // Only a failed getConnection triggers the dump; a NamingException from lookup passes
            // straight through.
            if (enableThreadDumpOnFailedGetConnection) {
                log.error("Cannot get a connection of " + dsName + "; threads:\n" + threadDump());
            }
            // The original SQLException is rethrown unchanged once the dump is logged.
            throw e;
        }
        return watch(conn, dsName);
    }

    public static DataSource getAppDS(boolean readWrite) throws NamingException {
        return lookup(readWrite ? MAIN_DB_RW_POOL_NAME : MAIN_DB_RO_POOL_NAME);
    }

    public DataSource getAppDSThis(boolean readWrite) throws NamingException {
        return getAppDS(readWrite);
    }

    public static DataSource getCustomerDS(String dsName) throws NamingException {
        return lookup(dsName);
    }

    public static DataSource getDataCenterDS() throws NamingException {
        return lookup(DATA_CENTER_DB_POOL_NAME);
    }

    /**
     * The schema of the application database (read from a connection when the setting does not
     * name it).
     */
    public static String getAppDbName() {
        // A configured schema name wins; otherwise a read-only connection's catalog is read, on
        // every call, since the result is not cached.
        if (DBInfo.MAIN.dbName != null) {
            return DBInfo.MAIN.dbName;
        }
        try {
            Connection conn = getAppConnection(false);
            try {
                return conn.getCatalog();
            } finally {
                // The finally runs after getCatalog has produced the value, so the connection is
                // back in the pool before the name is returned.
                conn.close();
            }
        } catch (NamingException | SQLException e) {
            // Lookup and SQL failures become an unchecked IllegalStateException, which is what
            // getSlaveAppConnectionByDS callers see when the name cannot be read.
            throw new IllegalStateException("Cannot read the application database name", e);
        }
    }

    // ---------------------------------------------------------------- application database

    public static Connection getAppConnection(boolean readWrite) throws NamingException, SQLException {
        return connect(readWrite ? MAIN_DB_RW_POOL_NAME : MAIN_DB_RO_POOL_NAME);
    }

    public Connection getAppConnectionThis(boolean readWrite) throws NamingException, SQLException {
        return getAppConnection(readWrite);
    }

    /**
     * A connection of the given application data source, watched like the ones of the pools.
     */
    public Connection getAppConnectionThis(DataSource dataSource) throws SQLException {
        // Tracked under the main read-write pool name, whichever data source it came from; no JNDI
        // lookup is done, so no NamingException is possible.
        return watch(dataSource.getConnection(), MAIN_DB_RW_POOL_NAME);
    }

    /**
     * Wraps a connection taken elsewhere like the ones handed out here (watched when the
     * connection monitor is on).
     *
     * @param dsName the data source, for the monitor's reports; may be null
     */
    public Connection wrapConnectionThis(Connection conn, String dsName) {
        return watch(conn, dsName);
    }

    public static Connection getRepAppConnection() throws NamingException, SQLException {
        return connect(MAIN_DB_REP_POOL_NAME);
    }

    /**
     * A connection of the given data source holding the application schema (a replica of the
     * main database on a shared server).
     */
    public static Connection getSlaveAppConnectionByDS(String dsName) throws NamingException, SQLException {
        // The connection is taken first and then switched to the application schema; useSchema
        // closes it if the switch fails.
        Connection conn = connect(dsName);
        return useSchema(conn, getAppDbName());
    }

    public static Connection getLogAppConnection() throws NamingException, SQLException {
        return connect(LOG_DB_POOL_NAME);
    }

    public static Connection getGRConnection() throws NamingException, SQLException {
        return connect(GR_DB_POOL_NAME);
    }

    public static Connection getSCCConnection() throws NamingException, SQLException {
        return connect(SCC_DB_POOL_NAME);
    }

    public static Connection getDataCenterConnection() throws NamingException, SQLException {
        return connect(DATA_CENTER_DB_POOL_NAME);
    }

    // ---------------------------------------------------------------- customer databases

    private static Connection useSchema(Connection conn, String dbName) throws SQLException {
        // A null schema leaves the connection on the data source's default catalog.
        if (dbName != null) {
            try {
                conn.setCatalog(dbName);
            } catch (SQLException e) {
                // Closed before rethrowing, so the caller, who gets no connection, has nothing to
                // close.
                conn.close();
                throw e;
            }
        }
        return conn;
    }

    public static Connection getCustomerConnection(String dsName, String dbName) throws NamingException, SQLException {
        return useSchema(connect(dsName), dbName);
    }

    public static Connection getCustomerConnection(DBInfo dbInfo) throws NamingException, SQLException {
        // A null DBInfo is reported as a NameNotFoundException, the same way as a missing pool
        // name.
        if (dbInfo == null) {
            throw new NameNotFoundException("No database given");
        }
        return getCustomerConnection(dbInfo.dsName, dbInfo.dbName);
    }

    public Connection getCustomerConnectionThis(DBInfo dbInfo) throws NamingException, SQLException {
        return getCustomerConnection(dbInfo);
    }

    /**
     * A connection of the customer's reporting replica; the primary data source when the
     * customer has none.
     */
    public static Connection getRepCustomerConnection(DBInfo dbInfo) throws NamingException, SQLException {
        if (dbInfo == null) {
            throw new NameNotFoundException("No database given");
        }
        // Example: with no repDsName the primary dsName is used, with the same dbName, so
        // statistics then read the primary database.
        return getCustomerConnection(dbInfo.repDsName != null ? dbInfo.repDsName : dbInfo.dsName, dbInfo.dbName);
    }

    /**
     * A read-only connection for statistics: the reporting replica of the customer.
     */
    public static Connection getStatCustomerConnection(DBInfo dbInfo) throws NamingException, SQLException {
        Connection conn = getRepCustomerConnection(dbInfo);
        // Read-only is set even when the primary data source stood in for a missing replica.
        conn.setReadOnly(true);
        return conn;
    }

    /**
     * A customer connection whose database version has been checked against this server's. A
     * database of another version is handed to the handler, which may let it through; else the
     * connection is closed and WrongDbVersionException thrown.
     */
    public static Connection getProtectedCustomerConnection(DBInfo dbInfo, WrongDbVersionHandler handler) throws NamingException, SQLException {
        Connection conn = getCustomerConnection(dbInfo);
        try {
            // A missing table or an empty table gives actual == null, and expected.equals(null) is
            // false, so such a database counts as a wrong version.
            String expected = getExpectedDbVersion();
            String actual = readDbVersion(conn);
            if (!expected.equals(actual)) {
                // The handler gets the open connection; returning true hands it to the caller as
                // is, while false or no handler means the exception below.
                if (handler == null || !handler.wrongDbVersion(conn, dbInfo, expected, actual)) {
                    throw new WrongDbVersionException("Database " + dbInfo.toLogString() + " is of version " + actual
                        + ", expected " + expected);
                }
            }
            return conn;
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    public static String getExpectedDbVersion() {
        return Version.VERSION_ID;
    }

    private static String readDbVersion(Connection conn) throws SQLException {
        Statement stmt = conn.createStatement();
        try {
            // MySQL-style table check first, so a database without the table yields null instead
            // of a query error.
            ResultSet rs = stmt.executeQuery("SHOW TABLES LIKE '" + DB_VERSION_TABLE + "'");
            if (!rs.next()) {
                return null;
            }
            rs.close();
            // Only the first row is read; setAllowedDbVersion keeps the table at one row.
            rs = stmt.executeQuery("SELECT version FROM " + DB_VERSION_TABLE + " LIMIT 1");
            return rs.next() ? rs.getString(1) : null;
        } finally {
            stmt.close();
        }
    }

    /**
     * Marks the database of the connection as being of this server's version.
     */
    public static void setAllowedDbVersion(Connection conn) throws SQLException {
        Statement stmt = conn.createStatement();
        try {
            // The table is created if needed, then emptied, then given this server's version as
            // its single row, so the next protected connection to this database passes the check.
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS " + DB_VERSION_TABLE + " (version VARCHAR(64) NOT NULL)");
            stmt.executeUpdate("DELETE FROM " + DB_VERSION_TABLE);
        } finally {
            stmt.close();
        }
        PreparedStatement ps = conn.prepareStatement("INSERT INTO " + DB_VERSION_TABLE + " (version) VALUES (?)");
        try {
            ps.setString(1, getExpectedDbVersion());
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * Walks the cause chain and, for each SQLException on it, also its next-exception chain
     * recursively. Example: a RuntimeException caused by an SQLException whose next exception is a
     * WrongDbVersionException gives true.
     */
    public static boolean isCausedByWrongDbVersionException(Throwable t) {
        while (t != null) {
            if (t instanceof WrongDbVersionException) {
                return true;
            }
            if (t instanceof SQLException && ((SQLException) t).getNextException() != null
                && isCausedByWrongDbVersionException(((SQLException) t).getNextException())) {
                return true;
            }
            // Guards against a throwable reporting itself as its own cause, which would loop
            // forever.
            if (t.getCause() == t) {
                break;
            }
            t = t.getCause();
        }
        return false;
    }

    // ---------------------------------------------------------------- report statements

    public static Statement createRepStatement(Connection conn) throws SQLException {
        // Forward-only, read-only cursor, with the driver asked to stop the query after
        // REPORT_QUERY_TIMEOUT seconds (600 unless the property is set).
        Statement stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        stmt.setQueryTimeout(REPORT_QUERY_TIMEOUT);
        return stmt;
    }

    public static PreparedStatement prepareRepStatement(Connection conn, String sql) throws SQLException {
        // Same timeout, but the cursor type and concurrency are the driver's defaults.
        PreparedStatement stmt = conn.prepareStatement(sql);
        stmt.setQueryTimeout(REPORT_QUERY_TIMEOUT);
        return stmt;
    }

    // ---------------------------------------------------------------- connection monitor

    private static final class ConnectionUsage {
        /**
         * All fields are captured at construction, in the opening thread: the time, the thread
         * name and the call path.
         */
        final String dsName;
        final long openedAt = System.currentTimeMillis();
        final String thread = Thread.currentThread().getName();
        /**
         * Never thrown; only its stack trace is used, in logs and dumps.
         */
        final Throwable openedBy = new Throwable("opened here");

        ConnectionUsage(String dsName) {
            this.dsName = dsName;
        }
    }

    private static Connection watch(final Connection conn, String dsName) {
        // With both features off the real connection is returned; such a connection stays
        // untracked even if a feature is turned on later.
        if (!enableActiveConnectionMonitor && !enableLongConnectionUsageWarning) {
            return conn;
        }
        final ConnectionUsage usage = new ConnectionUsage(dsName);
        // One-element array so the handler, built before the proxy exists, can remove the very key
        // that was put.
        final Connection[] proxy = new Connection[1];
        proxy[0] = (Connection) Proxy.newProxyInstance(DBCon.class.getClassLoader(), new Class<?>[] { Connection.class },
            new InvocationHandler() {
                @Override
                public Object invoke(Object p, Method method, Object[] args) throws Throwable {
                    // Only the no-argument close() is intercepted; every call, close included, is
                    // then forwarded to the real connection.
                    if ("close".equals(method.getName()) && method.getParameterTypes().length == 0) {
                        // A second close finds no entry, so it is reported again only while the
                        // long-usage warning is on; reportUsage does nothing unless that warning
                        // is on.
                        if (activeConnections.remove(proxy[0]) != null || enableLongConnectionUsageWarning) {
                            reportUsage(usage);
                        }
                    }
                    try {
                        return method.invoke(conn, args);
                    } catch (InvocationTargetException e) {
                        // Unwraps the reflection wrapper so callers see the driver's own exception
                        // rather than InvocationTargetException.
                        throw e.getCause();
                    }
                }
            });
        // A proxy is also made when only the warning is on, but only the active monitor adds it to
        // the map.
        if (enableActiveConnectionMonitor) {
            activeConnections.put(proxy[0], usage);
        }
        return proxy[0];
    }

    private static void reportUsage(ConnectionUsage usage) {
        if (!enableLongConnectionUsageWarning) {
            return;
        }
        // Example with the default thresholds: a hold of 500 ms logs nothing, 2500 ms logs at
        // debug (if debug is enabled) and 12000 ms logs a warning.
        long held = System.currentTimeMillis() - usage.openedAt;
        if (held >= longConnectionUsageWarningThreshold) {
            // openedBy is passed as the throwable, so the log shows the stack that opened the
            // connection.
            log.warn("Connection of " + usage.dsName + " was held " + held + " ms by " + usage.thread, usage.openedBy);
        } else if (held >= longConnectionUsageDebugThreshold && log.isDebugEnabled()) {
            log.debug("Connection of " + usage.dsName + " was held " + held + " ms by " + usage.thread, usage.openedBy);
        }
    }

    private static String threadDump() {
        StringBuilder sb = new StringBuilder();
        // Each live thread is listed with its name, state and full stack.
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            sb.append('"').append(e.getKey().getName()).append("\" ").append(e.getKey().getState()).append('\n');
            for (StackTraceElement el : e.getValue()) {
                sb.append("\tat ").append(el).append('\n');
            }
        }
        return sb.toString();
    }

    public static int getActiveConnectionsCount() {
        return activeConnections.size();
    }

    /**
     * ConcurrentHashMap iteration is weakly consistent, so connections opened or closed during the
     * dump may or may not appear and may not match the count on the first line.
     */
    public static String dumpActiveConnections() {
        long now = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        sb.append(activeConnections.size()).append(" active connections\n");
        for (ConnectionUsage usage : activeConnections.values()) {
            sb.append(usage.dsName).append(", open ").append(now - usage.openedAt).append(" ms, thread ").append(usage.thread).append('\n');
            for (StackTraceElement el : usage.openedBy.getStackTrace()) {
                sb.append("\tat ").append(el).append('\n');
            }
        }
        return sb.toString();
    }

    public static void setEnableThreadDumpOnFailedGetConnection(boolean enable) {
        enableThreadDumpOnFailedGetConnection = enable;
    }

    public static boolean getEnableThreadDumpOnFailedGetConnection() {
        return enableThreadDumpOnFailedGetConnection;
    }

    public static void setEnableActiveConnectionMonitor(boolean enable) {
        enableActiveConnectionMonitor = enable;
        // Clearing the map forgets every tracked connection; their later close still passes
        // through the proxy but finds no entry.
        if (!enable) {
            activeConnections.clear();
        }
    }

    public static boolean getEnableActiveConnectionMonitor() {
        return enableActiveConnectionMonitor;
    }

    public static void setEnableLongConnectionUsageWarning(boolean enable) {
        enableLongConnectionUsageWarning = enable;
    }

    public static boolean getEnableLongConnectionUsageWarning() {
        return enableLongConnectionUsageWarning;
    }

    /**
     * With the debug threshold at or above the warning threshold, every long hold is logged as a
     * warning and the debug branch never runs.
     */
    public static void setLongConnectionUsageDebugThreshold(long ms) {
        longConnectionUsageDebugThreshold = ms;
    }

    public static long getLongConnectionUsageDebugThreshold() {
        return longConnectionUsageDebugThreshold;
    }

    public static void setLongConnectionUsageWarningThreshold(long ms) {
        longConnectionUsageWarningThreshold = ms;
    }

    public static long getLongConnectionUsageWarningThreshold() {
        return longConnectionUsageWarningThreshold;
    }
}
