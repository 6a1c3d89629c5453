/*
 * Caches TimeZone and ZoneId pairs by id, preloaded with every id the JavaTimeZoneRepository
 * reports; unseen ids are added on first use. Reads consult the map without locking. Additions
 * copy the map under a lock and swap in the new copy, so an existing map is never modified while
 * being read.
 */
package com.syratec.cc.campaign.services;

import java.time.ZoneId;
import java.util.HashMap;
import java.util.Set;
import java.util.TimeZone;

public final class TimeZoneCache
{

    private static final TimeZoneCache INSTANCE = new TimeZoneCache();

    private final Object syncObj = new Object();
    private HashMap<String, TzPair> cache = new HashMap<>();

    private static final class TzPair
    {
        public final TimeZone tz;
        public final ZoneId zi;

        TzPair(TimeZone tz, ZoneId zi)
        {
            this.tz = tz;
            this.zi = zi;
        }
    }

    private TimeZoneCache()
    {
        Set<String> tzIds = JavaTimeZoneRepository.INSTANCE.getAvailableTzIds();

        for (String tzId : tzIds) {
            // TimeZone.getTimeZone returns GMT for an id it does not recognise.
            TimeZone tz = TimeZone.getTimeZone(tzId);
            TzPair tzPair = new TzPair(tz, tz.toZoneId());
            cache.put(tzId, tzPair);
        }
    }

    private TzPair copyOnAddTz(String tzId)
    {
        // Looks again under the lock, because another thread may have added the id since the
        // unlocked read.
        synchronized (syncObj) {
            TzPair tzPair = cache.get(tzId);
            if (tzPair == null) {
                TimeZone tz = TimeZone.getTimeZone(tzId);
                tzPair = new TzPair(tz, tz.toZoneId());
                HashMap<String, TzPair> newCache = new HashMap<>(cache); //create copy for replacing
                newCache.put(tzId, tzPair);  //adding to copy of cache
                cache = newCache;  //replacing the old reference

            }
            return tzPair;
        }
    }

    private static TzPair getTzPair(String tzId)
    {
        TzPair tzPair = INSTANCE.cache.get(tzId);
        if (tzPair == null) {
            return INSTANCE.copyOnAddTz(tzId);
        }
        return tzPair;
    }

    public static TimeZone getTimeZone(String tzId)
    {
        TzPair tzPair = getTzPair(tzId);
        // TimeZone is mutable, so callers get a copy and cannot alter the cached zone. ZoneId is
        // immutable and is returned as is.
        return (TimeZone) tzPair.tz.clone();
    }

    public static ZoneId getZoneId(String tzId)
    {
        TzPair tzPair = getTzPair(tzId);
        return tzPair.zi;
    }

    public static int getRawOffset(String tzId)
    {
        TzPair tzPair = getTzPair(tzId);
        return tzPair.tz.getRawOffset();
    }
}
