/*
 * Runs SQL against a data source, either as raw strings or through statement and connection
 * callbacks.
 */
package com.syratec.cc.geo.db;

import java.sql.SQLException;

public interface DbExecutor {
    int update(String query) throws SQLException;

    <T> T execute(StatementCallback<T> action) throws SQLException;

    <T> T execute(ConnectionCallback<T> action) throws SQLException;

    void execute(String sql) throws SQLException;
}
