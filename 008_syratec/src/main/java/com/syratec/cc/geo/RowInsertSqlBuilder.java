/*
 * Adapts a String insert builder so it accepts whole Row objects, turning each Row into exactly
 * one row of values in the wrapped builder's column order. Before a field is looked up, its column
 * name can be renamed by a mapping function, and a missing field falls back to a fixed map of
 * defaults.
 */
package com.syratec.cc.geo;

import com.syratec.cc.geo.data.Row;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Converts Row input to String using map and column mapping function.
 */
public class RowInsertSqlBuilder implements InsertSqlBuilder<Row> {
    private final InsertSqlBuilder<String> original;
    private final Map<String, String> metaInfo;
    private final Function<String, String> columnMapper;

    public RowInsertSqlBuilder(InsertSqlBuilder<String> original, Map<String, String> metaInfo, Function<String, String> columnMapper) {
        Preconditions.checkNotNull(original);
        Preconditions.checkNotNull(metaInfo);
        Preconditions.checkNotNull(columnMapper);

        this.original = original;
        // ImmutableMap.copyOf takes a snapshot, so later changes to the caller's map have no
        // effect, and it rejects null keys or values.
        this.metaInfo = ImmutableMap.copyOf(metaInfo);
        this.columnMapper = columnMapper;
    }

    public RowInsertSqlBuilder(InsertSqlBuilder<String> original) {
        this(original, Collections.<String, String>emptyMap(), new Function<String, String>() {
            @Override
            public String apply(String input) {
                return input;
            }
        });
    }

    @Override
    public void addValue(Row row) {
        // The wrapped row is opened here, once per Row, which is why startNewRow below does
        // nothing.
        original.startNewRow();
        for (String column : columns()) {
            // If the mapper returns null, the original name is kept: a mapper that returns null
            // for "version" looks up "version" itself.
            String mappedColumn = MoreObjects.firstNonNull(columnMapper.apply(column), column);
            String value = row.getField(mappedColumn);

            // Only a null field is replaced. When the meta map has no entry either, null is passed
            // on, and DatasetInsertSqlBuilder writes that as SQL NULL.
            if (value == null) {
                String metaValue = metaInfo.get(mappedColumn);
                if (metaValue != null) {
                    value = metaValue;
                }
            }
            original.addValue(value);
        }
    }

    @Override
    public void startNewRow() {
        // just wrap it
        // we'll call start a new row right before addValue
    }

    @Override
    public String build() {
        return original.build();
    }

    @Override
    public Collection<String> columns() {
        return original.columns();
    }
}
