/*
 * Passes router agent events on to a campaign agent listener. Station id and station type are
 * dropped, and update events are ignored. The router task type is turned into the listener's own
 * task type enum before the event is forwarded.
 */
package com.syratec.cc.campaign;

import com.syratec.cc.acd.RouterAgentListener;
import com.syratec.cc.campaign.pa.interfaces.AgentListener;

import java.util.Set;

public class AgentListenerAdaptor implements RouterAgentListener {

	private final AgentListener agentListener;
		
	public AgentListenerAdaptor(AgentListener agentListener) {
		this.agentListener = agentListener;
	}

	@Override
	public void onAddAgent(Long agentId, String stationId, String stationType) {
		agentListener.onAddAgent(agentId);
	}

	@Override
	public void onUpdateAgent(Long agentId, String stationId, String stationType) {
		// N/A
	}

	@Override
	public void onRemoveAgent(Long agentId) {
		agentListener.onRemoveAgent(agentId);
	}

	@Override
	public void onAvailable(Long agentId) {
		agentListener.onAvailable(agentId);
	}

	@Override
	public void onUnavailable(Long agentId) {
		agentListener.onUnavailable(agentId);
	}

	@Override
	public void onTaskAccepted(Long agentId, Long campaignId, RouterAgentListener.TaskType taskType) {
		agentListener.onTaskAccepted(agentId, campaignId, taskTypeMapping(taskType));
	}

	/**
	 * Maps the four known router task types one to one. Any other value returns null, and
	 * onTaskAccepted passes that null to the listener unchanged.
	 */
	private static AgentListener.TaskType taskTypeMapping(RouterAgentListener.TaskType taskType) {
		switch ( taskType ) {
		case Call:
			return AgentListener.TaskType.CALL;

		case ManualCall:
			return AgentListener.TaskType.MANUAL_CALL;

		case Preview:
			return AgentListener.TaskType.PREVIEW;

		case Voicemail:
			return AgentListener.TaskType.VOICEMAIL;

		default:
			return null;
		}
	}

	@Override
	public void onUpdateSkills(Long agentId, Set<Long> skillsIds) {
		agentListener.onUpdateSkills(agentId, skillsIds);
	}
}
