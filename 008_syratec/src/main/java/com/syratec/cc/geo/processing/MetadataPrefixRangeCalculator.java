/*
 * Computes, once when the class loads, the smallest and largest value in each of four metadata
 * prefix collections. It serves these fixed ranges through the PrefixRangeCalculator getters, and
 * PlatinumProcessorFactory.Builder uses it as its default calculator.
 */
package com.syratec.cc.geo.processing;

import com.syratec.cc.geo.search.interfaces.RegionSearchMetadata;
import com.syratec.cc.geo.search.interfaces.TzSearchMetadata;
import com.google.common.collect.Ordering;

import java.util.List;

import org.apache.commons.lang.math.IntRange;

public class MetadataPrefixRangeCalculator implements PrefixRangeCalculator {

    /**
     * These four ranges are static finals, so every instance returns the same IntRange objects and
     * the metadata collections are read only once.
     */
    private static final IntRange phoneTzRange = calculateRange(TzSearchMetadata.npanxxNanpPrefixes);
    private static final IntRange phoneRegionRange = calculateRange(RegionSearchMetadata.npanxxNanpPrefixes);
    private static final IntRange postcodeTzRange = calculateRange(TzSearchMetadata.postcodePrefixes);
    private static final IntRange postcodeRegionRange = calculateRange(RegionSearchMetadata.postcodePrefixes);

    @Override
    public IntRange getPhoneTzRange() {
        return phoneTzRange;
    }

    @Override
    public IntRange getPhoneRegionRange() {
        return phoneRegionRange;
    }

    @Override
    public IntRange getPostcodeTzRange() {
        return postcodeTzRange;
    }

    @Override
    public IntRange getPostcodeRegionRange() {
        return postcodeRegionRange;
    }

    /**
     * Sorts a copy and takes its first and last elements as bounds, e.g. {7, 3, 6} sorts to [3, 6,
     * 7] and gives 3..7. An empty input gives 0..0, and a null element makes the natural ordering
     * throw during class initialization.
     */
    private static IntRange calculateRange(Iterable<Integer> prefixLengths) {
        final List<Integer> sortedPrefixLengths = Ordering.<Integer>natural().sortedCopy(prefixLengths);
        if (!sortedPrefixLengths.isEmpty()) {
            return new IntRange(sortedPrefixLengths.get(0), sortedPrefixLengths.get(sortedPrefixLengths.size() - 1));
        } else {
            return new IntRange(0, 0);
        }
    }

}
