package com.syratec.inf.ejb.updates;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Supplies the region-to-time-zone name mapping and the search metadata prefix types for the July 2016 geo data,
 * along with small helpers that insert values without allowing duplicates.
 */
public enum GeoJuly2016EvaluationDataProvider implements GeoEvaluationDataProvider {

    INSTANCE;

    @Override
    public Map<String, String> regionToTzName() {

        final Map<String, String> result = Maps.newHashMap();
        putUnique("AB", "America/Edmonton", result);
        putUnique("AI", "America/Anguilla", result);
        putUnique("AK", "America/Anchorage", result);
        putUnique("AL", "America/Chicago", result);
        putUnique("AN", "America/Antigua", result);
        putUnique("AR", "America/Chicago", result);
        putUnique("AS", "Pacific/Pago_Pago", result);
        putUnique("AZ", "America/Denver", result);
        putUnique("BA", "America/Nassau", result);
        putUnique("BC", "America/Edmonton", result);
        putUnique("BD", "America/Barbados", result);
        putUnique("BM", "Atlantic/Bermuda", result);
        putUnique("BV", "America/Tortola", result);
        putUnique("CA", "America/Los_Angeles", result);
        putUnique("CO", "America/Denver", result);
        putUnique("CQ", "America/Cayman", result);
        putUnique("CT", "America/New_York", result);
        putUnique("DC", "America/New_York", result);
        putUnique("DE", "America/New_York", result);
        putUnique("DM", "America/Dominica", result);
        putUnique("DR", "America/Santo_Domingo", result);
        putUnique("FL", "America/New_York", result);
        putUnique("GA", "America/New_York", result);
        putUnique("GN", "America/Grenada", result);
        putUnique("GU", "Pacific/Guam", result);
        putUnique("HI", "Pacific/Honolulu", result);
        putUnique("IA", "America/Chicago", result);
        putUnique("ID", "America/Los_Angeles", result);
        putUnique("IL", "America/Chicago", result);
        putUnique("IN", "America/New_York", result);
        putUnique("JM", "America/Jamaica", result);
        putUnique("KA", "America/St_Kitts", result);
        putUnique("KS", "America/Chicago", result);
        putUnique("KY", "America/New_York", result);
        putUnique("LA", "America/Chicago", result);
        putUnique("MA", "America/New_York", result);
        putUnique("MB", "America/Winnipeg", result);
        putUnique("MD", "America/New_York", result);
        putUnique("ME", "America/New_York", result);
        putUnique("MI", "America/New_York", result);
        putUnique("MN", "America/Chicago", result);
        putUnique("MO", "America/Chicago", result);
        putUnique("MP", "Pacific/Saipan", result);
        putUnique("MS", "America/Chicago", result);
        putUnique("MT", "America/Denver", result);
        putUnique("NB", "America/Moncton", result);
        putUnique("NC", "America/New_York", result);
        putUnique("ND", "America/Chicago", result);
        putUnique("NE", "America/Chicago", result);
        putUnique("NH", "America/New_York", result);
        putUnique("NJ", "America/New_York", result);
        putUnique("NL", "America/St_Johns", result);
        putUnique("NM", "America/Denver", result);
        putUnique("NS", "America/Halifax", result);
        putUnique("NT", "America/Yellowknife", result);
        putUnique("NU", "America/Iqaluit", result);
        putUnique("NV", "America/Los_Angeles", result);
        putUnique("NY", "America/New_York", result);
        putUnique("OH", "America/New_York", result);
        putUnique("OK", "America/Chicago", result);
        putUnique("ON", "America/Toronto", result);
        putUnique("OR", "America/Los_Angeles", result);
        putUnique("PA", "America/New_York", result);
        putUnique("PE", "America/Halifax", result);
        putUnique("PR", "America/Puerto_Rico", result);
        putUnique("QC", "America/Montreal", result);
        putUnique("RI", "America/New_York", result);
        putUnique("RT", "America/Montserrat", result);
        putUnique("SA", "America/St_Lucia", result);
        putUnique("SC", "America/New_York", result);
        putUnique("SD", "America/Chicago", result);
        putUnique("SF", "America/Lower_Princes", result);
        putUnique("SK", "America/Edmonton", result);
        putUnique("TC", "America/Grand_Turk", result);
        putUnique("TN", "America/New_York", result);
        putUnique("TR", "America/Port_of_Spain", result);
        putUnique("TX", "America/Chicago", result);
        putUnique("UT", "America/Denver", result);
        putUnique("VA", "America/New_York", result);
        putUnique("VI", "America/St_Thomas", result);
        putUnique("VT", "America/New_York", result);
        putUnique("WA", "America/Los_Angeles", result);
        putUnique("WI", "America/Chicago", result);
        putUnique("WV", "America/New_York", result);
        putUnique("WY", "America/Denver", result);
        putUnique("YT", "America/Whitehorse", result);
        putUnique("ZF", "America/St_Vincent", result);
        putUnique("D.C.", "America/New_York", result);
        putUnique("Guam", "Pacific/Guam", result);
        putUnique("Iowa", "America/Chicago", result);
        putUnique("Ohio", "America/New_York", result);
        putUnique("Utah", "America/Denver", result);
        putUnique("Idaho", "America/Los_Angeles", result);
        putUnique("Maine", "America/New_York", result);
        putUnique("Texas", "America/Chicago", result);
        putUnique("Yukon", "America/Whitehorse", result);
        putUnique("Alaska", "America/Anchorage", result);
        putUnique("Hawaii", "Pacific/Honolulu", result);
        putUnique("Kansas", "America/Chicago", result);
        putUnique("Nevada", "America/Los_Angeles", result);
        putUnique("Oregon", "America/Los_Angeles", result);
        putUnique("Quebec", "America/Montreal", result);
        putUnique("Alabama", "America/Chicago", result);
        putUnique("Alberta", "America/Edmonton", result);
        putUnique("Arizona", "America/Denver", result);
        putUnique("Florida", "America/New_York", result);
        putUnique("Georgia", "America/New_York", result);
        putUnique("Indiana", "America/New_York", result);
        putUnique("Montana", "America/Denver", result);
        putUnique("Nunavut", "America/Iqaluit", result);
        putUnique("Ontario", "America/Toronto", result);
        putUnique("Vermont", "America/New_York", result);
        putUnique("Wyoming", "America/Denver", result);
        putUnique("Arkansas", "America/Chicago", result);
        putUnique("Colorado", "America/Denver", result);
        putUnique("Delaware", "America/New_York", result);
        putUnique("Illinois", "America/Chicago", result);
        putUnique("Kentucky", "America/New_York", result);
        putUnique("Manitoba", "America/Winnipeg", result);
        putUnique("Maryland", "America/New_York", result);
        putUnique("Michigan", "America/New_York", result);
        putUnique("Missouri", "America/Chicago", result);
        putUnique("Nebraska", "America/Chicago", result);
        putUnique("New York", "America/New_York", result);
        putUnique("Oklahoma", "America/Chicago", result);
        putUnique("Virginia", "America/New_York", result);
        putUnique("Louisiana", "America/Chicago", result);
        putUnique("Minnesota", "America/Chicago", result);
        putUnique("Tennessee", "America/New_York", result);
        putUnique("Wisconsin", "America/Chicago", result);
        putUnique("California", "America/Los_Angeles", result);
        putUnique("New Jersey", "America/New_York", result);
        putUnique("New Mexico", "America/Denver", result);
        putUnique("Washington", "America/Los_Angeles", result);
        putUnique("Connecticut", "America/New_York", result);
        putUnique("Mississippi", "America/Chicago", result);
        putUnique("Nova Scotia", "America/Halifax", result);
        putUnique("Puerto Rico", "America/Puerto_Rico", result);
        putUnique("North Dakota", "America/Chicago", result);
        putUnique("Pennsylvania", "America/New_York", result);
        putUnique("Rhode Island", "America/New_York", result);
        putUnique("Saskatchewan", "America/Edmonton", result);
        putUnique("South Dakota", "America/Chicago", result);
        putUnique("Massachusetts", "America/New_York", result);
        putUnique("New Brunswick", "America/Moncton", result);
        putUnique("New Hampshire", "America/New_York", result);
        putUnique("Washington DC", "America/New_York", result);
        putUnique("West Virginia", "America/New_York", result);
        putUnique("American Samoa", "Pacific/Pago_Pago", result);
        putUnique("North Carolina", "America/New_York", result);
        putUnique("South Carolina", "America/New_York", result);
        putUnique("Virgin Islands", "America/St_Thomas", result);
        putUnique("Washington D.C.", "America/New_York", result);
        putUnique("Yukon Territory", "America/Whitehorse", result);
        putUnique("British Columbia", "America/Edmonton", result);
        putUnique("Nunavat Territory", "America/Iqaluit", result);
        putUnique("District of Columbia", "America/New_York", result);
        putUnique("Prince Edward Island", "America/Halifax", result);
        putUnique("Northwest Territories", "America/Yellowknife", result);
        putUnique("Northern Mariana Islands", "Pacific/Saipan", result);
        putUnique("Newfoundland and Labrador", "America/St_Johns", result);

        return Collections.unmodifiableMap(result);
    }

