package com.syratec.cc.geo;

import java.util.Collection;

/**
 * Interface for building an insert sql query.
 *
 * @param <T> input data type.
 */
public interface InsertSqlBuilder<T> {
    /**
     * Call before the values of each row; implementations may use it to close the previous row.
     */
    void startNewRow();

    void addValue(T value);

    String build();

    /**
     * Values passed to addValue are taken in this column order.
     */
    Collection<String> columns();
}
