/*
 * Configuration error naming the maximum number of outbound lines that the requested count went
 * over.
 */
package com.syratec.cc.interfaces;

public class CampaignOutboundLinesNumberIsExceededException extends CampaignConfigurationException {

    public CampaignOutboundLinesNumberIsExceededException(int maxOutboundLines) {
        super("Number of lines exceeds the maximum of outbound lines: " + maxOutboundLines);
    }
}
