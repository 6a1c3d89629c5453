/*
 * Signals that a campaign was updated; the stored value and toString come from CampaignEvent.
 */
package com.syratec.cc.conf.interfaces.events.campaigns;

import com.syratec.cc.interfaces.PDCampaignValue;

public class CampaignUpdatedEvent extends CampaignEvent {

    public CampaignUpdatedEvent(PDCampaignValue campaign) {
        super(campaign);
    }
}
