package com.syratec.cc.geo.processing;

import org.apache.commons.lang.math.IntRange;

/**
 * Interface that allows calculation of data ranges that define the allowed values for prefix lengths
 * for a given type of data set
 */
public interface PrefixRangeCalculator {

    /**
     * Allowed minimum and maximum prefix lengths for the phone to time zone data set.
     */
    IntRange getPhoneTzRange();

    IntRange getPhoneRegionRange();

    IntRange getPostcodeTzRange();

    IntRange getPostcodeRegionRange();

}
