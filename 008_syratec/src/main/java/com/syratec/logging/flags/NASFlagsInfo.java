/*
 * Lists the NAS flag bits 16 to 22 with their display names, as a read-only list built once at
 * class load.
 */
package com.syratec.logging.flags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class NASFlagsInfo {

    public static final List<FlagInfo<Long>> FLAGS = createFlags();

    /**
     * The bits are contiguous and added in ascending order. So getMeaningFlags, which keeps list
     * order, reports set bits in ascending order for this list.
     */
    private static List<FlagInfo<Long>> createFlags() {
        List<FlagInfo<Long>> result = new ArrayList<FlagInfo<Long>>();
        result.add(new LongFlagInfo(16, "Flag - NAS for Recordings"));
        result.add(new LongFlagInfo(17, "Flag - NAS for Prompt/Greet"));
        result.add(new LongFlagInfo(18, "Flag - NAS for Resources"));
        result.add(new LongFlagInfo(19, "Flag - Pass-Thru mode"));
        result.add(new LongFlagInfo(20, "Flag - FTP Passive"));
        result.add(new LongFlagInfo(21, "Flag - NAS for Attachments"));
        result.add(new LongFlagInfo(22, "Flag - NAS for Verint"));
        return Collections.unmodifiableList(result);
    }
}
