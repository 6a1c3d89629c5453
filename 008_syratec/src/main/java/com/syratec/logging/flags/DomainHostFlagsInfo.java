/*
 * Pairs domain-host flag bits 0 and 16 with their display names in a read-only list built at class
 * load. The abstract class only holds FLAGS and a revision-id string.
 */
package com.syratec.logging.flags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DomainHostFlagsInfo {

    private static final String RCSID = "$Id$";

    public static final List<FlagInfo<Long>> FLAGS = createFlags();

    private static List<FlagInfo<Long>> createFlags() {
        List<FlagInfo<Long>> result = new ArrayList<FlagInfo<Long>>();
        result.add(new LongFlagInfo(0, "Flag - Disabled"));
        result.add(new LongFlagInfo(16, "Flag - Supports Call Center Provider"));
        return Collections.unmodifiableList(result);
    }

}
