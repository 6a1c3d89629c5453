/*
 * Wraps a JDBC Statement. When it is built from a bare Connection, it also owns that connection,
 * so close releases both. get throws once close has run.
 */
package com.syratec.inf;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.jboss.logging.Logger;

public class StatementHolder {

    private static final Logger LOG = Logger.getLogger(StatementHolder.class);

    private ConnectionHolder connHolder = null;

    private Statement stmt = null;

    public StatementHolder(Statement stmt) {
        this.stmt = stmt;
    }

    /**
     * The statement comes from the caller's holder, and close leaves that connection open because
     * connHolder stays null.
     */
    public StatementHolder(ConnectionHolder connHolder) throws SQLException {
        this(connHolder.get().createStatement());
    }

    public StatementHolder(Connection conn) throws SQLException {
        // Manage the connection in an own holder
        this.connHolder = new ConnectionHolder(conn);
        // Create the statement with the managed connection
        this.stmt = this.connHolder.get().createStatement();
    }

    public StatementHolder() throws SQLException {
        this((Connection) null);
    }

    public Statement get() {
        if (stmt == null) {
            throw new IllegalStateException("Statement is null (probably it's already closed)");
        }
        return stmt;
    }

    public Connection getConnection() throws SQLException {
        return this.get().getConnection();
    }

    public void close() {
        try {
            stmt.close();
        } catch (Exception e) {
            LOG.error("Unexpected error while closing SQL statement: " + e.toString());
            LOG.debug("", e);
        }
        // Cleared even if closing failed, so get then reports the holder as closed; a second close
        // hits the null stmt inside the try and is only logged.
        stmt = null;
        // Close also the managed connection
        if (connHolder != null) {
            connHolder.close();
        }
    }

}
