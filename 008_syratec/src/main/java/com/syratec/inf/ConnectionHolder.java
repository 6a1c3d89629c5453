/*
 * Wraps a JDBC connection that is either supplied by the caller or acquired by the holder from the
 * main or replica DB. The constructor decides ownership. A non-null connection is borrowed and
 * marked UNKNOWN, and close() leaves it open. A null one makes obtainConnection try one DB and,
 * for the fallback modes, the other, through acquireConn. connectedTo() reports which DB was
 * reached, and get() throws once an owned connection has been closed.
 */
package com.syratec.inf;

import com.syratec.inf.interfaces.DBCon;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Wrapper for java.sql.Connection that represents a connection to either Main or Rep DB.
 */
public class ConnectionHolder {
    private static final Logger LOG = Logger.getLogger(ConnectionHolder.class);
    /**
     * MAIN and REP try only that database. The two _THEN_ values fall back to the other database
     * if the first attempt fails.
     */
    public enum ConnectTo {
        MAIN,
        REP,
        MAIN_THEN_REP,
        REP_THEN_MAIN
    }
    /**
     * NOTHING applies before acquisition and after close(). UNKNOWN marks a borrowed connection
     * whose target cannot be known.
     */
    public enum ConnectedTo {
        MAIN,
        REP,
        UNKNOWN,
        NOTHING
    }

    private final boolean isManaged;
    private Connection conn;
    private ConnectedTo connectedTo = ConnectedTo.NOTHING;

    public ConnectionHolder(Connection conn, ConnectTo connectTo) throws SQLException {
        // A connection passed in from outside is not owned (and so not closed) by this holder
        isManaged = conn == null;
        if (!isManaged) {
            this.conn = conn;
            connectedTo = ConnectedTo.UNKNOWN;
        } else {
            // A null connectTo defaults to MAIN, so the no-argument constructor connects to main
            // with no fallback.
            obtainConnection(connectTo != null ? connectTo : ConnectTo.MAIN);
        }
    }

    public ConnectionHolder(Connection conn) throws SQLException {
        this(conn, null);
    }

    public ConnectionHolder(ConnectTo connectTo) throws SQLException {
        this(null, connectTo);
    }

    public ConnectionHolder() throws SQLException {
        this(null, null);
    }

    public Connection get() {
        // A borrowed connection is never cleared, so only an owned, closed holder reaches this
        // throw.
        if (conn == null) {
            throw new IllegalStateException("Connection is null (most likely it's already closed)");
        }

        return conn;
    }

    public ConnectedTo connectedTo() {
        return connectedTo;
    }

    public void close() {
        // Borrowed connections are left open and the state is unchanged.
        if (!isManaged) {
            LOG.debug("Won't close unmanaged connection");
            return;
        }

        // Close errors are logged, not thrown. The state is reset below either way.
        try {
            conn.close();
            LOG.debug("DB connection is closed");
        } catch (Exception e) {
            LOG.error("Unexpected error while closing DB connection: " + e.toString());
            LOG.trace("", e);
        }

        conn = null;
        connectedTo = ConnectedTo.NOTHING;
    }

    private void acquireConn(boolean main) throws SQLException {
        try {
            conn = main ? DBCon.getAppConnection(false) : DBCon.getRepAppConnection();
            // The state is updated only after the lookup succeeds, so a failed attempt leaves the
            // previous state in place.
            connectedTo = main ? ConnectedTo.MAIN : ConnectedTo.REP;
            LOG.debug("Acquired connection to " + connectedTo);
        } catch (NamingException e) {
            // Converting the NamingException to an SQLException and copying its stack trace gives
            // callers a single exception type to handle.
            SQLException sqlEx = new SQLException("NamingException while obtaining DB connection: " + e.getMessage());
            sqlEx.setStackTrace(e.getStackTrace());
            throw sqlEx;
        }
    }

    private void obtainConnection(ConnectTo connectTo) throws SQLException {
        if (connectTo == null) {
            throw new NullPointerException("connectTo is null");
        }

        LOG.trace("connectTo is " + connectTo);

        // For example, MAIN_THEN_REP gives mainFirst true and mayTryAgain true, so main is tried
        // first and then the replica. REP gives false for both, so only the replica is tried.
        boolean mainFirst =
            connectTo == ConnectTo.MAIN ||
            connectTo == ConnectTo.MAIN_THEN_REP;
        boolean mayTryAgain =
            connectTo == ConnectTo.MAIN_THEN_REP ||
            connectTo == ConnectTo.REP_THEN_MAIN;

        try {
            acquireConn(mainFirst);
        } catch (SQLException e) {
            if (!mayTryAgain) {
                LOG.error(String.format("Unable to obtain connection to %s: %s.\nCall failed.",
                    mainFirst ? "MAIN" : "REP",
                    e.toString()));
                throw e;
            }

            LOG.error(String.format("Unable to obtain connection to %s: %s.\nTrying to obtain another connection to %s.",
                mainFirst ? "MAIN" : "REP",
                e.toString(),
                !mainFirst ? "MAIN" : "REP"));
            LOG.trace("", e);

            // If this second attempt also fails, its SQLException propagates with no further
            // retry.
            acquireConn(!mainFirst);
        }
    }
}
