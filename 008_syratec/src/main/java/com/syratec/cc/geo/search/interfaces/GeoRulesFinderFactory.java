/*
 * Checks a lookup key and builds the matching rules finder with its search schema. Phone keys must
 * be E164 and 10 to 20 characters long, and they go to GeoPhoneRulesFinderImpl. Region and
 * postcode keys must be 1 to 255 characters long, and they go to GeoRulesFinderImpl. Every schema
 * is built with both the E164 flag and the unicode flag set, because the two constants are always
 * true.
 */
package com.syratec.cc.geo.search.interfaces;

import com.syratec.cc.geo.search.impl.GeoPhoneRulesFinderImpl;
import com.syratec.cc.geo.search.impl.GeoRulesFinderImpl;
import com.syratec.cc.interfaces.PhoneUtils;
import com.google.common.base.Preconditions;

import java.sql.Statement;

/**
 * Simple factory class that create all geo-rules searching.
 *
 */
public class GeoRulesFinderFactory {
    
    /**
     * These are fixed constants, not domain settings, so finders from this factory ignore any
     * per-domain choice of number format or unicode.
     */
    private static final boolean unicodeAllowed = true;
    private static final boolean e164 = true;

    public static GeoRulesFinder createPhoneTzFinder(final Statement stmt, 
            final long datasetId,
            final String phone) {
        // Any failed check throws IllegalArgumentException before a finder is built; a 9-character
        // number fails the lower bound even when it is valid E164.
        Preconditions.checkArgument(PhoneUtils.isE164Number(phone));
        Preconditions.checkArgument(phone.length() <= GeoRulesFinder.MAX_PHONE_LEN);
        Preconditions.checkArgument(phone.length() >= GeoRulesFinder.MIN_PHONE_LEN);
        // The timezone phone finder gets two schemas, NPANXX first and international second, plus
        // the E164 flag.
        return new GeoPhoneRulesFinderImpl(stmt, phone, datasetId, 
            SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX, e164, unicodeAllowed), 
            SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.PHONE_INT, e164, unicodeAllowed), 
            e164);
            
    }
    
    public static GeoRulesFinder createRegionTzFinder(final Statement stmt, 
            final long datasetId,
            final String region) { 
        // A null region fails with NullPointerException on length(), not with an argument error.
        Preconditions.checkArgument(region.length() <= GeoRulesFinder.MAX_REGION_LEN);
        Preconditions.checkArgument(region.length() >= GeoRulesFinder.MIN_REGION_LEN);
        return new GeoRulesFinderImpl(stmt, region, datasetId,  
            SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.REGION, e164, unicodeAllowed),
            e164);
    }
    
    public static GeoRulesFinder createPostcodeTzFinder(final Statement stmt, 
            final long datasetId,
            final String postcode) { 
        Preconditions.checkArgument(postcode.length() <= GeoRulesFinder.MAX_POSTCODE_LEN);
        Preconditions.checkArgument(postcode.length() >= GeoRulesFinder.MIN_POSTCODE_LEN);
        return new GeoRulesFinderImpl(stmt, postcode, datasetId, 
            SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.POSTCODE, e164, unicodeAllowed), e164);
    }
    
    public static GeoRulesFinder createPhoneRegionFinder(final Statement stmt, 
        final long datasetId,
        final String phone) {
    Preconditions.checkArgument(PhoneUtils.isE164Number(phone));
    Preconditions.checkArgument(phone.length() <= GeoRulesFinder.MAX_PHONE_LEN);
    Preconditions.checkArgument(phone.length() >= GeoRulesFinder.MIN_PHONE_LEN);
    // Unlike the timezone variant, this passes only the NPANXX schema, with null for the second
    // schema and false as the last flag.
    return new GeoPhoneRulesFinderImpl(stmt, phone, datasetId, 
        SearchSchemaProvider.createRegionSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX, e164, unicodeAllowed), null, false);
        
    }
    
    public static GeoRulesFinder createPostcodeRegionFinder(final Statement stmt, 
        final long datasetId,
        final String postcode) { 
    Preconditions.checkArgument(postcode.length() <= GeoRulesFinder.MAX_POSTCODE_LEN);
    Preconditions.checkArgument(postcode.length() >= GeoRulesFinder.MIN_POSTCODE_LEN);
    // Passes false as the last flag, while the postcode timezone finder passes the E164 constant
    // there.
    return new GeoRulesFinderImpl(stmt, postcode, datasetId, 
        SearchSchemaProvider.createRegionSearchSchema(SearchSchemaProvider.Type.POSTCODE, e164, unicodeAllowed), false);
}
}