    @Override
    public Collection<String> regionSearchMetaPrefixTypes() {

        final Set<String> result = Sets.newHashSet();
        addUnique("0", result);
        addUnique("1", result);
        addUnique("2", result);
        addUnique("3", result);
        addUnique("4", result);
        addUnique("5", result);
        addUnique("6", result);
        addUnique("7", result);
        addUnique("8", result);
        addUnique("9", result);
        addUnique("10", result);
        addUnique("11", result);
        addUnique("12", result);
        addUnique("28", result);

        return Collections.unmodifiableCollection(result);
    }

    @Override
    public Collection<String> tzSearchMetaPrefixTypes() {

        final Set<String> result = Sets.newHashSet();
        addUnique("0", result);
        addUnique("1", result);
        addUnique("2", result);
        addUnique("3", result);
        addUnique("4", result);
        addUnique("5", result);
        addUnique("6", result);
        addUnique("7", result);
        addUnique("22", result);
        addUnique("23", result);
        addUnique("24", result);
        addUnique("25", result);
        addUnique("26", result);
        addUnique("27", result);

        return Collections.unmodifiableCollection(result);
    }

    private static void putUnique(final String key,
                                  final String value,
                                  final Map<String, String> result) {
        final String previousValue = result.put(key, value);
        Preconditions.checkState(previousValue == null);
    }

    private static void addUnique(final String value,
                                  final Collection<String> result) {
        final boolean isNewValue = result.add(value);
        Preconditions.checkState(isNewValue);
    }
}
