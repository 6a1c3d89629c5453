/*
 * Implements FreedomAgentMessenger with every method doing nothing and returning at once. A
 * consumer can extend it and override only the notifications it cares about, instead of writing
 * every method of the interface. Any method it leaves alone silently drops that notification. Such
 * a subclass can be handed to FreedomAgentNotification.createMessageConsumer.
 */
package com.syratec.messenger.freedom.agent;

import com.syratec.cc.interfaces.I18nAppName;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.agent.AgentCAVValue;
import com.syratec.cc.interfaces.agent.AgentReasonCodeValue;
import com.syratec.cc.interfaces.freedom.UpdatedValue;
import com.syratec.inf.interfaces.NamedIdObject;

import java.util.Collection;

public class BaseFreedomAgentMessenger implements FreedomAgentMessenger {

    public void webAnalyticsAgentsChanged( int changedValue ) {

    }

    public void videoAgentsChanged( int changedValue ) {

    }

    public void languagePackUpdated( I18nAppName application, String locale, String version ) {

    }

    public void tcpaModeOptionsChanged() {

    }

    public void externalRoutingOptionChanged( boolean enabled ) {

    }

    /**
     * Campaign changes arrive as full values wrapped in UpdatedValue, while most of the entity
     * events below carry only id arrays.
     */
    public void campaignUpdated( Collection<UpdatedValue<PDCampaignValue>> campaigns ) {

    }

    public void campaignScriptUpdated( long campaignId ) {

    }

    public void reasonCodeUpdated( Collection<AgentReasonCodeValue> reasonCodes ) {

    }

    /**
     * Removals here receive only ids as a long array, so an override gets no value details with
     * them.
     */
    public void reasonCodeRemoved( long[] removedIds ) {

    }

    public void cavUpdated( Collection<AgentCAVValue> cavs ) {

    }

    public void cavRemoved( long[] removedIds ) {

    }

    public void userUpdated( long[] updatedValue ) {

    }

    public void userRemoved( Collection<NamedIdObject<Long>> removedValue ) {

    }

    public void skillUpdated( long[] updatedValue ) {

    }

    public void skillRemoved( long[] removedValue ) {

    }

    public void connectorUpdated( long[] updatedValue ) {

    }

    public void connectorRemoved( long[] removedValue ) {

    }

    public void dispositionUpdated( long[] updatedValue ) {

    }

    public void dispositionRemoved( long[] removedValue ) {

    }

    public void campaignProfileUpdated( long[] updatedValue ) {

    }

    public void campaignProfileRemoved( long[] removedValue ) {

    }

    public void speedDialUpdated( long[] updatedValue ) {

    }

    public void speedDialRemoved( long[] removedValue ) {

    }

    public void promptUpdated( long[] updatedValue ) {

    }

    public void promptRemoved( long[] removedValue ) {

    }

    public void agentGroupUpdated( long[] updatedValue ) {

    }

    public void agentGroupRemoved( long[] removedValue ) {

    }

    public void contactFieldUpdated( long[] updatedValue ) {

    }

    public void contactFieldRemoved( long[] removedValue ) {

    }

    /**
     * Carries no payload, so an override learns only that the settings changed.
     */
    public void coldTransferSettingsUpdated() {

    }

}
