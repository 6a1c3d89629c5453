/*
 * Contract for the WFM feed. It covers lifecycle control (start, pause, shutdown, switchover and
 * routing events to a remote peer) and event hooks for calls, agent states, campaign list
 * statistics and skill snapshots. The hook payload types are the inputs that VerintConverters
 * accepts.
 */
package com.syratec.inf.stats.wfm;

import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.CampaignListStatsValue;
import com.syratec.inf.interfaces.SkillGroupSnapshotValue;
import com.syratec.inf.stats.CallProps;

import java.util.Collection;

public interface VerintWFMManager {
	void start();

	void pause();

	void shutdown();

	void routeEventsToRemotePeer();

	void switchover();
	
	void onCampaignCall(CallProps call);

    void onSkillCall(CallProps call);

    void onAgentCall(CallProps call);

    void onSkillCallStarted(CallProps call);

    void onCampaignCallStarted(CallProps call);

    void onNewAgentState(AgentStateValue v);

    void onCampaignListStatsChange(Collection<CampaignListStatsValue> values);

    void onUpdateSkillSnapshot(SkillGroupSnapshotValue v);
}
