/*
 * Runs an action inside one JDBC transaction on a fresh connection from the data source,
 * committing on success and rolling back on any exception. forStatement builds on forConnection,
 * so statement-level actions get the same transaction handling.
 */
package com.syratec.cc.geo.db;

import com.syratec.cc.geo.data.IOUtils;
import com.syratec.inf.SqlUtil;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class JdbcTransactionalInvoker implements TransactionalInvoker {
    private final DataSource dataSource;

    private JdbcTransactionalInvoker(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static TransactionalInvoker create(DataSource dataSource) {
        Preconditions.checkNotNull(dataSource);
        return new JdbcTransactionalInvoker(dataSource);
    }

    @Override
    public <T> T forStatement(final TransactionalAction<Statement, T> action) throws SQLException {
        return forConnection(new TransactionalAction<Connection, T>() {
            @Override
            public T doInTransaction(Connection target) throws Exception {
                // The statement is closed by try-with-resources before forConnection commits.
                try (Statement statement = target.createStatement();) {
                    return action.doInTransaction(statement);
                }
            }
        });
    }

    @Override
    public <T> T forConnection(TransactionalAction<Connection, T> action) throws SQLException {
        Connection targetConnection = dataSource.getConnection();
        try {
            // Saved so the connection's auto-commit setting is restored in the finally block,
            // before the connection is closed, whether the action succeeded or failed.
            boolean originalAutoCommit = targetConnection.getAutoCommit();
            T result;
            try {
                targetConnection.setAutoCommit(false);

                result = action.doInTransaction(targetConnection);
                targetConnection.commit();
            } catch (SQLException ex) {
                SqlUtil.rollback(targetConnection);
                throw ex;
            } catch (Exception ex) {
                SqlUtil.rollback(targetConnection);
                // Throwables.propagate rethrows unchecked exceptions as they are and wraps checked
                // ones in RuntimeException; SQLException is caught above, so it is rethrown
                // unwrapped.
                throw Throwables.propagate(ex);
            } finally {
                targetConnection.setAutoCommit(originalAutoCommit);
            }
            return result;
        } finally {
            IOUtils.closeQuietly(targetConnection);
        }
    }
}
