/*
 * Holds one SIP entity flag, bit 0, whose short name is "Disabled" and whose full name adds the
 * "Flag - " prefix, in a read-only list built at class load.
 */
package com.syratec.logging.flags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SipEntityFlagsInfo {

    public static final List<FlagInfoEx> FLAGS = createFlags();

    private static final String SIP_ENTITY_FLAG_PREFIX = "Flag - ";
    private static final String SIP_ENTITY_FLAG_DISABLED = "Disabled";

    private SipEntityFlagsInfo() {
    }

    private static List<FlagInfoEx> createFlags() {
        List<FlagInfoEx> result = new ArrayList<FlagInfoEx>();
        result.add(createFlagInfo(0, SIP_ENTITY_FLAG_DISABLED));
        return Collections.unmodifiableList(result);
    }

    /**
     * Derives the full name by prefixing the short name, so "Disabled" becomes "Flag - Disabled".
     * This relies on the literal constants being inlined even though they are declared after
     * FLAGS.
     */
    private static FlagInfoEx createFlagInfo(int bit, String shortName) {
        return new FlagInfoEx(bit, shortName, SIP_ENTITY_FLAG_PREFIX + shortName);
    }

}
