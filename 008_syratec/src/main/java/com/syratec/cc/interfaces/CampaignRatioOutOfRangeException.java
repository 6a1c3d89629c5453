/*
 * Configuration error quoting the rejected dialing ratio and the allowed range in the range's own
 * text.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.conf.constraints.RangeConstraint;

public class CampaignRatioOutOfRangeException extends CampaignConfigurationException {

    public CampaignRatioOutOfRangeException(RangeConstraint<Integer> range, int ratio) {
        super("Campaign dialing ratio " + ratio + " is out of range " + range);
    }
}
