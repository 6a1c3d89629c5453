/*
 * Combines the shared station flags with two station-only flags, bits 32 and 33, into FLAGS, while
 * STATION_FLAGS holds just the station-only pair.
 */
package com.syratec.logging.flags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StationFlagsInfo {

    public static final List<FlagInfoEx> STATION_FLAGS = createStationFlags();

    /**
     * Static fields initialise in textual order, so this must stay below STATION_FLAGS. Otherwise
     * merge would receive null and addAll would throw. Reading StationCommonFlagsInfo.FLAGS here
     * loads that class first.
     */
    public static final List<FlagInfoEx> FLAGS = merge(StationCommonFlagsInfo.FLAGS, STATION_FLAGS);

    private static final String STATION_FLAG_PREFIX = "Flag - ";

    private static final String STATION_FLAG_ALLOW_USER_PASSWORD_CHANGE = "Allow User Password Change";
    private static final String STATION_FLAG_EMBEDDED_SOFTPHONE_ALLOWED = "Softphone Allowed";

    private StationFlagsInfo() {
    }

    private static List<FlagInfoEx> createStationFlags() {
        List<FlagInfoEx> result = new ArrayList<FlagInfoEx>();
        result.add(createFlagInfo(32, STATION_FLAG_ALLOW_USER_PASSWORD_CHANGE));
        result.add(createFlagInfo(33, STATION_FLAG_EMBEDDED_SOFTPHONE_ALLOWED));
        return Collections.unmodifiableList(result);
    }

    private static FlagInfoEx createFlagInfo(int bit, String shortName) {
        return new FlagInfoEx(bit, shortName, STATION_FLAG_PREFIX + shortName);
    }

    /**
     * Copies list1 then list2 into a new list, so the merged order is common bits 16, 17, 21, 18,
     * 19, 20 followed by 32 and 33.
     */
    private static List<FlagInfoEx> merge(List<FlagInfoEx> list1, List<FlagInfoEx> list2) {
        List<FlagInfoEx> result = new ArrayList<FlagInfoEx>();
        result.addAll(list1);
        result.addAll(list2);
        return result;
    }

}
