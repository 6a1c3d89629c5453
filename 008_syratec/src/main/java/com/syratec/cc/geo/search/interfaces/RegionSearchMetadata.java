/*
 * Gives each pair of source type and prefix length used in region searches a fixed numeric id,
 * which is the ordinal of an enum constant. A static block groups the constants into a map from
 * source type to length to constant. From that map it builds, for each source type, an
 * unmodifiable list of its lengths in descending order. findPrefix and getPrefixDbId then resolve
 * a type and length back to a constant and its ordinal.
 */
package com.syratec.cc.geo.search.interfaces;

import com.google.common.base.Verify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class contains info about prefixes of searching in regions datasets.
 */
public class RegionSearchMetadata {
    /**
     * These source type codes are the outer keys of prefixesMap; codes 4 to 6 are the corr
     * variants of the three sources coded 1 to 3.
     */
    public static final Integer npanxxNanp = 1;
    public static final Integer npanxxE164 = 2;
    public static final Integer postcode = 3;
    public static final Integer corrNpanxxNanp = 4;
    public static final Integer corrNpanxxE164 = 5;
    public static final Integer corrPostcode = 6;
    
    /**
     * Each list holds the lengths for one source type, longest first; for npanxxNanp that is 7, 6,
     * 5, 4, 3.
     */
    public static final List<Integer> npanxxNanpPrefixes;
    public static final List<Integer> npanxxE164Prefixes;
    public static final List<Integer> postcodePrefixes;
    public static final List<Integer> corrNpanxxNanpPrefixes;
    public static final List<Integer> corrNpanxxE164Prefixes;
    public static final List<Integer> corrPostcodePrefixes;
    /**
     * Ordinals double as database ids through getPrefixDbId, so new constants go at the end, as
     * the last four do; inserting or reordering constants would shift every later id.
     */
    public enum RegionSearchPrefixes {
        NPANXX_NANP_3(npanxxNanp, 3),
        NPANXX_NANP_4(npanxxNanp, 4),
        NPANXX_NANP_5(npanxxNanp, 5),
        NPANXX_NANP_6(npanxxNanp, 6),
        NPANXX_E164_5(npanxxE164, 5),
        NPANXX_E164_6(npanxxE164, 6),
        NPANXX_E164_7(npanxxE164, 7),
        NPANXX_E164_8(npanxxE164, 8),
        POSTCODE_2(postcode, 2),
        POSTCODE_3(postcode, 3),
        POSTCODE_4(postcode, 4),
        POSTCODE_5(postcode, 5),
        POSTCODE_6(postcode, 6),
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
        
        /**
         * These come after the 26 earlier constants, so ordinals 0 to 25 keep their values and
         * these four take 26 to 29.
         */
        NPANXX_NANP_7(npanxxNanp, 7),
        NPANXX_E164_9(npanxxE164, 9),
        POSTCODE_7(postcode, 7),
        CORR_POSTCODE_7(corrPostcode, 7),
        ;
        public final Integer sourceType;
        public final int prefixLength; 
        RegionSearchPrefixes(Integer sourceType, int prefixLength) {
            this.sourceType = sourceType;
            this.prefixLength = prefixLength;
        }
    }

