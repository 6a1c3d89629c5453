/*
 * Answers timezone and region lookups by a single string key, with a Guava loading cache in front
 * of a timezone reader and a region reader. The constructor builds one cache for each value of
 * each reader's result-type enum, and the get methods pick a cache by type and read through it. On
 * a miss, the cache loader wraps the key in a one-entry batch, runs the reader and stores the
 * answer as an Optional, so absent answers are cached too. Both readers share one connection
 * supplier and the same partition, format and id settings.
 */
package com.syratec.cc.geo.search.interfaces;

import com.syratec.cc.geo.sql.GeoRegionReader;
import com.syratec.cc.geo.sql.GeoTimeZoneReader;
import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.DBCon;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

/**
 * Convenient manager that manages a timezone reader and a region reader and caches their results for faster access.
 */
public class GeoInfoLookupManager {
    private static final Logger log = Logger.getLogger(GeoInfoLookupManager.class);
    /**
     * The limit applies to each cache on its own, not to all of them together, so each result type
     * may hold up to 10000 keys.
     */
    private static final int MAX_SIZE = 10000;
    /**
     * Entries expire this many minutes after they were loaded, so changed data shows up at most 20
     * minutes late; a "not found" answer is also kept for that long.
     */
    private static final int INVALIDATION_TIME = 20; // minutes
    
    private final GeoTimeZoneReader tzReader;
    private final GeoRegionReader regionReader;
    /**
     * Filled only in the constructor and only read afterwards, so lookups rely on every enum value
     * having a cache here.
     */
    private final Map<GeoRegionReader.WantedResult.Type, LoadingCache<String, Optional<String>>> regionCaches;
    private final Map<GeoTimeZoneReader.WantedResult.Type, LoadingCache<String, Optional<String>>> tzCaches;

    public GeoInfoLookupManager(long partitionId, final DBInfo dbInfo, boolean isE164PhoneNumber, boolean isUtf8, long domainId, long providerId) {
        // Adapts the DBInfo into a connection supplier; each call to get asks DBCon for a new
        // customer connection instead of holding one open.
        this(partitionId, new Supplier<Connection>() {
            @Override
            public Connection get() {
                try {
                    return DBCon.getCustomerConnection(dbInfo);
                } catch (Exception e) {
                    // The failure is logged with its cause; the readers turn the null into an
                    // InfException, which callers of the caches handle.
                    log.error("Could not open customer connection", e);
                    return null;
                }
            }
        }, isE164PhoneNumber, isUtf8, domainId, providerId);
    }
    
    public GeoInfoLookupManager(long partitionId, final Supplier<Connection> connectionProvider, boolean isE164PhoneNumber, boolean isUtf8, long domainId, long providerId) {
        // Both readers get the same supplier and draw their connections from it independently.
        tzReader = new GeoTimeZoneReader(partitionId, connectionProvider, isE164PhoneNumber, isUtf8, domainId, providerId);
        regionReader = new GeoRegionReader(partitionId, connectionProvider, isE164PhoneNumber, isUtf8, domainId, providerId);
        regionCaches = new HashMap<GeoRegionReader.WantedResult.Type, LoadingCache<String, Optional<String>>>();
        tzCaches = new HashMap<GeoTimeZoneReader.WantedResult.Type, LoadingCache<String, Optional<String>>>();
        
        // A cache is created for every enum value up front, so getRegionBy and getTzBy never find
        // a missing map entry for a non-null type.
        for (GeoRegionReader.WantedResult.Type wantedType : GeoRegionReader.WantedResult.Type.values()) {
            regionCaches.put(wantedType, createRegionCache(wantedType));
        }
        for (GeoTimeZoneReader.WantedResult.Type wantedType : GeoTimeZoneReader.WantedResult.Type.values()) {
            tzCaches.put(wantedType, createTzCache(wantedType));
        }
    }
    
    public String getTzBy(final GeoTimeZoneReader.WantedResult.Type wantedResult, final String keyValue) throws ExecutionException {
        // A null type makes the map return null, and this call then throws NullPointerException. A
        // miss runs the loader below, and any exception it throws reaches the caller wrapped in
        // ExecutionException if checked, or in UncheckedExecutionException if unchecked.
        Optional<String> cachedValue = tzCaches.get(wantedResult).get(keyValue);
        // Turns a cached absent value back into null, so a key with no match returns null and is
        // still cached.
        return cachedValue.orNull();
    }

    public String getRegionBy(final GeoRegionReader.WantedResult.Type wantedResult, final String keyValue) throws ExecutionException {
        // Takes the same path as getTzBy, but against the region cache for the requested type.
        Optional<String> cachedValue = regionCaches.get(wantedResult).get(keyValue);
        return cachedValue.orNull();
    }
    
