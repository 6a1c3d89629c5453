package com.syratec.ivr.debug;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a debug client is told once when the session it watches starts: the campaign, the script,
 * the channel and the values the script was started with. Sent to the client as JSON.
 */
public final class StaticSessionData {

    private final String campaignName;
    private final String scriptName;
    private final String mediaType;
    private final Map<String, String> inputParams;

    public StaticSessionData(String campaignName, String scriptName, String mediaType, Map<String, String> inputParams) {
        this.campaignName = campaignName;
        this.scriptName = scriptName;
        this.mediaType = mediaType;
        // A missing map becomes an empty one. Otherwise the map is copied in the order the given
        // map iterates, so later changes by the caller do not show, and the copy is wrapped
        // read-only.
        this.inputParams = inputParams == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<String, String>(inputParams));
    }

    public String getCampaignName() {
        return campaignName;
    }

    public String getScriptName() {
        return scriptName;
    }

    public String getMediaType() {
        return mediaType;
    }

    public Map<String, String> getInputParams() {
        return inputParams;
    }

    @Override
    public String toString() {
        // Only the names of the input parameters are printed, not their values.
        return "StaticSessionData{campaign=" + campaignName + ", script=" + scriptName + ", mediaType=" + mediaType
                + ", inputParams=" + inputParams.keySet() + "}";
    }
}
