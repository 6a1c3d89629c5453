/*
 * Configuration error quoting the rejected dialing priority and the allowed range in the range's
 * own text.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.conf.constraints.RangeConstraint;

public class CampaignPriorityOutOfRangeException extends CampaignConfigurationException {

    public CampaignPriorityOutOfRangeException(RangeConstraint<Integer> range, int priority) {
        super("Campaign dialing priority " + priority + " is out of range " + range);
    }
}
