/*
 * Lists the agent-side notifications as void methods: option and flag changes, a language pack
 * update, and updated or removed events for campaigns, reason codes, CAVs, users, skills,
 * connectors, dispositions, profiles, speed dials, prompts, agent groups and contact fields. The
 * same interface types both the publisher returned by
 * FreedomAgentNotification.createMessageProducer and the handler given to createMessageConsumer,
 * so changing a signature affects both sides. No method has a default, so a direct implementer
 * must write all of them; BaseFreedomAgentMessenger supplies empty ones.
 */
package com.syratec.messenger.freedom.agent;

import com.syratec.cc.interfaces.I18nAppName;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.agent.AgentCAVValue;
import com.syratec.cc.interfaces.agent.AgentReasonCodeValue;
import com.syratec.cc.interfaces.freedom.UpdatedValue;
import com.syratec.inf.interfaces.NamedIdObject;

import java.util.Collection;

public interface FreedomAgentMessenger {

    void webAnalyticsAgentsChanged( int changedValue );

    void videoAgentsChanged( int changedValue );

    void languagePackUpdated(I18nAppName agentDesktop, String locale, String version );

    void tcpaModeOptionsChanged();

    void externalRoutingOptionChanged( boolean enabled );

    void campaignUpdated( Collection<UpdatedValue<PDCampaignValue>> collection );

    void campaignScriptUpdated( long campaignId );

    void reasonCodeUpdated( Collection<AgentReasonCodeValue> values );

    void reasonCodeRemoved( long[] removedIds );

    void cavUpdated( Collection<AgentCAVValue> values );

    void cavRemoved( long[] removedIds );

    void userUpdated( long[] updatedValue );

    /**
     * This is the only removal event that passes NamedIdObject values instead of a long array.
     */
    void userRemoved( Collection<NamedIdObject<Long>> removedValue );

    void skillUpdated( long[] updatedValue );

    void skillRemoved( long[] removedValue );

    void connectorUpdated( long[] updatedValue );

    void connectorRemoved( long[] removedValue );

    void dispositionUpdated( long[] updatedValue );

    void dispositionRemoved( long[] removedValue );

    void campaignProfileUpdated( long[] updatedValue );

    void campaignProfileRemoved( long[] removedValue );

    void speedDialUpdated( long[] updatedValue );

    void speedDialRemoved( long[] removedValue );

    void promptUpdated( long[] updatedValue );

    void promptRemoved( long[] removedValue );

    void agentGroupUpdated( long[] updatedValue );

    void agentGroupRemoved( long[] removedValue );

    void contactFieldUpdated( long[] updatedValue );

    void contactFieldRemoved( long[] removedValue );

    void coldTransferSettingsUpdated();

}
