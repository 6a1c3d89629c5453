package com.syratec.testdb;

import static org.junit.jupiter.api.Assertions.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The MariaDB server of the database tools' tests, which .ci/run installs and starts on this
 * machine: 127.0.0.1:3306 and its user vcctest, who may create databases named vcctest_*.
 * System properties vcc.test.mariadb.host/port/user/password (or the environment's
 * VCC_TEST_MARIADB_HOST/...) point the tests elsewhere.
 */
public final class TestMariaDb {
    /**
     * These are read once at class load, so setting a property afterwards has no effect.
     */
    public static final String HOST = setting("host", "127.0.0.1");
    public static final String PORT = setting("port", "3306");
    public static final String USER = setting("user", "vcctest");
    public static final String PASSWORD = setting("password", "vcctest");

    private TestMariaDb() {
    }

    private static String setting(String name, String defaultValue) {
        String env = System.getenv("VCC_TEST_MARIADB_" + name.toUpperCase());
        // A system property wins over the environment variable, which wins over the default; for
        // "port" the order is vcc.test.mariadb.port, then VCC_TEST_MARIADB_PORT, then 3306.
        return System.getProperty("vcc.test.mariadb." + name, env != null ? env : defaultValue);
    }

    /** A database name of this test run: vcctest_NAME_PID. */
    public static String dbName(String name) {
        // The pid keeps runs sharing one server apart: dbName("x") in process 1234 gives
        // vcctest_x_1234.
        return "vcctest_" + name + "_" + ProcessHandle.current().pid();
    }

    /** Connects to the server, with no default database; fails the test when it is not reachable. */
    public static Connection connect() {
        try {
            // The trailing slash opens no default database, so statements must name their
            // database.
            return DriverManager.getConnection("jdbc:mysql://" + HOST + ":" + PORT + "/", USER, PASSWORD);
        } catch (SQLException e) {
            // fail always throws; its generic return type lets it stand as the return value.
            return fail("MariaDB is not reachable at " + HOST + ":" + PORT + " as " + USER
                    + " (.ci/run installs and starts it): " + e.getMessage(), e);
        }
    }

    /** Runs the statements in order. */
    public static void execute(Connection conn, String... sql) throws SQLException {
        try (Statement stmt = conn.createStatement()) {
            for (String s : sql) {
                stmt.execute(s);
            }
        }
    }

    /** The query's rows: columns apart by a space, rows by a comma. */
    public static String rows(Connection conn, String sql) throws SQLException {
        StringBuilder buf = new StringBuilder();
        try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                // A comma goes before every row but the first, so an empty result gives "".
                buf.append(buf.length() > 0 ? "," : "");
                for (int i = 1; i <= n; i++) {
                    // SQL NULL comes back from getString as null and is appended as the text
                    // "null".
                    buf.append(i > 1 ? " " : "").append(rs.getString(i));
                }
            }
        }
        return buf.toString();
    }
}
