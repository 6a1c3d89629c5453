/*
 * Database column names shared by the generic tables. column() and toString() both return the
 * plain lower-case name, so a constant can be concatenated straight into SQL or compared with name
 * strings, as the E.164 prefix formatter does.
 */
package com.syratec.cc.geo.db;

import com.syratec.cc.geo.data.Column;

/**
 * Set of column names used as part of generic data structure at database.
 */
public enum DbColumn implements Column {
    REGION("region"),
    TZ_ID("tz_id"),

    POSTCODE("postcode"),

    PREFIX_TYPE("prefix_type"),
    PREFIX("prefix"),

    NAME("name"),
    VERSION("version"),
    GMT_OFFSET("gmt_offset"),
    ID("id"),
    TIME_ZONE("time_zone"),
    STATUS_DETAILS("status_details");

    private final String columnName;

    DbColumn(String columnName) {
        this.columnName = columnName;
    }

    @Override
    public String column() {
        return columnName;
    }

    @Override
    public String toString() {
        return column();
    }
}
