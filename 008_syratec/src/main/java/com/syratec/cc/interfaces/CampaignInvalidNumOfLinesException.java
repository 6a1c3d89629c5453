/*
 * Configuration failure for invalid counts of inbound lines and of visual IVR or text sessions.
 * The constructor is private, so instances come only from the static factories, each of which
 * fixes the message for one broken rule.
 */
package com.syratec.cc.interfaces;

/**
 * The campaign's numbers of lines and sessions are invalid; each factory names the rule broken.
 */
public class CampaignInvalidNumOfLinesException extends CampaignConfigurationException {

    private CampaignInvalidNumOfLinesException(String message) {
        super(message);
    }

    public static CampaignInvalidNumOfLinesException negativeNumberOfInboundLines() {
        return new CampaignInvalidNumOfLinesException("Number of inbound lines is negative");
    }

    public static CampaignInvalidNumOfLinesException negativeNumberOfVivrSessions() {
        return new CampaignInvalidNumOfLinesException("Number of visual IVR sessions is negative");
    }

    public static CampaignInvalidNumOfLinesException negativeNumberOfUniversalWfSessions() {
        return new CampaignInvalidNumOfLinesException("Number of text sessions is negative");
    }

    /**
     * Covers counts that are all zero rather than negative: no inbound lines and neither kind of
     * session.
     */
    public static CampaignInvalidNumOfLinesException zeroInboundLinesAndTextSessionsConfigured() {
        return new CampaignInvalidNumOfLinesException("No inbound lines and no visual IVR or text sessions are configured");
    }

    /**
     * Its message covers an autodial campaign with zero lines; negative counts have their own
     * factories.
     */
    public static CampaignInvalidNumOfLinesException zeroInboundLinesForAutodialConfigured() {
        return new CampaignInvalidNumOfLinesException("Autodial campaign needs at least one line");
    }
}
