/*
 * Master-table date-time column that inherits its alias and select text from MasterField, reports
 * 0 as its empty value, and measures time in milliseconds in whatever zone the supplier returns.
 */
package com.syratec.inf.crm.sql;

import com.syratec.cc.interfaces.QueryMasterFieldAlias;

import java.util.TimeZone;
import java.util.function.Supplier;

public class MasterDateTimeField extends MasterField implements DateTimeOrientedSqlQueryDbParameter {
    private final Supplier<TimeZone> timeZoneSupplier;

    public static final Long EMPTY_VALUE = 0l;

    public MasterDateTimeField(QueryMasterFieldAlias alias, String tableAlias, String tableName, String fieldName,
                               String selectAlias, Supplier<TimeZone> timeZoneSupplier) {
        super(alias, tableAlias, tableName, fieldName, selectAlias);
        this.timeZoneSupplier = timeZoneSupplier;
    }

    @Override
    public Long getEmptyValue() {
        return EMPTY_VALUE;
    }

    /**
     * Calls the supplier on every call, so a changed zone is seen by the next one.
     */
    @Override
    public TimeUnit getTimeUnit() {
        return new TimeUnit.Milliseconds(timeZoneSupplier.get());
    }
}
