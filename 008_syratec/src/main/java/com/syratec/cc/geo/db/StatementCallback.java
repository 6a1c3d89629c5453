package com.syratec.cc.geo.db;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Use this callback if some specific action should be performed with sql statement.
 * For instance if no need for commit.
 */
public interface StatementCallback<T> {
    /**
     * The statement is closed by the caller after this returns; do not keep it.
     */
    T doInStatement(Statement statement) throws SQLException;
}
