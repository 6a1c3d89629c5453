/*
 * Builds a read-only list with one host flag, bit 1, whose full name is its short name with the
 * "Flag - " prefix added.
 */
package com.syratec.logging.flags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HostFlagsInfo {

    public static final List<FlagInfoEx> FLAGS = createFlags();

    /**
     * FLAGS is initialised above these constants. This still works because literal String
     * constants are inlined at compile time; a non-constant value here would be null when
     * createFlags runs.
     */
    private static final String HOST_FLAG_PREFIX = "Flag - ";

    private static final String HOST_FLAG_DISABLE_AUDIT_EVENTS = "Disable Audit Events";

    private HostFlagsInfo() {
    }

    private static List<FlagInfoEx> createFlags() {
        List<FlagInfoEx> result = new ArrayList<FlagInfoEx>();
        result.add(createFlagInfo(1, HOST_FLAG_DISABLE_AUDIT_EVENTS));
        return Collections.unmodifiableList(result);
    }

    private static FlagInfoEx createFlagInfo(int bit, String shortName) {
        return new FlagInfoEx(bit, shortName, HOST_FLAG_PREFIX + shortName);
    }

}
