/*
 * The write side of a Query: chained write calls bind parameters in order, then one execute method
 * runs the statement and close releases it.
 */
package com.syratec.ha.batchprocessing.jdbc.query;

import java.sql.SQLException;
import java.util.Collection;

public interface QueryWriter extends AutoCloseable {
    QueryWriter write(Long val);

    QueryWriter write(Integer val);

    QueryWriter write(String val);

    QueryWriter write(Collection<Long> val);

    QueryReader executeQuery() throws SQLException;

    void executeUpdate() throws SQLException;

    @Override
    void close() throws SQLException;
}
