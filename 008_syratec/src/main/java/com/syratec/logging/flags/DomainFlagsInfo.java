/*
 * Pairs each domain flag bit with its display name in one read-only list that is built once at
 * class load. Entries are not in bit order. Callers that walk FLAGS, such as
 * FlagInfoUtils.getMeaningFlags, see them in list order, so their results follow it too.
 */
package com.syratec.logging.flags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DomainFlagsInfo {

    public static final List<FlagInfo<Long>> FLAGS = createFlags();

    /**
     * The private constructor means the class only carries the static list and is never
     * instantiated.
     */
    private DomainFlagsInfo() {
    }

    /**
     * Bits here run from 27 to 59 with gaps: 30, 31, 33, 34, 48, 53 and 56 are not listed. A new
     * entry needs a bit not already used, because getMeaningFlags and setMeaningFlags visit every
     * entry and would handle a repeated bit once per entry.
     */
    private static List<FlagInfo<Long>> createFlags() {
        List<FlagInfo<Long>> result = new ArrayList<FlagInfo<Long>>();
        result.add(new LongFlagInfo(37, "Flag - Dynamic FTP"));
        result.add(new LongFlagInfo(27, "Flag - PCO Domain"));
        result.add(new LongFlagInfo(28, "Flag - SIP Maintenance Mode"));
        result.add(new LongFlagInfo(29, "Flag - Enable Using NICE Recording"));
        result.add(new LongFlagInfo(36, "Flag - Establish NICE SIP Link via SIP proxy"));
        // Bit 32 sits between 36 and 35. List position has no effect on which bit an entry
        // controls.
        result.add(new LongFlagInfo(32, "Flag - Compress Supervisor Statistics"));
        result.add(new LongFlagInfo(35, "Flag - 24x7"));
        result.add(new LongFlagInfo(38, "Flag - Immediate"));
        result.add(new LongFlagInfo(39, "Flag - VPN"));
        result.add(new LongFlagInfo(40, "Flag - SIP trunk"));
        result.add(new LongFlagInfo(41, "Flag - MPLS"));
        result.add(new LongFlagInfo(43, "Flag - Use New VoIP Platform (NVP)"));
        result.add(new LongFlagInfo(52, "Flag - Global"));
        result.add(new LongFlagInfo(44, "Flag - Sonus SBC"));
        result.add(new LongFlagInfo(45, "Flag - Disable Durable JMS"));
        result.add(new LongFlagInfo(46, "Flag - FTP Customization"));
        result.add(new LongFlagInfo(47, "Flag - W2C Authentication"));
        result.add(new LongFlagInfo(49, "Flag - Not Strict Number Validation"));
        result.add(new LongFlagInfo(50, "Flag - Use SBC for Stations"));
        result.add(new LongFlagInfo(51, "Flag - Data Purge Enabled"));
        result.add(new LongFlagInfo(54, "Flag - Enable VCC Data Cleanup Service"));
        result.add(new LongFlagInfo(55, "Flag - Use Custom Schedule"));
        result.add(new LongFlagInfo(57, "Flag - Reporting Metadata Customization"));
        // These two entries add bits 42 and 58 after the higher bit 57, so list order is insertion
        // order, not numeric order.
        result.add(new LongFlagInfo(42, "Alternate Dialer Algorithm"));
        result.add(new LongFlagInfo(58, "AT&T Domain"));        
        result.add(new LongFlagInfo(59, "Flag - Disable Password Policy Management in Java Admin"));
        // The unmodifiable wrapper makes FLAGS read-only, so any attempt to add or remove entries
        // through it throws UnsupportedOperationException.
        return Collections.unmodifiableList(result);
    }

}
