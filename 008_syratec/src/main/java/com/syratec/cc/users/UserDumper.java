/*
 * Writes a user's rows as SQL text in the style of a database dump and saves that text in a backup
 * table. dumpUserData reads from two databases, the partition one and the customer one. Each gets
 * a header from server queries, then the create statement and the matching rows of each table.
 * storeUserData inserts the text, the user name, the current time in milliseconds and the admin id
 * into bkp_rmd_user on the customer database. Every query goes through handleps, which opens a
 * fresh connection from the supplier and closes it afterwards. The insert needs the table that
 * createBkpTableIfNotExists makes.
 */
package com.syratec.cc.users;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserDumper {
    /**
     * Column order must match the four positional parameters of the insert in storeUserData: name,
     * dump text, time in milliseconds, admin id.
     */
    public static final String CREATE_SQL = "create table if not exists `bkp_rmd_user` ("
                                            + "  `user_name` varchar(255) binary NOT NULL,"
                                            + "  `dump` text NOT NULL,"
                                            + "  `timestamp` bigint(20) NOT NULL,"
                                            + "  `admin_id` bigint(20) NOT NULL)";
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(UserDumper.class.getName());

    private final ConnectionSupplier mcs; //partition
    private final ConnectionSupplier ccs; //customer

    private UserDumper(ConnectionSupplier mcs, ConnectionSupplier ccs) {
        this.mcs = mcs;
        this.ccs = ccs;
    }

    public static UserDumper get(ConnectionSupplier mcs, ConnectionSupplier ccs) {
        return new UserDumper(mcs, ccs);
    }

    /**
     * Any failure while dumping or storing is logged and turned into an empty Optional, so the
     * caller never sees an exception. A dump that was built but could not be stored is also lost.
     */
    public Optional<String> dumpAndStoreUserData(String userName, long userID, long adminID) {
        try {
            String dump = dumpUserData(userID);
            storeUserData(userName, dump, adminID);
            LOG.debug("User with id {} and name {} dumped and stored by user with id {} see dump\n{}",
                      userID, userName, adminID, dump);
            return Optional.of(dump);
        } catch(Exception e) {
            LOG.error("Unexpected exception", e);
        }
        return Optional.empty();
    }

    private void storeUserData(String userName, String userData, long adminID) throws Exception {
        handleps(ccs, ps -> ps.executeUpdate(), "insert into `bkp_rmd_user` values (?,?,?,?)",
                 userName, userData, System.currentTimeMillis(), adminID);
    }

    /**
     * Errors are only logged, so a caller cannot tell from this method whether the table now
     * exists.
     */
    public static void createBkpTableIfNotExists(ConnectionSupplier cs) {
        try {
            handleps(cs, ps -> ps.executeUpdate(), CREATE_SQL);
        } catch(Exception e) {
            LOG.error("Can not create bkp_rmd_user table", e);
        }
    }

    /**
     * The partition database supplies user_main by id and user_roles and domain_users by user_fk.
     * The customer database supplies user_cust by id. Each database gets its own header, so the
     * text shows which host and schema every part came from.
     */
    private String dumpUserData(long userID) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append(dumpHeader(mcs));
        sb.append(dumpTableAndRow(mcs, "user_main", "id", userID)).append("\n");
        sb.append("\n");
        sb.append(dumpTableAndRow(mcs, "user_roles", "user_fk", userID)).append("\n");
        sb.append("\n");
        sb.append(dumpTableAndRow(mcs, "domain_users", "user_fk", userID)).append("\n");
        sb.append("\n");
        sb.append(dumpHeader(ccs));
        sb.append(dumpTableAndRow(ccs, "user_cust", "id", userID)).append("\n");
        return sb.toString();
    }

    private static String dumpHeader(ConnectionSupplier cs) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("-- User dump").append("\n");
        sb.append("--").append("\n");
        sb.append("-- Host: " + getDatabaseHostname(cs) + "    Database: " + getDatabaseName(cs)).append("\n");
        sb.append("-- ---------------------------------------------------------------------").append("\n");
        sb.append("-- Server version      " + getDatabaseVersion(cs)).append("\n");
        sb.append("\n");
        return sb.toString();
    }

    private static String getDatabaseHostname(ConnectionSupplier cs) throws Exception {
        return simplestQuery(cs, "select @@hostname");
    }

    private static String getDatabaseName(ConnectionSupplier cs) throws Exception {
        return simplestQuery(cs, "select database()");
    }

    private static String getDatabaseVersion(ConnectionSupplier cs) throws Exception {
        return simplestQuery(cs, "select @@version");
    }

    /**
     * Returns the first column of the first row; the return value of next() is ignored, so an
     * empty result makes getString throw and the exception reaches the caller.
     */
    private static String simplestQuery(ConnectionSupplier cs, String query) throws Exception {
        StringBuilder sb = new StringBuilder();
        query(cs, rs -> {
            rs.next();
            sb.append(rs.getString(1));
        }, query);
        return sb.toString();
    }

    private static String dumpTableAndRow(ConnectionSupplier cs, String tableName, String idName, long id) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append(dumpTableStructure(cs, tableName)).append("\n");
        sb.append("\n");
        sb.append(dumpRowsFromTableByWhere(cs, tableName, idName, id));
        return sb.toString();
    }

    /**
     * Takes the "Create Table" column of SHOW CREATE TABLE and ends it with a semicolon so the
     * text can be replayed as a statement.
     */
    private static String dumpTableStructure(ConnectionSupplier cs, String tableName) throws Exception {
        StringBuilder sb = new StringBuilder();
        query(cs, rs -> {
            rs.next();
            sb.append(rs.getString("Create Table"));
            sb.append(";");
        }, "show create table " + tableName);
        return sb.toString();
    }

    /**
     * Builds one multi-row insert. For two rows of columns id INT and name VARCHAR holding 1,a and
     * 2,b, the text is INSERT INTO `t` VALUES (1,'a'),(2,'b'); and each value is formatted by wrap
     * using the column's type name.
     */
    private static String dumpRowsFromTableByWhere(ConnectionSupplier cs, String tableName, String column, long key) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO `" + tableName + "` VALUES ");
        query(cs, rs -> {
            ResultSetMetaData rsmd = rs.getMetaData();
            int columnsNumber = rsmd.getColumnCount();
            long rowCnt = 0;
            while(rs.next()) {
                if(rowCnt > 0) {
                    sb.append(",");
                }
                sb.append("(");
                for(int i = 1; i <= columnsNumber; i++) {
                    if(i > 1) {
                        sb.append(",");
                    }
                    sb.append(wrap(rs.getString(i), rsmd.getColumnTypeName(i)));
                }
                sb.append(")");
                rowCnt++;
            }
            sb.append(";");
        }, "select * from " + tableName + " where " + column + "=?", key);
        return sb.toString();
    }

    /**
     * Values of char, text and date/time types are quoted and escaped, while every other type
     * is written as returned, and null becomes NULL.
     */
    private static String wrap(String value, String type) {
        if(value == null) {
            return "NULL";
        }
        if(type != null && (type.endsWith("CHAR") || type.endsWith("TEXT") || type.startsWith("DATE") || type.startsWith("TIME"))) {
            // The backslash is doubled first so the backslashes added for newline and quotes are
            // not doubled again. For example it's becomes 'it\'s' and a value with a line break
            // becomes one line holding \n.
            return "'" + value.replace("\\", "\\\\").replace("\n", "\\n").replace("\"", "\\\"").replace("'", "\\'") + "'";
        } else {
            return value;
        }
    }

    private static void query(ConnectionSupplier cs, ResultSetProcessor processor, String sql, Object... params) throws Exception {
        handleps(cs, ps -> {
            try(ResultSet rs = ps.executeQuery()) {
                processor.process(rs);
            }
        }, sql, params);
    }

    /**
     * The statement is closed before the connection, both after the processor returns or throws,
     * so every call uses and releases its own connection.
     */
    private static void handleps(ConnectionSupplier cs, PreparedStatementProcessor psp, String sql, Object... params) throws Exception {
        try(Connection conn = cs.getConnection();
                PreparedStatement ps = createps(conn, sql, params);) {
            psp.process(ps);
        }
    }

    /**
     * Parameters bind in the order given, from index 1, and setObject leaves the SQL type to the
     * driver, so the long key and the strings need no explicit type.
     */
    private static PreparedStatement createps(Connection conn, String sql, Object... params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        int cnt = 0;
        for(Object param : params) {
            cnt++;
            ps.setObject(cnt, param);
        }
        return ps;
    }

    @FunctionalInterface
    public static interface ConnectionSupplier {
        Connection getConnection() throws Exception;
    }

    @FunctionalInterface
    private static interface ResultSetProcessor {
        void process(ResultSet rs) throws SQLException;
    }

    @FunctionalInterface
    private static interface PreparedStatementProcessor {
        void process(PreparedStatement ps) throws SQLException;
    }
}
