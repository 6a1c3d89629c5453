/*
 * Assigns a bit number and a display name to each extents feature flag, collected into a read-only
 * list built once at class load. Entries are grouped by related feature rather than sorted by bit.
 * Callers that walk FLAGS, such as FlagInfoUtils.getMeaningFlags or setMeaningFlags, see them in
 * this order. The bits used span 3 to 62 with gaps.
 */
package com.syratec.logging.flags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ExtentsFlagsInfo {

    public static final List<FlagInfo<Long>> FLAGS = createFlags();

    /**
     * Each entry is added in the order written, and that order is kept by the unmodifiable wrapper
     * at the end.
     */
    private static List<FlagInfo<Long>> createFlags() {
        List<FlagInfo<Long>> result = new ArrayList<FlagInfo<Long>>();
        result.add(new LongFlagInfo(3, "Flag - Extend Conference Privileges"));
        result.add(new LongFlagInfo(4, "Flag - Stereo Recording"));
        result.add(new LongFlagInfo(7, "Flag - Calabrio Transfer of VCC Recordings"));
        result.add(new LongFlagInfo(10, "Flag - Calabrio Real Time Event Feature"));
        result.add(new LongFlagInfo(12, "Flag - Allow Click-to-Call"));
        result.add(new LongFlagInfo(13, "Flag - Allow Cut-and-Paste"));
        // Bits 16 and 17 come right after the low bits, and the related G.711 recording entries
        // follow them at bits 26 and 27.
        result.add(new LongFlagInfo(16, "Flag - Conferencing Enabled"));
        result.add(new LongFlagInfo(17, "Flag - Recording Enabled"));
        result.add(new LongFlagInfo(26, "Flag - Record Calls in G.711"));
        result.add(new LongFlagInfo(27, "Flag - Record VM and Greetings in G.711"));
        result.add(new LongFlagInfo(23, "Flag - Nice Workforce Management"));
        // Bits 18, 19 and 20 give the outbound, inbound and autodial campaign kinds one bit each.
        // Bit 21 is not used in this list.
        result.add(new LongFlagInfo(18, "Flag - Outbound Campaign Enabled"));
        result.add(new LongFlagInfo(19, "Flag - Inbound Campaign Enabled"));
        result.add(new LongFlagInfo(20, "Flag - Autodial Campaign Enabled"));
        result.add(new LongFlagInfo(22, "Flag - Connectors Enabled"));
        result.add(new LongFlagInfo(24, "Flag - Ignore DNC Option Enabled"));
        result.add(new LongFlagInfo(25, "Flag - Speech Recognition - Enabled IVR"));
        result.add(new LongFlagInfo(28, "Flag - Five9 Analytics Portal Allowed"));
        result.add(new LongFlagInfo(29, "Flag - Allow LivePerson Chats"));
        result.add(new LongFlagInfo(30, "Flag - Allow Salesforce Emails"));
        result.add(new LongFlagInfo(31, "Flag - Reroute Numbers Between Carriers"));
        result.add(new LongFlagInfo(32, "Flag - Account Link "));
        result.add(new LongFlagInfo(33, "Flag - Call Activity Link"));
        result.add(new LongFlagInfo(34, "Flag - Call Rates Link"));
        result.add(new LongFlagInfo(35, "Flag - Billing Link"));
        // Bits 36 to 40 give one bit per outbound dialing mode, so the allowed modes form a set of
        // independent bits and any combination of them can be stored at once.
        result.add(new LongFlagInfo(36, "Flag - Outbound Campaigns Predictive Mode Allowed"));
        result.add(new LongFlagInfo(37, "Flag - Outbound Campaigns Power Mode Allowed"));
        result.add(new LongFlagInfo(38, "Flag - Outbound Campaigns Progressive Mode Allowed"));
        result.add(new LongFlagInfo(39, "Flag - Outbound Campaigns Preview Mode Allowed"));
        result.add(new LongFlagInfo(40, "Flag - Outbound Campaigns Preview Only Mode Allowed"));
        result.add(new LongFlagInfo(41, "Flag - SoCoCare Chats"));
        result.add(new LongFlagInfo(42, "Flag - SoCoCare E-mails"));
        result.add(new LongFlagInfo(43, "Flag - SoCoCare Social"));
        // Bit 9 is placed next to the entries at bits 41 to 43 that share its name prefix, not in
        // numeric order.
        result.add(new LongFlagInfo(9, "Flag - SoCoCare Download E-mails"));
        result.add(new LongFlagInfo(44, "Flag - Visual IVR Allowed"));
        result.add(new LongFlagInfo(45, "Flag - Sentiment Feedback"));
        // Bits 61 and 62 are the highest bits used in this list.
        result.add(new LongFlagInfo(61, "Flag - International Number Format"));
        result.add(new LongFlagInfo(50, "Flag - Allow UTF-8 Storage"));
        result.add(new LongFlagInfo(62, "Flag - Europe Domains"));
        result.add(new LongFlagInfo(46, "Flag - Web Enabled"));
        // Bit 8 likewise sits beside bit 46 rather than among the other low bits.
        result.add(new LongFlagInfo(8, "Flag - Web Only"));
        result.add(new LongFlagInfo(47, "Flag - External JS/CSS"));
        result.add(new LongFlagInfo(52, "Flag - Enable VCC Contact Sync"));
        result.add(new LongFlagInfo(49, "Flag - TCPA Manual Touch Mode"));

        result.add(new LongFlagInfo(50, "Flag - UTF-8 Storage"));
        result.add(new LongFlagInfo(51, "Flag - Unified Communication"));
        result.add(new LongFlagInfo(53, "Flag - Verint Workforce Management"));
        result.add(new LongFlagInfo(54, "Flag - SCC Transcripts Export"));
        // Bits 14 and 15 appear near the end, among much higher bits, so a reader scanning for
        // free low bits has to check the whole list.
        result.add(new LongFlagInfo(14, "Flag - Verint Call Recording"));
        result.add(new LongFlagInfo(56, "Flag - Verint Screen Recording"));
        result.add(new LongFlagInfo(15, "Flag - Universal Workflow 3rd Party Interaction"));
        result.add(new LongFlagInfo(58, "Flag - Dataservices Enabled"));
        return Collections.unmodifiableList(result);
    }

}
