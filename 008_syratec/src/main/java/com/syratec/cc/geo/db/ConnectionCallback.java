package com.syratec.cc.geo.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Use this callback if it is required to perform some action on connection.
 *
 * @param <T> type or result
 */
@SuppressWarnings("NullableProblems")
public interface ConnectionCallback<T> {
    /**
     * Called on getting result to perform on connection.
     *
     * @return result of invoking method
     * @throws SQLException exception if something happened with db
     */
    T doInConnection(Connection connection) throws SQLException;
}
