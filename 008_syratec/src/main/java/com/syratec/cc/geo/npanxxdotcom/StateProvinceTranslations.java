/*
 * Maps the postal abbreviations of the US states, the District of Columbia, five US territories
 * and the Canadian provinces and territories to immutable sets of their full names. A lookup trims
 * the abbreviation and upper-cases it in the root locale, so " qc " finds both Quebec and Québec,
 * while null or an unknown code gives an empty set. The table is built once, when the class loads,
 * and never changes afterwards.
 */
package com.syratec.cc.geo.npanxxdotcom;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Full names of the US states, territories and Canadian provinces by their postal abbreviation,
 * so that a region given by its full name finds the same time zone as its abbreviation. Canadian
 * provinces with a French name have both names.
 */
public final class StateProvinceTranslations {

    /**
     * Keys must be upper-case, because lookups upper-case their input and a lower-case key would
     * never match. ImmutableMap's build() throws IllegalArgumentException on a duplicate key, so
     * listing an abbreviation twice makes the class fail to initialize. Every later use of the
     * class then fails with NoClassDefFoundError.
     */
    private static final Map<String, Set<String>> NAMES = ImmutableMap.<String, Set<String>>builder()
            .put("AL", names("Alabama"))
            .put("AK", names("Alaska"))
            .put("AZ", names("Arizona"))
            .put("AR", names("Arkansas"))
            .put("CA", names("California"))
            .put("CO", names("Colorado"))
            .put("CT", names("Connecticut"))
            .put("DE", names("Delaware"))
            .put("DC", names("District of Columbia"))
            .put("FL", names("Florida"))
            .put("GA", names("Georgia"))
            .put("HI", names("Hawaii"))
            .put("ID", names("Idaho"))
            .put("IL", names("Illinois"))
            .put("IN", names("Indiana"))
            .put("IA", names("Iowa"))
            .put("KS", names("Kansas"))
            .put("KY", names("Kentucky"))
            .put("LA", names("Louisiana"))
            .put("ME", names("Maine"))
            .put("MD", names("Maryland"))
            .put("MA", names("Massachusetts"))
            .put("MI", names("Michigan"))
            .put("MN", names("Minnesota"))
            .put("MS", names("Mississippi"))
            .put("MO", names("Missouri"))
            .put("MT", names("Montana"))
            .put("NE", names("Nebraska"))
            .put("NV", names("Nevada"))
            .put("NH", names("New Hampshire"))
            .put("NJ", names("New Jersey"))
            .put("NM", names("New Mexico"))
            .put("NY", names("New York"))
            .put("NC", names("North Carolina"))
            .put("ND", names("North Dakota"))
            .put("OH", names("Ohio"))
            .put("OK", names("Oklahoma"))
            .put("OR", names("Oregon"))
            .put("PA", names("Pennsylvania"))
            .put("RI", names("Rhode Island"))
            .put("SC", names("South Carolina"))
            .put("SD", names("South Dakota"))
            .put("TN", names("Tennessee"))
            .put("TX", names("Texas"))
            .put("UT", names("Utah"))
            .put("VT", names("Vermont"))
            .put("VA", names("Virginia"))
            .put("WA", names("Washington"))
            .put("WV", names("West Virginia"))
            .put("WI", names("Wisconsin"))
            .put("WY", names("Wyoming"))
            .put("AS", names("American Samoa"))
            .put("GU", names("Guam"))
            .put("MP", names("Northern Mariana Islands"))
            .put("PR", names("Puerto Rico"))
            .put("VI", names("Virgin Islands", "U.S. Virgin Islands"))
            .put("AB", names("Alberta"))
            .put("BC", names("British Columbia", "Colombie-Britannique"))
            .put("MB", names("Manitoba"))
            .put("NB", names("New Brunswick", "Nouveau-Brunswick"))
            .put("NL", names("Newfoundland and Labrador", "Terre-Neuve-et-Labrador"))
            .put("NS", names("Nova Scotia", "Nouvelle-Écosse"))
            .put("NT", names("Northwest Territories", "Territoires du Nord-Ouest"))
            .put("NU", names("Nunavut"))
            .put("ON", names("Ontario"))
            .put("PE", names("Prince Edward Island", "Île-du-Prince-Édouard"))
            .put("QC", names("Quebec", "Québec"))
            .put("SK", names("Saskatchewan"))
            .put("YT", names("Yukon"))
            .build();

    private StateProvinceTranslations() {
    }

    /**
     * Each set keeps its names in the order given: the English name first, then any French or
     * alternative form, as with VI. ImmutableSet.copyOf drops a repeated name and throws
     * NullPointerException on a null one.
     */
    private static Set<String> names(String... names) {
        return ImmutableSet.copyOf(names);
    }

    /**
     * The full names of the region, or an empty set for an unknown abbreviation or null.
     */
    public static Set<String> getStateNamesFromAbbreviation(String abbreviation) {
        // Null is handled before trim, which would otherwise throw NullPointerException.
        if (abbreviation == null) {
            return Collections.emptySet();
        }
        Set<String> names = NAMES.get(abbreviation.trim().toUpperCase(Locale.ROOT));
        // Both the found sets and Collections.emptySet() are immutable, so a caller that adds to
        // the result gets an UnsupportedOperationException.
        return names != null ? names : Collections.<String>emptySet();
    }
}
