/*
 * Pairs partition flag bits with display names in a read-only list built once at class load.
 */
package com.syratec.logging.flags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PartitionFlagsInfo {
    
    public static final List<FlagInfo<Long>> FLAGS = createFlags();

    /**
     * Low bits 0, 1, 4 and 5 and high bits 16 to 20 are used. Bits 2, 3 and 6 to 15 are not
     * listed, so setMeaningFlags with this list never passes them to FlagsUtil.set.
     */
    private static List<FlagInfo<Long>> createFlags() {
        List<FlagInfo<Long>> result = new ArrayList<FlagInfo<Long>>();
        result.add(new LongFlagInfo(0, "Flag - Disabled"));
        result.add(new LongFlagInfo(1, "Flag - Demo"));
        result.add(new LongFlagInfo(4, "Flag - Prepared"));
        result.add(new LongFlagInfo(5, "Flag - Removed"));
        result.add(new LongFlagInfo(16, "Flag - Audio Encoder Enabled"));
        result.add(new LongFlagInfo(17, "Flag - Bandwidth Shaper Disabled"));
        result.add(new LongFlagInfo(18, "Flag - Customer DB Is Not Created"));
        result.add(new LongFlagInfo(19, "Flag - Key Account"));
        result.add(new LongFlagInfo(20, "Flag - Unlimited"));
        return Collections.unmodifiableList(result);                
    }

}
