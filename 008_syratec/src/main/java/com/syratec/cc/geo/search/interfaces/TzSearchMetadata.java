/*
 * Defines the catalogue of search-prefix kinds, each a pair of an integer source type and a prefix
 * length, and builds lookup tables from it once when the class is initialized. The static
 * initializer groups the enum constants by source type into prefixesMap, leaving out disabled
 * ones. It then copies each type's enabled lengths into a read-only list sorted longest first.
 * findPrefix resolves a (type, length) pair through that map, and getPrefixDbId turns the result
 * into a numeric ID, which is the constant's enum ordinal. Class initialization fails if more than
 * 127 enabled prefixes are counted.
 */
package com.syratec.cc.geo.search.interfaces;

import com.google.common.base.Preconditions;
import com.google.common.base.Verify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TzSearchMetadata {

    /**
     * Source type codes; each is a key of prefixesMap and the first argument of every
     * TzSearchPrefixes constant and of findPrefix.
     */
    public static final Integer npanxxNanp = 1;  
    public static final Integer npanxxE164 = 2;  
    public static final Integer intNanp = 3;        
    public static final Integer intE164 = 4;        
    public static final Integer postcode = 5;       
    
    /**
     * Source types whose names start with corr get their own prefix constants and lists, separate
     * from the plain types above.
     */
    public static final Integer corrNpanxxNanp = 6;
    public static final Integer corrNpanxxE164 = 7;
    public static final Integer corrPostcode = 8;
    
    
    /**
     * Enabled prefix lengths per source type, longest first and unmodifiable, set once in the
     * static initializer; for example npanxxNanpPrefixes is [7, 6, 5, 4, 3] and intNanpPrefixes is
     * [7, 6, 5, 4] because lengths 8 to 10 are disabled.
     */
    public final static List<Integer> npanxxNanpPrefixes;
    public final static List<Integer> npanxxE164Prefixes;
    public final static List<Integer> intNanpPrefixes;       
    public final static List<Integer> intE164Prefixes;
    public final static List<Integer> postcodePrefixes;

    /**
     * Same as above for the corr source types, e.g. corrPostcodePrefixes is [7, 6, 5, 4, 3, 2].
     */
    public final static List<Integer> corrNpanxxNanpPrefixes;
    public final static List<Integer> corrNpanxxE164Prefixes;
    public final static List<Integer> corrPostcodePrefixes;

    /**
     * Every known (source type, prefix length) pair. getPrefixDbId returns the ordinal, so
     * declaration order fixes those IDs: inserting or reordering constants shifts the ID of every
     * later constant, while appending at the end, as with NPANXX_NANP_7 (ordinal 42) and
     * NPANXX_E164_9 (ordinal 43), leaves earlier IDs unchanged.
     */
    @SuppressWarnings("unused")
    public enum TzSearchPrefixes {
        NPANXX_NANP_3(npanxxNanp, 3),
        NPANXX_NANP_4(npanxxNanp, 4),
        NPANXX_NANP_5(npanxxNanp, 5),
        NPANXX_NANP_6(npanxxNanp, 6),

        NPANXX_E164_5(npanxxE164, 5),
        NPANXX_E164_6(npanxxE164, 6),
        NPANXX_E164_7(npanxxE164, 7),
        NPANXX_E164_8(npanxxE164, 8),

        INT_NANP_4(intNanp, 4),
        INT_NANP_5(intNanp, 5),
        INT_NANP_6(intNanp, 6),
        INT_NANP_7(intNanp, 7),
        /**
         * Disabled constants keep their ordinal but are left out of prefixesMap and the length
         * lists, so findPrefix returns null for them and getPrefixDbId throws.
         */
        INT_NANP_8(intNanp, 8, false),
        INT_NANP_9(intNanp, 9, false),
        INT_NANP_10(intNanp, 10, false),

        INT_E164_2(intE164, 2),
        INT_E164_3(intE164, 3),
        INT_E164_4(intE164, 4),
        INT_E164_5(intE164, 5),
        INT_E164_6(intE164, 6, false),
        INT_E164_7(intE164, 7, false),
        INT_E164_8(intE164, 8, false),

        POSTCODE_2(postcode, 2),
        POSTCODE_3(postcode, 3),
        POSTCODE_4(postcode, 4),
        POSTCODE_5(postcode, 5),
        POSTCODE_6(postcode, 6),
        POSTCODE_7(postcode, 7),

        CORR_NPANXX_NANP_3(corrNpanxxNanp, 3),
        CORR_NPANXX_NANP_4(corrNpanxxNanp, 4),
        CORR_NPANXX_NANP_5(corrNpanxxNanp, 5),
        CORR_NPANXX_NANP_6(corrNpanxxNanp, 6),

        CORR_NPANXX_E164_5(corrNpanxxE164, 5),
        CORR_NPANXX_E164_6(corrNpanxxE164, 6),
        CORR_NPANXX_E164_7(corrNpanxxE164, 7),
        CORR_NPANXX_E164_8(corrNpanxxE164, 8),

        CORR_POSTCODE_2(corrPostcode, 2),
        CORR_POSTCODE_3(corrPostcode, 3),
        CORR_POSTCODE_4(corrPostcode, 4),
        CORR_POSTCODE_5(corrPostcode, 5),
        CORR_POSTCODE_6(corrPostcode, 6),
        CORR_POSTCODE_7(corrPostcode, 7),

        NPANXX_NANP_7(npanxxNanp, 7),
        NPANXX_E164_9(npanxxE164, 9);

        public final Integer sourceType;
        public final int prefixLength;
        /**
         * False keeps the constant out of every lookup built by the static initializer.
         */
        public final boolean enabled;

        /**
         * The two-argument form creates an enabled prefix.
         */
        TzSearchPrefixes(final Integer sourceType, final int prefixLength) {
            this(sourceType, prefixLength, true /* enabled */);
        }

        TzSearchPrefixes(final Integer sourceType, final int prefixLength, final boolean enabled) {
            this.sourceType = sourceType;
            this.prefixLength = prefixLength;
            this.enabled = enabled;
        }

    }

    /**
     * Maps source type to (prefix length to constant) and is filled only in the static
     * initializer; a type gets an inner map even when all its constants are disabled, and that
     * inner map is then empty.
     */
    public static final Map<Integer /* sourceType */, Map<Integer /* prefixLength */, TzSearchPrefixes>> prefixesMap = new HashMap<Integer, Map<Integer, TzSearchPrefixes>>();
    
    static {
        // Counts the enabled lengths gathered across the eight source types; with the constants
        // above it ends at 38 (44 constants minus 6 disabled).
        int cursor = 0;
        
        //init prefixes map
        for (final TzSearchPrefixes prefix : TzSearchPrefixes.values()) {
            Map<Integer /* prefixLength */, TzSearchPrefixes> oneTypePrefixes = prefixesMap.get(prefix.sourceType);
            if(oneTypePrefixes == null) {
                oneTypePrefixes = new HashMap<Integer, TzSearchPrefixes>();
                prefixesMap.put(prefix.sourceType, oneTypePrefixes);
            }
            if(prefix.enabled) {
                // If two enabled constants shared a type and length, the later one would replace
                // the earlier one here and the length would be counted once.
                oneTypePrefixes.put(prefix.prefixLength, prefix);
            }
        }
        
        {
            // Each block below relies on the source type having at least one constant; a type with
            // none would have no inner map, and keySet() would then throw NullPointerException.
            final Map<Integer, TzSearchPrefixes> prefixes = prefixesMap.get(npanxxNanp);
            final ArrayList<Integer> prefixesLengths = new ArrayList<Integer>(prefixes.keySet());
            cursor += prefixesLengths.size();
            // HashMap key order is unspecified, so sorting is what fixes the order; descending
            // puts the longest first, e.g. keys {3, 4, 5, 6, 7} become [7, 6, 5, 4, 3].
            Collections.sort(prefixesLengths, Collections.reverseOrder());
            npanxxNanpPrefixes = Collections.unmodifiableList(prefixesLengths);
        }

        {
            final Map<Integer, TzSearchPrefixes> prefixes = prefixesMap.get(TzSearchMetadata.npanxxE164);
            final ArrayList<Integer> prefixesLengths = new ArrayList<Integer>(prefixes.keySet());
            cursor += prefixesLengths.size();
            Collections.sort(prefixesLengths, Collections.reverseOrder());
            npanxxE164Prefixes = Collections.unmodifiableList(prefixesLengths);
        }
        
        {
            final Map<Integer, TzSearchPrefixes> prefixes = prefixesMap.get(TzSearchMetadata.intNanp);
            final ArrayList<Integer> prefixesLengths = new ArrayList<Integer>(prefixes.keySet());
            cursor += prefixesLengths.size();
            Collections.sort(prefixesLengths, Collections.reverseOrder());
            intNanpPrefixes = Collections.unmodifiableList(prefixesLengths);
        }

        {
            final Map<Integer, TzSearchPrefixes> prefixes = prefixesMap.get(intE164);
            final ArrayList<Integer> prefixesLengths = new ArrayList<Integer>(prefixes.keySet());
            cursor += prefixesLengths.size();
            Collections.sort(prefixesLengths, Collections.reverseOrder());
            intE164Prefixes = Collections.unmodifiableList(prefixesLengths);
        }
        
        {
            final Map<Integer, TzSearchPrefixes> prefixes = prefixesMap.get(postcode);
            final ArrayList<Integer> prefixesLengths = new ArrayList<Integer>(prefixes.keySet());
            cursor += prefixesLengths.size();
            Collections.sort(prefixesLengths, Collections.reverseOrder());
            postcodePrefixes = Collections.unmodifiableList(prefixesLengths);
        }

        {
            final Map<Integer, TzSearchPrefixes> prefixes = prefixesMap.get(corrNpanxxNanp);
            final ArrayList<Integer> prefixesLengths = new ArrayList<Integer>(prefixes.keySet());
            cursor += prefixesLengths.size();
            Collections.sort(prefixesLengths, Collections.reverseOrder());
            corrNpanxxNanpPrefixes = Collections.unmodifiableList(prefixesLengths);
        }

        {
            final Map<Integer, TzSearchPrefixes> prefixes = prefixesMap.get(corrNpanxxE164);
            final ArrayList<Integer> prefixesLengths = new ArrayList<Integer>(prefixes.keySet());
            cursor += prefixesLengths.size();
            Collections.sort(prefixesLengths, Collections.reverseOrder());
            corrNpanxxE164Prefixes = Collections.unmodifiableList(prefixesLengths);
        }

        {
            final Map<Integer, TzSearchPrefixes> prefixes = prefixesMap.get(corrPostcode);
            final ArrayList<Integer> prefixesLengths = new ArrayList<Integer>(prefixes.keySet());
            cursor += prefixesLengths.size();
            Collections.sort(prefixesLengths, Collections.reverseOrder());
            corrPostcodePrefixes = Collections.unmodifiableList(prefixesLengths);
        }

        // the total number of enabled prefixes must fit into a byte
        Verify.verify(cursor <= Byte.MAX_VALUE);
    }

    /**
     * Returns null when the type is known but the length is not an enabled one, e.g. (intNanp, 8)
     * or (postcode, 1); an unknown type such as 9 gets IllegalStateException instead.
     */
    public static TzSearchPrefixes findPrefix(final Integer sourceType, final Integer prefixLength) 
    {
        final Map<Integer /* prefixLength */, TzSearchPrefixes> prefixes = prefixesMap.get(sourceType);
        Preconditions.checkState(prefixes != null, "No prefixes are defined for type '" + sourceType + '\'');
        return prefixes.get(prefixLength);
    }

    /** Get IDs of prefixes stored in the DB. */
    public static int getPrefixDbId(final Integer sourceType, final Integer prefixLength) 
    {
        // Unlike findPrefix, this also throws IllegalStateException for a missing or disabled
        // length. Example: (npanxxE164, 6) resolves to NPANXX_E164_6, and its ordinal 5 is
        // returned.
        final TzSearchPrefixes prefix = findPrefix(sourceType, prefixLength);
        Preconditions.checkState(prefix != null, "No prefix with length '" + prefixLength + "' is defined for type '" + sourceType + '\'');
        return prefix.ordinal();
    }

}
