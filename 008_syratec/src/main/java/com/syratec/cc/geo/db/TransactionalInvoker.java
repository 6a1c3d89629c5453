package com.syratec.cc.geo.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Interfaces that involve executing some action for some target in single transaction automatically.
 * Most of the times exceptions should be propagated as is.
 * Though in some case is might be required to catch exception or in some special case to wrap it in {@link RuntimeException}.
 */
public interface TransactionalInvoker {
    /**
     * Executes action in transactional context.
     *
     * @param action action to perform.
     * @throws SQLException if exception is thrown during execution.
     */
    public <T> T forStatement(TransactionalAction<Statement, T> action) throws SQLException;

    /**
     * Executes action in transactional context.
     *
     * @param action action to perform.
     * @throws SQLException if exception is thrown during execution.
     */
    public <T> T forConnection(TransactionalAction<Connection, T> action) throws SQLException;
}
