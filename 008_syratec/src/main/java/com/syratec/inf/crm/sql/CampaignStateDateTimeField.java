/*
 * Makes a campaign-state column that holds epoch seconds usable in date/time comparisons. It
 * reuses the alias and select text built by its parent. The shared comparator gets zero as the
 * empty marker and a seconds-based time unit in the supplied zone.
 */
package com.syratec.inf.crm.sql;

import com.syratec.cc.campaign.interfaces.StateTable;
import com.syratec.cc.interfaces.QueryCampaignStateFieldAlias;

import java.util.TimeZone;
import java.util.function.Supplier;

public class CampaignStateDateTimeField extends CampaignStateField implements DateTimeOrientedSqlQueryDbParameter {

    private final Supplier<TimeZone> timeZoneSupplier;
    public static final Long EMPTY_VALUE = 0L;

    public CampaignStateDateTimeField(QueryCampaignStateFieldAlias alias, StateTable.Type fieldType, String tableAlias,
            String fieldName, String selectAlias, final Supplier<TimeZone> timeZoneSupplier) {
        super(alias, fieldType, tableAlias, fieldName, selectAlias);
        this.timeZoneSupplier = timeZoneSupplier;
        // The type is checked only after the parent has built its SQL text. Any type other than
        // EPOCHSECONDS makes construction fail.
        if (fieldType != StateTable.Type.EPOCHSECONDS) {
            throw new IllegalArgumentException("unsupported field type: " + fieldType);
        }

    }

    @Override
    public Long getEmptyValue() {
        // Because the marker is a number rather than null, an empty constant is compared as "= 0"
        // or "<> 0" instead of with IS NULL tests.
        return EMPTY_VALUE;
    }

    @Override
    public TimeUnit getTimeUnit() {
        return new TimeUnit.Seconds(this.timeZoneSupplier.get());
    }

}
