package com.syratec.cc.campaign.interfaces;

import java.time.ZoneId;

/**
 * Time zone provider with {@link ZoneId} and raw offset lookups.
 */
public interface ExtendedTimeZoneProvider extends TimeZoneProvider {
    /**
     * Takes the same string id as getRawOffset.
     */
    ZoneId getZoneId(String id);

    /**
     * Returns the time in milliseconds between GMT and local times in time zone represented by this object.
     * Ignores DST impact.
     */
    int getRawOffset(String id);
}
