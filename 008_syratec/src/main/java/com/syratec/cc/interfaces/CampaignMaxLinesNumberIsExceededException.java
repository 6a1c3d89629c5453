/*
 * Builds the configuration errors raised when a campaign asks for more inbound lines, visual IVR
 * sessions or text sessions than allowed; each static factory puts the given limit at the end of
 * its message.
 */
package com.syratec.cc.interfaces;

/**
 * A campaign asks for more inbound lines or sessions than the domain allows; the message names
 * the limit.
 */
public class CampaignMaxLinesNumberIsExceededException extends CampaignConfigurationException {

    /**
     * Private, so the three factories are the only way to build one and the message wording stays
     * fixed.
     */
    private CampaignMaxLinesNumberIsExceededException(String message) {
        super(message);
    }

    public static CampaignMaxLinesNumberIsExceededException maxInboundLinesNumberIsExceeded(int max) {
        return new CampaignMaxLinesNumberIsExceededException("Number of inbound lines exceeds the maximum: " + max);
    }

    public static CampaignMaxLinesNumberIsExceededException maxNumVivrSessionsExceeded(int max) {
        return new CampaignMaxLinesNumberIsExceededException("Number of visual IVR sessions exceeds the maximum: " + max);
    }

    public static CampaignMaxLinesNumberIsExceededException maxNumUniversalWfSessionsExceeded(int max) {
        return new CampaignMaxLinesNumberIsExceededException("Number of text sessions exceeds the maximum: " + max);
    }
}
