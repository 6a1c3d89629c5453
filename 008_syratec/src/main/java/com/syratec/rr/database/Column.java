/*
 * Holds one column's metadata together with a mutable list of its values, one entry per row. Row
 * and ColumnView read and write those values by row index.
 */
package com.syratec.rr.database;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Column implements MetaColumn {
    private final String columnName;
    private final List<Object> values;
    private final int sqlDataType;
    private final int sqlIdx;

    private final boolean primary;
    private final boolean nullable;
    private final Object defaultValue;

    public Column(String columnName,int sqlDataType,  int idx) {
        // Starts with an empty ArrayList so that addValue can append to it. The column is not
        // primary, not nullable and has no default.
        this(columnName, new ArrayList<>(), sqlDataType,idx, false, false, null);
    }

    public static Column unknown(String columnName) {
        // The SQL type is set to Integer.MIN_VALUE and the index to -1.
        return new Column(columnName, Integer.MIN_VALUE, -1);
    }

    void addValue(Object value) {
        values.add(value);
    }
}
