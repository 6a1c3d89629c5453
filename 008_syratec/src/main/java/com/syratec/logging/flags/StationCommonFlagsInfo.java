/*
 * Defines the station flags that StationFlagsInfo shares: bits 16 to 21, each built from a
 * short-name constant with the "Flag - " prefix added for the full name. StationFlagsInfo.merge
 * copies this read-only FLAGS list first into its combined list, so these entries lead the merged
 * station list.
 */
package com.syratec.logging.flags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StationCommonFlagsInfo {

    /**
     * Initialised before the constants below are declared. This works only because they are
     * literal Strings inlined at compile time.
     */
    public static final List<FlagInfoEx> FLAGS = createFlags();

    private static final String STATION_COMMON_FLAG_PREFIX = "Flag - ";

    private static final String STATION_COMMON_FLAG_NO_AUTHENTICATION_REQUIRED = "No Authentication Required";
    private static final String STATION_COMMON_FLAG_DISABLE_STATION_PING = "Disable Station Ping";
    private static final String STATION_COMMON_FLAG_DOES_NOT_EXPIRE = "No Expiration";
    private static final String STATION_COMMON_FLAG_RESPOND_WITH_401_UNAUTHORIZED = "Respond With Unauth 401";
    private static final String STATION_COMMON_FLAG_REGISTER_EXCLUSIVE_ADDRESS = "Register Exclusive Address";
    private static final String STATION_COMMON_FLAG_REGISTER_EXCLUSIVE_PORT = "Register Exclusive Port";

    private static List<FlagInfoEx> createFlags() {
        List<FlagInfoEx> result = new ArrayList<FlagInfoEx>();
        result.add(createFlagInfo(16, STATION_COMMON_FLAG_NO_AUTHENTICATION_REQUIRED));
        result.add(createFlagInfo(17, STATION_COMMON_FLAG_DISABLE_STATION_PING));
        // Bit 21 is added third, ahead of 18 to 20, and keeps that position in the merged list
        // built by StationFlagsInfo.
        result.add(createFlagInfo(21, STATION_COMMON_FLAG_DOES_NOT_EXPIRE));
        result.add(createFlagInfo(18, STATION_COMMON_FLAG_RESPOND_WITH_401_UNAUTHORIZED));
        result.add(createFlagInfo(19, STATION_COMMON_FLAG_REGISTER_EXCLUSIVE_ADDRESS));
        result.add(createFlagInfo(20, STATION_COMMON_FLAG_REGISTER_EXCLUSIVE_PORT));
        return Collections.unmodifiableList(result);
    }

    /**
     * Full name is the prefix plus the short name, for example "Flag - Disable Station Ping" for
     * bit 17.
     */
    private static FlagInfoEx createFlagInfo(int bit, String shortName) {
        return new FlagInfoEx(bit, shortName, STATION_COMMON_FLAG_PREFIX + shortName);
    }

    private StationCommonFlagsInfo() {
    }

}
