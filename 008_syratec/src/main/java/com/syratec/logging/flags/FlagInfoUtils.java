/*
 * Static helpers that read and rewrite a long flag word through a collection of flag descriptors.
 * They collect ids, report which of the listed bits are set, and rewrite the listed bits from a
 * chosen set. The per-bit test and update are handed to FlagsUtil.
 */
package com.syratec.logging.flags;

import com.syratec.util.FlagsUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class FlagInfoUtils {
    
    /**
     * Searches linearly and returns the short name of the first entry whose id equals flagId, or
     * null when none match. A null flagId also gives null, since Long.equals(null) is false.
     */
    public static String getFlagName(Long flagId, List<FlagInfoEx> flags) {
        for (FlagInfoEx flagInfo : flags) {
            if (flagInfo.getFlagId().equals(flagId)) {
                return flagInfo.getShortName();
            }
        }
        return null;
    }

    /**
     * Returns the ids in the collection's iteration order, keeping any repeats.
     */
    public static List<Long> getFlagsBits(Collection<? extends FlagInfo<Long>> flagInfos) {
        List<Long> flags = new ArrayList<Long>();
        for (FlagInfo<Long> flagInfo : flagInfos) {
            flags.add(flagInfo.getFlagId());
        }
        return flags;
    }

    public static List<Long> getMeaningFlags(long originalFlags, Collection<? extends FlagInfo<Long>> meaningFlags) {
        List<Long> flags = new ArrayList<Long>();
        for (FlagInfo<Long> flagInfo : meaningFlags) {
            // Each id is narrowed with intValue before the test, and the result keeps the order of
            // meaningFlags.
            if (FlagsUtil.isSet(originalFlags, flagInfo.getFlagId().intValue())) {
                flags.add(flagInfo.getFlagId());
            }
        }
        return flags;
    }

    /**
     * newFlags starts as originalFlags and passes through one FlagsUtil.set call per listed entry.
     * Each call is given whether enabledFlags contains that id, so a listed bit missing from
     * enabledFlags is passed false. Bits not in meaningFlags are never passed to FlagsUtil.set.
     */
    public static long setMeaningFlags(long originalFlags, Collection<? extends FlagInfo<Long>> meaningFlags, Collection<Long> enabledFlags) {
        long newFlags = originalFlags;
        for (FlagInfo<Long> flagInfo : meaningFlags) {
            newFlags = FlagsUtil.set(newFlags, flagInfo.getFlagId().intValue(), enabledFlags.contains(flagInfo.getFlagId()));
        }
        return newFlags;
    }

    private FlagInfoUtils() {
    }
    
}
