package com.syratec.inf.wfm.interfaces;

import com.syratec.inf.wfm.verint.value.AgentStatsValue;
import com.syratec.inf.wfm.verint.value.CallValue;
import com.syratec.inf.wfm.verint.value.OutboundStatsValue;
import com.syratec.inf.wfm.verint.value.SkillSnapshotValue;

import java.util.Collection;
import java.util.Map;

/**
 * A WFM integration of one domain: accumulates call, agent state, campaign list and skill
 * statistics and exports them periodically to its sinks. It can be driven remotely (switchover),
 * so its state can be taken out and put back as JSON.
 */
public interface WfmIntegration {

	/**
	 * Aligns each interval to the current time and schedules the minute exports. It does nothing
	 * if already running and throws after close.
	 */
	void start();

	/** Stops the periodic exports; the accumulated statistics are kept. */
	void stop();

	/** Stops and releases the integration; it cannot be started again. */
	void close();

	/** A call finished in a skill queue. */
	void onSkillCall(CallValue call);

	/** A call entered a skill queue. */
	void onSkillCallStarted(CallValue call);

	/** A call of a campaign finished; the queue type of the call tells how it is counted. */
	void onCampaignCall(CallValue call);

	/** A call of a campaign started. */
	void onCampaignCallStarted(CallValue call);

	/**
	 * Also refreshes the staffing of both inbound exports.
	 */
	void onAgentStateChange(AgentStatsValue agentState);

	/**
	 * Feeds the campaign list statistics export.
	 */
	void onCampaignListStatsChange(Collection<OutboundStatsValue> stats);

	/**
	 * Feeds the inbound skill statistics.
	 */
	void onSkillSnapshot(SkillSnapshotValue snapshot);

	/** Current agent states, e.g. on start. */
	void setAgentStates(Map<Long, AgentStatsValue> agentStates);

	/**
	 * The accumulated statistics of every export, as JSON, for setWFMState.
	 */
	String getWFMState();

	/**
	 * An empty or unreadable state is ignored. Otherwise it replaces the statistics, and the
	 * running intervals go on.
	 */
	void setWFMState(String json);

	void setCampaignNameResolver(QueueNameResolver resolver);

	void setSkillNameResolver(QueueNameResolver resolver);

	void setAgentStatsSink(StatsSink sink);

	void setInboundStatsSink(StatsSink sink);

	void setOutboundStatsSink(StatsSink sink);

	void setListStatsSink(StatsSink sink);

	void setScorecardStatsSink(StatsSink sink);
}