    private LoadingCache<String, Optional<String>> createTzCache(final GeoTimeZoneReader.WantedResult.Type wantedType) {
        return CacheBuilder.newBuilder()
                .maximumSize(MAX_SIZE)
                .expireAfterWrite(INVALIDATION_TIME, TimeUnit.MINUTES)
                .build(new CacheLoader<String, Optional<String>>() {
                           // Guava caches do not accept null values, so the loader returns
                           // Optional.absent for a missing answer instead of null.
                           @Override
                           public Optional<String> load(String keyValue) throws Exception {
                               // The reader works on batches keyed by Long ids; a single lookup
                               // uses id 1 and reads its answer back under the same id.
                               Long id = Long.valueOf(1);
                               GeoTimeZoneReader.LookupKeys keys;
                               GeoTimeZoneReader.WantedResult wanted;
                               switch (wantedType) {
                                   case REGION_TZ:
                                       keys = GeoTimeZoneReader.LookupKeys.builder().region(keyValue).build();
                                       wanted = GeoTimeZoneReader.WantedResult.regionTz();
                                       break;
                                   case NUMBER_TZ:
                                       // The same first argument, 0, goes to both number and
                                       // numberTz, which pairs the phone key with the result
                                       // requested for it.
                                       keys = GeoTimeZoneReader.LookupKeys.builder().number(0, keyValue).build();
                                       wanted = GeoTimeZoneReader.WantedResult.numberTz(0);
                                       break;
                                   case POSTCODE_TZ:
                                       keys = GeoTimeZoneReader.LookupKeys.builder().postcode(keyValue).build();
                                       wanted = GeoTimeZoneReader.WantedResult.postcodeTz();
                                       break;
                                   default:
                                       // Always throws IllegalArgumentException for a type that
                                       // has no case; the null assignments below only satisfy
                                       // Java's definite-assignment rule and are never reached.
                                       Preconditions.checkArgument(false);
                                       keys = null;
                                       wanted = null;
                               };
                               // Builds an immutable one-entry map from id to keys and asks for
                               // only the chosen kind of result.
                               GeoTimeZoneReader.LookupParams.Builder builder = GeoTimeZoneReader.LookupParams.builder()
                                       .addAll(new ImmutableMap.Builder<Long, GeoTimeZoneReader.LookupKeys>().put(id, keys).build())
                                       .searchingFor(wanted);
                               Map<Long, Map<GeoTimeZoneReader.WantedResult, String>> results = tzReader.lookupTimeZone(builder.build()).getResults();
                               // A missing value for the wanted result becomes Optional.absent,
                               // which is cached like any other value until it expires.
                               return Optional.<String>fromNullable(results.get(id).get(wanted));
                           }
                       }
                );
    };
    
    /**
     * Mirrors createTzCache for regions: the three key kinds map to the three region result kinds,
     * again sent as a one-entry batch under id 1.
     */
    private LoadingCache<String, Optional<String>> createRegionCache(final GeoRegionReader.WantedResult.Type wantedType) {
        return CacheBuilder.newBuilder()
                .maximumSize(MAX_SIZE)
                .expireAfterWrite(INVALIDATION_TIME, TimeUnit.MINUTES)
                .build(new CacheLoader<String, Optional<String>>() {
                           @Override
                           public Optional<String> load(String keyValue) throws Exception {
                               Long id = Long.valueOf(1);
                               GeoRegionReader.LookupParams.Builder builder = GeoRegionReader.LookupParams.builder();
                               GeoRegionReader.LookupKeys keys;
                               GeoRegionReader.WantedResult wanted;
                               switch (wantedType) {
                                   case REGION_REGION:
                                       keys = GeoRegionReader.LookupKeys.builder().region(keyValue).build();
                                       wanted = GeoRegionReader.WantedResult.regionRegion();
                                       break;
                                   case NUMBER_REGION:
                                       keys = GeoRegionReader.LookupKeys.builder().number(0, keyValue).build();
                                       wanted = GeoRegionReader.WantedResult.numberRegion(0);
                                       break;
                                   case POSTCODE_REGION:
                                       keys = GeoRegionReader.LookupKeys.builder().postcode(keyValue).build();
                                       wanted = GeoRegionReader.WantedResult.postcodeRegion();
                                       break;
                                   default:
                                       // As in the timezone loader, an unhandled type fails here
                                       // with IllegalArgumentException before the reader is ever
                                       // called.
                                       Preconditions.checkArgument(false);
                                       keys = null;
                                       wanted = null;
                               };
                               builder.addAll(new ImmutableMap.Builder<Long, GeoRegionReader.LookupKeys>().put(id, keys).build())
                                       .searchingFor(wanted);
                               // The reader's results are keyed first by batch id, then by the
                               // wanted result object.
                               Map<Long, Map<GeoRegionReader.WantedResult, String>> results = regionReader.lookupRegion(builder.build()).getResults();
                               return Optional.<String>fromNullable(results.get(id).get(wanted));
                           }
                       }
                );
    }
}
