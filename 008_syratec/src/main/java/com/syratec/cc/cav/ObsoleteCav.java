package com.syratec.cc.cav;

import com.syratec.cc.interfaces.CAVFullValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Legacy substitutions of campaign scripts, worksheets and connectors: a predefined call or
 * agent variable written by its bare name between '@' characters, from before variables had
 * groups. They are replaced by the placeholder of the full name.
 */
public final class ObsoleteCav {

    /**
     * Insertion order is kept, so the Call replacements run before the Agent ones.
     */
    private static final Map<String, String> REPLACEMENTS = new LinkedHashMap<>();

    static {
        // Reading CALL_GROUP initializes SystemCAVGroup first, which fills its groups before this
        // loop runs.
        for (CAVFullValue cav : SystemCAVGroup.CALL_GROUP.getCavs().getValues()) {
            addReplacement(cav);
        }
        for (CAVFullValue cav : SystemCAVGroup.AGENT_GROUP.getCavs().getValues()) {
            addReplacement(cav);
        }
    }

    private ObsoleteCav() {
    }

    private static void addReplacement(CAVFullValue cav) {
        // For a bare name shared by both groups, the first mapping (Call) is kept.
        REPLACEMENTS.putIfAbsent(CAVFieldKeeper.getCAVFieldHolder(cav.getName()),
                CAVFieldKeeper.getCAVFieldHolder(cav.getFullName()));
    }

    /**
     * @return the text with every legacy substitution replaced; the same text when it has none,
     * and null for null
     */
    public static String replaceObsoleteSubstitutions(String text) {
        // The same instance is returned when there is nothing to replace.
        if (text == null || text.indexOf('@') < 0) {
            return text;
        }
        String result = text;
        for (Map.Entry<String, String> e : REPLACEMENTS.entrySet()) {
            // For example, "@call_id@" becomes "@Call.call_id@". The '@' delimiters keep "@type@"
            // from matching inside "@type_name@" or "@Call.type@".
            result = result.replace(e.getKey(), e.getValue());
        }
        return result;
    }
}
