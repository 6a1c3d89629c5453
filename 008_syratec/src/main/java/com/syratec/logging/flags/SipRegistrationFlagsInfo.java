/*
 * Lists SIP registration flag bits 0, 16, 17 and 18 with their display names in a read-only list
 * built once at class load. The private constructor blocks creating instances.
 */
package com.syratec.logging.flags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SipRegistrationFlagsInfo {

    public static final List<FlagInfo<Long>> FLAGS = createFlags();

    private static List<FlagInfo<Long>> createFlags() {
        List<FlagInfo<Long>> result = new ArrayList<FlagInfo<Long>>();
        result.add(new LongFlagInfo(0, "Flag - Disabled"));
        result.add(new LongFlagInfo(16, "Flag - Use Proxy to Send REGISTERs"));
        result.add(new LongFlagInfo(17, "Flag - Use Primary Proxy as Contact"));
        result.add(new LongFlagInfo(18, "Flag - Use Backup Proxy as Contact"));
        return Collections.unmodifiableList(result);
    }

    private SipRegistrationFlagsInfo() {
    }

}