    /**
     * Declared before the static block, so the map already exists when the block fills it.
     */
    public static final Map<Integer, Map<Integer, RegionSearchPrefixes>> prefixesMap =
        new HashMap<Integer, Map<Integer,RegionSearchPrefixes>>();
    static {
        int cursor = 0;
        for (RegionSearchPrefixes prefix: RegionSearchPrefixes.values()) {
            // The inner map is created the first time a source type appears; a second constant
            // with the same type and length would replace the first one.
            Map<Integer, RegionSearchPrefixes> oneTypePrefixes = prefixesMap.get(prefix.sourceType);
            if (oneTypePrefixes == null) {
                oneTypePrefixes = new HashMap<Integer, RegionSearchPrefixes>();
                prefixesMap.put(prefix.sourceType, oneTypePrefixes);
            }
            oneTypePrefixes.put(prefix.prefixLength, prefix);
        }
        
        Map<Integer, RegionSearchPrefixes> npanxxNanpMap = prefixesMap.get(npanxxNanp);
        ArrayList<Integer> npanxxNanpLengths = new ArrayList<Integer>(npanxxNanpMap.keySet());
        // cursor adds up the sizes of all six lists: 5 + 5 + 6 + 4 + 4 + 6 = 30, which equals the
        // number of constants.
        cursor += npanxxNanpLengths.size();
        // Sorting in reverse order puts the longest prefixes first; for example, npanxxE164
        // becomes 9, 8, 7, 6, 5.
        Collections.sort(npanxxNanpLengths, Collections.reverseOrder());
        npanxxNanpPrefixes = Collections.<Integer>unmodifiableList(npanxxNanpLengths);
        
        Map<Integer, RegionSearchPrefixes> npanxxE164Map = prefixesMap.get(npanxxE164);
        ArrayList<Integer> npanxxE164Lengths = new ArrayList<Integer>(npanxxE164Map.keySet());
        cursor += npanxxE164Lengths.size();
        Collections.sort(npanxxE164Lengths, Collections.reverseOrder());
        npanxxE164Prefixes = Collections.<Integer>unmodifiableList(npanxxE164Lengths);

        Map<Integer, RegionSearchPrefixes> postcodeMap = prefixesMap.get(postcode);
        ArrayList<Integer> postcodeLengths = new ArrayList<Integer>(postcodeMap.keySet());
        cursor += postcodeLengths.size();
        Collections.sort(postcodeLengths, Collections.reverseOrder());
        postcodePrefixes = Collections.<Integer>unmodifiableList(postcodeLengths);

        Map<Integer, RegionSearchPrefixes> corrNpanxxNanpMap = prefixesMap.get(corrNpanxxNanp);
        ArrayList<Integer> corrNpanxxNanpLengths = new ArrayList<Integer>(corrNpanxxNanpMap.keySet());
        cursor += corrNpanxxNanpLengths.size();
        Collections.sort(corrNpanxxNanpLengths, Collections.reverseOrder());
        corrNpanxxNanpPrefixes = Collections.<Integer>unmodifiableList(corrNpanxxNanpLengths);
        
        Map<Integer, RegionSearchPrefixes> corrNpanxxE164Map = prefixesMap.get(corrNpanxxE164);
        ArrayList<Integer> corrNpanxxE164Lengths = new ArrayList<Integer>(corrNpanxxE164Map.keySet());
        cursor += corrNpanxxE164Lengths.size();
        Collections.sort(corrNpanxxE164Lengths, Collections.reverseOrder());
        corrNpanxxE164Prefixes = Collections.<Integer>unmodifiableList(corrNpanxxE164Lengths);

        Map<Integer, RegionSearchPrefixes> corrPostcodeMap = prefixesMap.get(corrPostcode);
        ArrayList<Integer> corrPostcodeLengths = new ArrayList<Integer>(corrPostcodeMap.keySet());
        cursor += corrPostcodeLengths.size();
        Collections.sort(corrPostcodeLengths, Collections.reverseOrder());
        corrPostcodePrefixes = Collections.<Integer>unmodifiableList(corrPostcodeLengths);

        // Throws VerifyException during class initialization if there are more than 127 entries,
        // so every id fits in a Java byte.
        Verify.verify(cursor <= Byte.MAX_VALUE);
    }
    
    /**
     * A type code with no constants throws NullPointerException; a known type with an unlisted
     * length returns null.
     */
    public static RegionSearchPrefixes findPrefix(Integer type, Integer length) {
        Map<Integer, RegionSearchPrefixes> prefixes = prefixesMap.get(type);
        return prefixes.get(length);
    }

    /**
     * For example, type npanxxE164 with length 7 resolves to NPANXX_E164_7, whose ordinal is 6; an
     * unlisted length makes the ordinal call throw NullPointerException.
     */
    public static int getPrefixDbId(Integer type, Integer length) {
        // BE CAREFULL CHANGING THIS WITHOUT CHANGE OF A PROCEDURE IN DB
        return findPrefix(type, length).ordinal(); }
}
