package com.syratec.cc.ui.model;

/** Conversions between the values of the server and the values the desktop works with. */
public final class Model {

    /** The campaign id the desktop uses when there is no campaign. */
    public static final long NO_CAMPAIGN = 0L;

    private Model() {
    }

    /** A missing campaign id (null) becomes {@link #NO_CAMPAIGN}. */
    public static long convertCampaignId(Long campaignId) {
        // The null check comes before unboxing; a server id of 0 also ends up as NO_CAMPAIGN.
        return campaignId == null ? NO_CAMPAIGN : campaignId.longValue();
    }
}
