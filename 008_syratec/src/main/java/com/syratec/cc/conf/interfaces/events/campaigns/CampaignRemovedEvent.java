/*
 * Signals that a campaign was removed; the stored value and toString come from CampaignEvent.
 */
package com.syratec.cc.conf.interfaces.events.campaigns;

import com.syratec.cc.interfaces.PDCampaignValue;

public class CampaignRemovedEvent extends CampaignEvent {

    public CampaignRemovedEvent(PDCampaignValue campaign) {
        super(campaign);
    }
}
