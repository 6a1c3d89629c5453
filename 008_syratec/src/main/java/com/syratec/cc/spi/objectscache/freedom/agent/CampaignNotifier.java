/*
 * Passes every campaign change straight to campaignUpdated. Unlike the other agent notifiers, it
 * does no conversion, no filtering and no emptiness check.
 */
package com.syratec.cc.spi.objectscache.freedom.agent;

import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.freedom.UpdatedValue;
import com.syratec.cc.spi.objectscache.freedom.FreedomObjectNotifier;
import com.syratec.messenger.freedom.agent.FreedomAgentMessenger;

import java.util.Collection;

final class CampaignNotifier implements FreedomObjectNotifier<FreedomAgentMessenger, PDCampaignValue> {

    @Override
    public void objectUpdated(FreedomAgentMessenger messenger, Collection<UpdatedValue<PDCampaignValue>> values) {
        messenger.campaignUpdated(values);
    }
}
