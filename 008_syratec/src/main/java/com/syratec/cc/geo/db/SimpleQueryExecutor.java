/*
 * Executes SQL without transaction handling: each call takes a new connection from the data
 * source, leaves its auto-commit setting alone, and closes it before returning. update and
 * execute(String) both funnel into execute(StatementCallback).
 */
package com.syratec.cc.geo.db;

import com.syratec.cc.geo.data.IOUtils;
import com.google.common.base.Preconditions;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class SimpleQueryExecutor implements DbExecutor {
    private final DataSource dataSource;

    public SimpleQueryExecutor(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public int update(final String query) throws SQLException {
        Preconditions.checkNotNull(query);
        return execute(new StatementCallback<Integer>() {
            @Override
            public Integer doInStatement(Statement statement) throws SQLException {
                // Returns the JDBC update count, such as the number of rows changed.
                return statement.executeUpdate(query);
            }
        });
    }

    @Override
    public <T> T execute(StatementCallback<T> action) throws SQLException {
        Preconditions.checkNotNull(action);

        Connection connection = dataSource.getConnection();
        Statement statement = null;
        try {
            statement = connection.createStatement();
            return action.doInStatement(statement);
        } finally {
            // The statement is closed before its connection, also when the callback throws, so the
            // callback must not keep either after returning.
            IOUtils.closeQuietly(statement);
            IOUtils.closeQuietly(connection);
        }
    }

    @Override
    public <T> T execute(ConnectionCallback<T> action) throws SQLException {
        Preconditions.checkNotNull(action);
        Connection connection = dataSource.getConnection();
        try {
            return action.doInConnection(connection);
        } finally {
            IOUtils.closeQuietly(connection);
        }
    }

    @Override
    public void execute(final String sql) throws SQLException {
        execute(new StatementCallback<Void>() {
            @Override
            public Void doInStatement(Statement statement) throws SQLException {
                // The boolean from Statement.execute is ignored, so result sets are neither
                // checked nor read.
                statement.execute(sql);
                return null;
            }
        });
    }
}
