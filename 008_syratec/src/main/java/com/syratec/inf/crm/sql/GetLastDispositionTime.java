/*
 * Builds a date/time-comparable SQL expression for the greatest value of the field requested with
 * 1002L across numbersCount slots. Each slot's field is wrapped in COALESCE with the marker
 * -Long.MAX_VALUE, so an all-empty row yields that marker rather than NULL. The comparator
 * therefore matches emptiness with "= marker" instead of IS NULL. Constants are rendered through a
 * seconds-based time unit in the supplied zone.
 */
package com.syratec.inf.crm.sql;

import com.syratec.cc.interfaces.QueryCampaignNumberStateFieldAlias;
import com.syratec.cc.interfaces.QueryDbFunctionAlias;

import java.util.TimeZone;
import java.util.function.Supplier;

public class GetLastDispositionTime implements DateTimeOrientedSqlQueryDbParameter {

    private String selectFragment;
    private String fieldAlias;
    private String selectAlias;
    private QueryDbFunctionAlias definition;
    private final Supplier<TimeZone> timeZoneSupplier;
    public static final Long EMPTY_VALUE = -Long.MAX_VALUE;

    public boolean includeToSelect() {
        return selectFragment != null && selectFragment.length() > 0;
    }

    @Override
    public String getFieldAlias() {
        return fieldAlias;
    }

    @Override
    public String getSelectAlias() {
        return selectAlias;
    }

    public GetLastDispositionTime(QueryDbFunctionAlias definition, int numbersCount, String selectAlias,
            SqlQueryParameterFactory factory, final Supplier<TimeZone> timeZoneSupplier) {
        this.definition = definition;
        // buildStatement runs before timeZoneSupplier is assigned. This order holds only while it
        // reads the static marker and never the supplier.
        fieldAlias = buildStatement(numbersCount, factory);
        selectFragment = "(" + fieldAlias + ") AS " + selectAlias;
        this.selectAlias = selectAlias;
        this.timeZoneSupplier = timeZoneSupplier;
    }

    private String buildStatement(int numbersCount, SqlQueryParameterFactory factory) {
        SqlQueryParameter[] lastDispositionTimes = new SqlQueryParameter[numbersCount];
        for (int i = 0; i < numbersCount; ++i) {
            lastDispositionTimes[i] = factory.getParameter(new QueryCampaignNumberStateFieldAlias(1002L, i + 1));
        }

        String greatest = "GREATEST(";
        for (int i = 0; i < numbersCount; ++i) {
            // For slots a and b this gives "GREATEST(COALESCE( a, -9223372036854775807 ),COALESCE(
            // b, -9223372036854775807 ))".
            greatest += "COALESCE( " + lastDispositionTimes[i].getFieldAlias() + ", " + getEmptyValue() + " )"
                    + (i != numbersCount-1 ? "," : ")");
        }
        return greatest;
    }

    @Override
    public String getSelectFragment() {
        return selectFragment;
    }

    @Override
    public Long getEmptyValue() {
        return EMPTY_VALUE;
    }

    @Override
    public TimeUnit getTimeUnit() {
        // The zone is read from the supplier on every call.
        return new TimeUnit.Seconds(timeZoneSupplier.get());
    }
}
