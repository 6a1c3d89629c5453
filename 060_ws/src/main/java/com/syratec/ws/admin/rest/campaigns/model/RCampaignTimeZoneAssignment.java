package com.syratec.ws.admin.rest.campaigns.model;

import com.syratec.cc.interfaces.TimeZoneAssignment;
import com.syratec.util.FlagsUtil;
import com.syratec.ws.admin.rest.common.api.model.DomainConvertable;

/**
 * How a dialing campaign finds the time zone of a record: as the domain does (bit 64 of the campaign flags),
 * or by its own rule.
 */
public enum RCampaignTimeZoneAssignment implements DomainConvertable<TimeZoneAssignment> {
    INHERIT_DOMAIN_SETTINGS(null),
    PHONE_NUMBER(TimeZoneAssignment.PHONE_NUMBER),
    REGION_THEN_PHONE_NUMBER(TimeZoneAssignment.REGION_THEN_PHONE_NUMBER),
    POSTCODE_THEN_PHONE_NUMBER(TimeZoneAssignment.POSTCODE_THEN_PHONE_NUMBER);

    private final TimeZoneAssignment domainValue;

    RCampaignTimeZoneAssignment(TimeZoneAssignment domainValue) {
        this.domainValue = domainValue;
    }

    @Override
    public TimeZoneAssignment toDomain() {
        return domainValue;
    }


    /**
     * INHERIT_DOMAIN_SETTINGS when the inherit bit (64, bit 0 of the second flags word) is set,
     * else the campaign's own assignment; its default when it has none.
     */
    public static RCampaignTimeZoneAssignment fromDomainValue(long flags2, TimeZoneAssignment assignment) {
        // The inherit bit is tested first, so it wins over any assignment the campaign has stored.
        if (FlagsUtil.isSet(flags2, 64 - FlagsUtil.WORD_SIZE)) {
            return INHERIT_DOMAIN_SETTINGS;
        }
        TimeZoneAssignment domain = assignment == null ? TimeZoneAssignment.getDefault() : assignment;
        for (RCampaignTimeZoneAssignment value : values()) {
            if (value.domainValue == domain) {
                return value;
            }
        }
        // This is reached when the stored or default assignment has no constant here. The result
        // then reads as inherit even though the bit is clear.
        return INHERIT_DOMAIN_SETTINGS;
    }
}
