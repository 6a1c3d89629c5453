package com.syratec.cc.campaign.nlm.interfaces;

import com.syratec.cc.campaign.nlm.NlmRecord;
import com.syratec.util.Pair;

public interface CachedDataProvider {

    /**
     * Callback that pulls a value out of a cached NlmRecord, so callers can read any field without
     * copying the record.
     */
    interface CacheItemConsumer<T> {
        T process(NlmRecord nlmRecord);
    }

    /**
     * Get dialing rules number region or dialing number time zone depending on callTimezoneAware flag
     */
    String getDialingNumberTimeZone(long recordFk, String timeZonePreference);

    /**
     * Same inputs as getDialingNumberTimeZone, but always returns the region value.
     */
    String getDialingRulesNumberRegion(long recordFk, String timeZonePreference);

    /**
     * Get pair of values: dialing number time zone id and dialing rules number region
     */
    Pair<String, String> getDialingNumberTimeZoneAndDialingRulesNumberRegion(long recordFk, String timeZonePreference);

    <T> T getBy(long recordId, CacheItemConsumer<T> consumer);
}
