package com.syratec.ws.admin.rest.campaigns.model;

import com.syratec.cc.interfaces.StateDialingRule;
import com.syratec.util.FlagsUtil;
import com.syratec.ws.admin.rest.common.api.model.DomainConvertable;

/**
 * How a campaign that dials by state rules finds the region of a record: as the domain does (bit 65 of the
 * campaign flags), or by its own rule.
 */
public enum RRegionLookupMethod implements DomainConvertable<StateDialingRule> {
    USE_INHERIT_DOMAIN_SETTINGS(null),
    USE_CRM_REGION_FIELD(StateDialingRule.REGION),
    USE_CRM_REGION_THEN_PHONE_NUMBER_FIELD(StateDialingRule.REGION_THEN_PHONE_NUMBER),
    USE_CRM_REGION_THEN_POSTCODE_FIELD(StateDialingRule.REGION_THEN_POSTCODE);

    private final StateDialingRule domainValue;

    RRegionLookupMethod(StateDialingRule domainValue) {
        this.domainValue = domainValue;
    }

    @Override
    public StateDialingRule toDomain() {
        return domainValue;
    }


    /**
     * USE_INHERIT_DOMAIN_SETTINGS when the inherit bit (65, bit 1 of the second flags word) is
     * set, else the campaign's own rule; its default when it has none.
     */
    public static RRegionLookupMethod fromDomainValue(long flags2, StateDialingRule rule) {
        // The inherit bit is tested first, so it wins over any rule the campaign has stored.
        if (FlagsUtil.isSet(flags2, 65 - FlagsUtil.WORD_SIZE)) {
            return USE_INHERIT_DOMAIN_SETTINGS;
        }
        StateDialingRule domain = rule == null ? StateDialingRule.getDefault() : rule;
        for (RRegionLookupMethod value : values()) {
            if (value.domainValue == domain) {
                return value;
            }
        }
        // This is reached when the stored or default rule has no constant here. The result then
        // reads as inherit even though the bit is clear.
        return USE_INHERIT_DOMAIN_SETTINGS;
    }
}
