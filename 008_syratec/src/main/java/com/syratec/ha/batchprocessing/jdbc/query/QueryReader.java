/*
 * The read side of a Query: advance rows with next, then fetch named columns as boxed values.
 */
package com.syratec.ha.batchprocessing.jdbc.query;

import java.sql.SQLException;

public interface QueryReader extends AutoCloseable {
    boolean next() throws SQLException;

    Long getLong(String name) throws SQLException;

    String getString(String name) throws SQLException;

    Integer getInt(String name) throws SQLException;

    Boolean getBoolean(String name) throws SQLException;
}
