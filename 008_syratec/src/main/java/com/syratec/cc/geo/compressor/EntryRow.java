/*
 * Implements a minimal two-column row holding a key column and a value column, which the prefix
 * compressor creates when it promotes a representative row. Column names are fixed at
 * construction, while both values can be replaced through update.
 */
package com.syratec.cc.geo.compressor;

import com.syratec.cc.geo.data.Row;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Objects;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Strings.isNullOrEmpty;

class EntryRow implements Row {
    private final String keyColumn;
    private String key;

    private final String valueColumn;
    private String value;

    private final Collection<String> columns;

    EntryRow(String keyColumn, String key, String valueColumn, String value) {
        checkArgument(!isNullOrEmpty(keyColumn));
        checkNotNull(key);
        checkArgument(!isNullOrEmpty(valueColumn));
        checkNotNull(value);
        // The columns must differ, since the key column is checked first in update and getField
        // and an equal value column could never be read or written.
        checkArgument(!Objects.equals(keyColumn, valueColumn));

        this.keyColumn = keyColumn;
        this.key = key;
        this.valueColumn = valueColumn;
        this.value = value;
        this.columns = ImmutableList.of(keyColumn, valueColumn);
    }

    @Override
    public void update(String columnName, String newValue) {
        checkArgument(!isNullOrEmpty(columnName));
        checkNotNull(newValue);

        if (keyColumn.equals(columnName)) {
            this.key = newValue;
        } else if (valueColumn.equals(columnName)) {
            this.value = newValue;
        } else {
            // Only the two known columns can be written; any other name throws instead of adding a
            // column.
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public String getField(String columnName) {
        if (keyColumn.equals(columnName)) {
            return key;
        }
        if (valueColumn.equals(columnName)) {
            return value;
        }
        // Unknown columns read as null rather than throwing, unlike update.
        return null;
    }

    @Override
    public Collection<String> columns() {
        return columns;
    }

    @Override
    public boolean isConsistent() {
        return true;
    }

    @Override
    public Row copy() {
        // The copy takes the current key and value, so later updates to either row leave the other
        // unchanged.
        return new EntryRow(keyColumn, key, valueColumn, value);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("EntryRow{");
        sb.append(keyColumn).append("='").append(key).append("', ");
        sb.append(valueColumn).append("='").append(value).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
