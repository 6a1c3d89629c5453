/*
 * Lists a LongFlagInfo for each of sixteen VerintWfmFlags constants, in a fixed order, paired with
 * the display name used for it. The list is built once, when the class is initialised, and every
 * caller shares it.
 */
package com.syratec.logging.flags;

import com.syratec.inf.acct.interfaces.VerintWfmFlags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Verint WFM/WFO flags of a domain (its wfmVerintFlags bits, see VerintWfmFlags). The
 * deprecated bit 63 is left out: its audit entries were moved to bit 60.
 */
public final class VerintWfmFlagsInfo {

    /**
     * Unmodifiable, so no caller can alter the shared static list. Its order is the order of the
     * add calls below.
     */
    public static final List<FlagInfo<Long>> FLAGS = createFlags();

    /**
     * Holds only static data, so it is never instantiated.
     */
    private VerintWfmFlagsInfo() {
    }

    private static List<FlagInfo<Long>> createFlags() {
        List<FlagInfo<Long>> result = new ArrayList<FlagInfo<Long>>();
        // The first thirteen entries are named under "Verint WFM".
        result.add(new LongFlagInfo(VerintWfmFlags.WFM_OUTBOUND_STATS, "Flag - Verint WFM - Outbound Stats"));
        result.add(new LongFlagInfo(VerintWfmFlags.WFM_INBOUND_STATS, "Flag - Verint WFM - Inbound Stats"));
        result.add(new LongFlagInfo(VerintWfmFlags.WFM_AGENT_STATE, "Flag - Verint WFM - Agent State"));
        result.add(new LongFlagInfo(VerintWfmFlags.WFM_LIST_STATS, "Flag - Verint WFM - List Stats"));
        result.add(new LongFlagInfo(VerintWfmFlags.WFM_SCORECARD, "Flag - Verint WFM - Agent Scorecard Enabled"));
        result.add(new LongFlagInfo(VerintWfmFlags.WFM_AGENT_LEVEL_PACKAGES, "Flag - Verint WFM - Agent Level Packages"));
        result.add(new LongFlagInfo(VerintWfmFlags.WFM_SCM_SCORECARD, "Flag - Verint WFM - SCM Scorecard"));
        result.add(new LongFlagInfo(VerintWfmFlags.WFM_ASI, "Flag - Verint WFM - ASI"));
        result.add(new LongFlagInfo(VerintWfmFlags.WFM_EXT_SYNC, "Flag - Verint WFM - External Sync"));
        result.add(new LongFlagInfo(VerintWfmFlags.EMAIL_SCORECARD, "Flag - Verint WFM - Email Scorecard"));
        result.add(new LongFlagInfo(VerintWfmFlags.CHAT_SCORECARD, "Flag - Verint WFM - Chat Scorecard"));
        result.add(new LongFlagInfo(VerintWfmFlags.EMAIL_TRANSCRIPTS, "Flag - Verint WFM - Email Transcripts"));
        result.add(new LongFlagInfo(VerintWfmFlags.CHAT_TRANSCRIPTS, "Flag - Verint WFM - Chat Transcripts"));
        // The last three entries, all HTTPS ones, are named under "Verint WFO" instead.
        // WFM_SECONDARY_RIS_HTTPS is labelled Secondary, while WFM_PRIMARY_RIS_HTTPS has no
        // Primary in its name.
        result.add(new LongFlagInfo(VerintWfmFlags.WFM_PRIMARY_RIS_HTTPS, "Flag - Verint WFO - RIS HTTPS"));
        result.add(new LongFlagInfo(VerintWfmFlags.WFM_EM_HTTPS, "Flag - Verint WFO - EM HTTPS"));
        result.add(new LongFlagInfo(VerintWfmFlags.WFM_SECONDARY_RIS_HTTPS, "Flag - Verint WFO - Secondary RIS HTTPS"));
        return Collections.unmodifiableList(result);
    }

}
