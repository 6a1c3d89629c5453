/*
 * Presents one row of a column-oriented table. Each named Column gets a ColumnView at this row
 * number. Reading or writing a cell changes that column's shared value list directly.
 */
package com.syratec.rr.database;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class Row  implements Iterable<ColumnView>{

    /**
     * Keeps columns in the order the given map iterates them. values() and iteration follow that
     * order.
     */
    private final Map<String, ColumnView> columns = new LinkedHashMap<>();
    private final int num;

    public Row(Map<String, Column> columns, int num) {
        for (Map.Entry<String, Column> columnEntry : columns.entrySet()) {
            this.columns.put(columnEntry.getKey(), new ColumnView(num, columnEntry.getValue()));
        }
        this.num = num;
    }

    public int num() {
        return num;
    }

    public Collection<ColumnView> columns() {
        return columns.values();
    }

    public Set<String> columnNames() {
        return columns.keySet();
    }

    public ColumnView column(String columnName) {
        return columns.get(columnName);
    }

    public List<Object> values() {
        return columns.values()
                .stream()
                .map(ColumnView::get)
                .collect(Collectors.toList());
    }

    public Object get(String columnName) {
        // An unknown column name makes the map return null, which throws NullPointerException.
        return columns.get(columnName).get();
    }

    public Row set(String columnName, Object value) {
        // Throws NullPointerException for an unknown name. Returns this so calls can be chained.
        columns.get(columnName).set(value);
        return this;
    }

    public void update(Function<Object, Object> mapper) {
        // Passes each cell's current value to the same mapper and stores the result back in that
        // cell.
        for (ColumnView column : columns.values()) {
            column.update(mapper);
        }
    }

    @Override
    public Iterator<ColumnView> iterator() {
        return columns.values().iterator();
    }
}
