/*
 * Refuses a campaign whose line count is above the autodial maximum, and quotes that maximum.
 */
package com.syratec.cc.interfaces;

public class CampaignAutoLinesNumberIsExceededException extends CampaignConfigurationException {

    public CampaignAutoLinesNumberIsExceededException(int maxAutoLines) {
        super("Number of lines exceeds the maximum of autodial lines: " + maxAutoLines);
    }
}
