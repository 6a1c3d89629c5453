package com.syratec.cc.interfaces;

import com.syratec.ivr.engine.MediaType;

import java.io.Serializable;

/**
 * A request to debug IVR sessions: the channel type of the sessions, the variable and value that
 * mark the session to debug, and the campaign it runs in.
 */
public class IvrDebugRequestParams implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All fields are final, so a request cannot change once built.
     */
    private final MediaType type;
    private final String variable;
    private final String value;
    private final Long campaignId;

    /**
     * Stored without checks; any argument, including the campaign id, may be null.
     */
    public IvrDebugRequestParams(MediaType type, String variable, String value, Long campaignId) {
        this.type = type;
        this.variable = variable;
        this.value = value;
        this.campaignId = campaignId;
    }

    public MediaType getType() {
        return type;
    }

    public String getVariable() {
        return variable;
    }

    public String getValue() {
        return value;
    }

    public Long getCampaignId() {
        return campaignId;
    }

    @Override
    public String toString() {
        // Prints every field as given; a null field shows as "null".
        return "IvrDebugRequestParams[type=" + type + ", variable=" + variable + ", value=" + value + ", campaignId=" + campaignId + "]";
    }
}
