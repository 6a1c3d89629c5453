/*
 * Defines the flag list for station groups: the shared station flags followed by the one
 * group-only flag. Both lists are built once, in static initialization.
 */
package com.syratec.logging.flags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The flags of station groups (StationGroupFlags): the common station flags, then the group-only
 * bit 32.
 */
public final class StationGroupFlagsInfo {

    /**
     * Prefix of the flag's display text.
     */
    private static final String STATION_GROUP_FLAG_PREFIX = "Flag - ";

    private static final String STATION_GROUP_FLAG_IP_AUTHENTICATION_REQUIRED = "IP Authentication Required";

    /**
     * STATION_GROUP_FLAGS must be declared before FLAGS, which is built from it.
     */
    public static final List<FlagInfoEx> STATION_GROUP_FLAGS = createStationGroupFlags();

    /**
     * Common flags come first, then the group's, in a new list built from both.
     */
    public static final List<FlagInfoEx> FLAGS = merge(StationCommonFlagsInfo.FLAGS, STATION_GROUP_FLAGS);

    private StationGroupFlagsInfo() {
    }

    private static List<FlagInfoEx> createStationGroupFlags() {
        List<FlagInfoEx> result = new ArrayList<FlagInfoEx>();
        // Bit 32 with the name "IP Authentication Required" and the text "Flag - IP Authentication
        // Required".
        result.add(new FlagInfoEx(32, STATION_GROUP_FLAG_IP_AUTHENTICATION_REQUIRED,
                STATION_GROUP_FLAG_PREFIX + STATION_GROUP_FLAG_IP_AUTHENTICATION_REQUIRED));
        return Collections.unmodifiableList(result);
    }

    private static List<FlagInfoEx> merge(List<FlagInfoEx> list1, List<FlagInfoEx> list2) {
        List<FlagInfoEx> result = new ArrayList<FlagInfoEx>();
        result.addAll(list1);
        result.addAll(list2);
        return result;
    }
}
