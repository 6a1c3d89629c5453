/*
 * Static helpers that read presence maps keyed by task type name with a readiness flag. They give
 * a null-safe readiness test for one task, the set of ready types among CALL, PREVIEW and
 * VOICEMAIL, and a legacy numeric reason id.
 */
package com.syratec.gast;

import com.syratec.cc.acd.AcdTaskType;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;

import org.apache.commons.lang.math.NumberUtils;

public class AgentPresenceUtils {
    /**
     * False for a null map, a missing key or a null value, so callers need no null checks.
     */
    public static boolean isPresentFor(Map<String, Boolean> presence, @NonNull String acdTaskTypeString) {
        return (
                null != presence
                && presence.containsKey(acdTaskTypeString)
                && null != presence.get(acdTaskTypeString) && presence.get(acdTaskTypeString)
        );
    }

    public static Set<AcdTaskType> makeMaskedPresence(@NonNull Map<String, Boolean> presence) {
        // Map entries for any other task type name are ignored.
        Set<AcdTaskType> result = EnumSet.noneOf(AcdTaskType.class);

        if(isPresentFor(presence, AcdTaskType.CALL.toString())) {
            result.add(AcdTaskType.CALL);
        }
        if(isPresentFor(presence, AcdTaskType.PREVIEW.toString())) {
            result.add(AcdTaskType.PREVIEW);
        }
        if(isPresentFor(presence, AcdTaskType.VOICEMAIL.toString())) {
            result.add(AcdTaskType.VOICEMAIL);
        }

        return result;
    }

    public static long evalLegacyReasonId(
            @NonNull Map<String, Boolean> presence,
            String reason
    ) {
        // Any ready task means no reason, so 0. Otherwise the reason string is parsed, with -1 for
        // null or non-numeric text; e.g. {CALL=false} with "12" gives 12, with "abc" gives -1. An
        // empty map also falls through to the parse.
        if(presence.values().contains(Boolean.TRUE)) {
            return 0;
        }

        return (null == reason) ? -1 : NumberUtils.toLong(reason, -1);
    }
}
