package com.syratec.messenger.agent;

import com.syratec.cc.interfaces.CallLoggingSettings;
import com.syratec.cc.interfaces.L360Settings;
import com.syratec.cc.interfaces.SalesforceCase;
import com.syratec.cc.interfaces.agent.AgentMiscConfig;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.inf.interfaces.BriefSkillGroupSnapshotValue;
import com.syratec.inf.interfaces.CallbacksChangedEventValue;

import java.util.List;

/**
 * Changes broadcast to every agent of the domain. One-way: the server calls it through a
 * MessageProducerProxy (see AgentBroadcastNotification), each call becoming a message on the
 * "agent" topic.
 */
public interface AgentBroadcastMessenger {

    /**
     * Each call becomes one message, so every argument must be serializable and keep a compatible
     * form between sender and receivers.
     */
    void callbacksChanged(CallbacksChangedEventValue event);

    void salesforceCaseChanged(SalesforceCase salesforceCase);

    void miscConfigChanged(AgentMiscConfig config);

    void l360SettingsChanged(L360Settings settings);

    void callLoggingSettingsChanged(CallLoggingSettings settings);

    void softphoneDefaultFlagsChanged(long flags);

    void gracefulAgentStateTransitionSettingsChanged(boolean enabled);

    void defaultDomainLangChanged(Long localeId);

    /**
     * The list instance that is sent must be serializable itself, not only its elements; the List
     * type does not guarantee that.
     */
    void skillStatsSnapshot(List<BriefSkillGroupSnapshotValue> snapshot);

    /**
     * The domain's manual call settings changed: the default campaign of manual calls, how a
     * manual call gets its campaign, and whether the agent may select none.
     */
    void manualCallSettingsChanged(long defCampaignForManualCalls,
            DomainConfig.AssociatingManualCallMode associatingManualCallMode, boolean maySelectNone);
}
