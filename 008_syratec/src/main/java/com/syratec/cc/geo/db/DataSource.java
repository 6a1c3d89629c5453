package com.syratec.cc.geo.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This interface allows to get connection for SQL query execution.
 */
public interface DataSource {
    /**
     * Returns a connection.
     * Clients should close connection at the end of using.
     *
     * @return the connection.
     */
    Connection getConnection() throws SQLException;
}
