/*
 * Holds the three DNIS flag bits, 16 to 18, each paired with its display name, in one read-only
 * list that is built when the class loads and exposed through FLAGS.
 */
package com.syratec.logging.flags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DNISFlagsInfo {
    
    public static final List<FlagInfo<Long>> FLAGS = createFlags();
    
    private static List<FlagInfo<Long>> createFlags() {
        List<FlagInfo<Long>> result = new ArrayList<FlagInfo<Long>>();
        result.add(new LongFlagInfo(16, "Flag - Customer Billed"));
        result.add(new LongFlagInfo(17, "Flag - Overflow"));
        result.add(new LongFlagInfo(18, "Flag - Sonus SBC Synced"));
        return Collections.unmodifiableList(result);
    }

}
