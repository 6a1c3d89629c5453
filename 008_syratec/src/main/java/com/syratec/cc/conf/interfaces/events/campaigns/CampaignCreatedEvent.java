/*
 * Signals that a campaign was created, carrying its value through the shared CampaignEvent base.
 */
package com.syratec.cc.conf.interfaces.events.campaigns;

import com.syratec.cc.interfaces.PDCampaignValue;

public class CampaignCreatedEvent extends CampaignEvent {

    public CampaignCreatedEvent(PDCampaignValue campaign) {
        super(campaign);
    }
}
