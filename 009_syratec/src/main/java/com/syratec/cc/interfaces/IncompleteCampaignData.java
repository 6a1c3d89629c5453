package com.syratec.cc.interfaces;

/**
 * Thrown when a campaign fails to come up due to lack of required data.
 */
public class IncompleteCampaignData extends CampaignException {
    /**
     * Reason code supplied by the thrower; may be null if the caller passed null.
     */
    private final ReasonCode code;

    public IncompleteCampaignData(String msg, ReasonCode code) {
        super(msg);
        this.code = code;
    }

    public ReasonCode getCode() {
        return code;
    }

    /**
     * What data the campaign lacks.
     */
    public enum ReasonCode {
        NO_DNIS_SET_FOR_CAMPAIGN,
        IVR_SCHEDULE_IS_EMPTY
    }
}
