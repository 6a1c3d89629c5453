/*
 * Lazily takes a single connection from the wrapped provider and hands every caller a wrapper
 * around it whose close does nothing. The real connection is closed only through closeConnection.
 * Initialization uses double-checked locking on the volatile inited flag, so the first caller
 * fetches the connection once. If the wrapped provider returns null, inited still becomes true,
 * and getExtConnection returns null from then on.
 */
package com.syratec.cc.campaign.lf.impl.export;

import com.syratec.cc.campaign.nlm.db.DbConnectionProvider;

import java.sql.SQLException;

/**
 * This class guarantees to provide one real database connection for multiple usage
 * until this connection object closed explicitly
 */
class OneUnclosableConectionProvider implements DbConnectionProvider {
    private final DbConnectionProvider provider;
    /**
     * The real connection, closed only by closeConnection.
     */
    private volatile ExtConnection oneConnection;
    /**
     * Shares the underlying connection and parameters of oneConnection, so callers that close it
     * leave the real connection open.
     */
    private volatile ExtConnection unclosableConnection;
    private volatile boolean inited = false;
    private final Object sync = new Object();

    @Override
    public ExtConnection getExtConnection() {
        if (!inited) {
            init();
        }
        return this.unclosableConnection;
    }

    /**
     * Initializes first so that a close before any use still goes through the wrapped provider.
     */
    public void closeConnection() throws SQLException {
        if (!inited) {
            init();
        }
        this.oneConnection.close();
    }

    private void init() {
        synchronized (sync) {
            // Rechecked inside the lock so that two threads racing past the outer check fetch only
            // one connection.
            if (!inited) {
                ExtConnection conn = provider.getExtConnection();
                if (conn != null) {
                    oneConnection = conn;
                    unclosableConnection = new ExtConnection(conn.getConnection(), conn.getConnectionParams()) {
                        @Override
                        public void close() throws SQLException {
                            // don't close
                        }
                    };
                }
                inited = true;
            }
        }
    }

    public OneUnclosableConectionProvider(DbConnectionProvider provider) {
        this.provider = provider;
    }
}
