/*
 * Stores a row as a value list plus a map from column name to position, so a field lookup goes
 * from name to index to list element. The map can be shared between rows, as copy does, while each
 * row owns its own value list, which can also be replaced. Reads and updates first check that the
 * list length matches the map size. A mismatched row answers every read with ABSENT_VALUE and
 * refuses updates.
 */
package com.syratec.cc.geo.source;

import com.syratec.cc.geo.data.Row;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A mutable {@link com.syratec.cc.geo.data.Row} implementation based on a list.
 *
 *
 */
public class ArrayRow implements Row {

    /**
     * Not final, because setRecord swaps it. Consistency is therefore re-checked on every access
     * rather than at assignment.
     */
    private List<String> record;
    private final Map<String, Integer> headerToIndex;

    public ArrayRow(List<String> record, Map<String, Integer> headerToIndex) {

        Preconditions.checkNotNull(record);
        Preconditions.checkNotNull(headerToIndex);
        this.record = record;
        this.headerToIndex = headerToIndex;
    }

    /**
     * @param record associated record values
     * @param columns headers for values
     */
    public ArrayRow(List<String> record, Iterable<String> columns) {

        this(record, calculateHeaderToIndex(columns));
    }

    /**
     * Creates a row with absent values for all {@code columns}.
     *
     * @param columns list of columns for row
     */
    public ArrayRow(Collection<String> columns) {

        // nCopies returns an immutable list, so it is wrapped in an ArrayList to let update call
        // set on it.
        this(Lists.newArrayList(Collections.nCopies(columns.size(), ABSENT_VALUE)),
                columns);
    }

    private static Map<String, Integer> calculateHeaderToIndex(Iterable<String> columns) {

        // The anonymous function's counter gives each column its position in iteration order. For
        // example, [id, name, city] maps to id=0, name=1, city=2.
        return Maps.toMap(columns, new Function<String, Integer>() {

            private int index;

            @Override
            public Integer apply(String input) {
                return index++;
            }
        });
    }

    @Override
    public void update(String columnName, String value) {

        // An inconsistent row is rejected before the index lookup, and an unknown column is
        // rejected after it, so update never grows or reshapes the record.
        if (!isConsistent()) {
            throw new UnsupportedOperationException("Cannot update inconsistent record");
        }
        Integer index = headerToIndex.get(columnName);
        if (index != null) {
            record.set(index, value);
        } else {
            throw new UnsupportedOperationException("Only updates of the existing fields"
                    + " are allowed");
        }
    }

    @Override
    public String getField(String columnName) {

        String value = ABSENT_VALUE;
        if (isConsistent()) {
            Integer index = headerToIndex.get(columnName);
            // An unknown column and an inconsistent row both fall back to ABSENT_VALUE instead of
            // throwing.
            if (index != null && index < record.size()) {
                value = record.get(index);
            }
        }
        return value;
    }

    @Override
    public Collection<String> columns() {

        return headerToIndex.keySet();
    }

    /**
     * Returns true if {@code record} has exactly as many elements as
     * {@code headerToIndex}
     */
    @Override
    public boolean isConsistent() {

        return record.size() == headerToIndex.size();
    }

    @Override
    public Row copy() {
        // Copies the values but shares the header map, so a copy can be updated independently
        // while keeping the same columns.
        return new ArrayRow(Lists.newArrayList(record), headerToIndex);
    }

    @Override
    public String toString() {

        StringBuilder result = new StringBuilder("{");
        for (String column : columns()) {
            final String field = getField(column);
            // Produces output such as {id=7, name=x, } with a trailing separator. It goes through
            // getField, so an inconsistent row prints ABSENT_VALUE for each column.
            result.append(column).append('=').append(field).append(", ");
        }
        result.append('}');
        return result.toString();
    }

    /**
     *
     * @param list the record to set
     */
    public void setRecord(List<String> list) {
        this.record = list;
    }

    /**
     * @return the headerToIndex
     */
    public Map<String, Integer> getHeaderToIndex() {
        return headerToIndex;
    }

    protected List<String> getRecord() {
        return record;
    }
}
