/*
 * Listens to ACD agent state changes and reports to the agent presence manager whether each agent
 * is busy on a call and on a preview task. Only onStateChanged does any work; login, logout,
 * reason code, skill and missed-call notifications are ignored.
 */
package com.syratec.gast;

import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.acd.AgentState;
import com.syratec.cc.acd.AgentStateListener;
import com.syratec.cc.acd.impl.AgentImpl;
import com.syratec.cc.acd.impl.AgentStateHolder;
import com.syratec.inf.interfaces.AgentApplicationType;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of AgentStateListener, used in ACD, to receive notification about agent state changes.
 * Used to fill agent presence data with the call and preview busyness.
 */
public class AgentStateGASTListener implements AgentStateListener {
	private final Logger logger;
	private final AgentPresenceManager agentPresenceManager;
	
	public AgentStateGASTListener(AgentPresenceManager agentPresenceManager, Logger logger) {
		this.agentPresenceManager = agentPresenceManager;
		// The given logger only supplies a name. Messages go to a child logger with the
		// ".AgentPresenceManager" suffix, so the argument must be non-null.
		this.logger = LoggerFactory.getLogger(logger.getName()+ ".AgentPresenceManager");
	}
	
	@Override
	public void onAgentLoggedIn(Long agentId, Long timestamp, AgentApplicationType appType) {
		// NOP
	}

	@Override
	public void onAgentLoggedOut(AgentImpl ai) {
		// NOP
	}

	@Override
	public void onStateChanged(AgentImpl ai, AgentStateHolder prevState, AgentStateHolder curState) {
		String agentId = ai.getId().toString();
		// Wrap-up counts as busy as well as ON_TASK; every other state of the call or preview side
		// reports false.
		boolean callInProgress = AgentState.ON_TASK == curState.getCallState() || AgentState.WRAPUP == curState.getCallState();
		boolean previewInProgress = AgentState.ON_TASK == curState.getPreviewState() || AgentState.WRAPUP == curState.getPreviewState();
		logger.debug("setAgentBysnes(" + agentId + ", " + AcdTaskType.CALL.toString() + "=" + callInProgress +", " + AcdTaskType.PREVIEW.toString() +"=" + previewInProgress +')');
		// Both flags are sent on every state change, even when they did not change, keyed by the
		// task type name.
		agentPresenceManager.setAgentBysnes(agentId, AcdTaskType.CALL.toString(), callInProgress);
		agentPresenceManager.setAgentBysnes(agentId, AcdTaskType.PREVIEW.toString(), previewInProgress);
	}

	@Override
	public void onReasonCodeChanged(AgentImpl ai, AgentStateHolder curState) {
		// NOP
	}

	@Override
	public void onSkillsChanged(Long agentId, Map<Long, Long> activeSkillIds, boolean skillsInitialization) {
		// NOP
	}

	@Override
	public void onAgentMissedCall(long agentId, Long cdrParticipantId, long timestamp) {
		// NOP
	}
}
