/*
 * Receives agent events: login with its application type, logout, state and reason-code changes
 * given as AgentStateHolder values, skill updates with a flag for the initial load, and missed
 * calls inherited from AgentMissedCallListener.
 */
package com.syratec.cc.acd;

import com.syratec.cc.acd.impl.AgentImpl;
import com.syratec.cc.acd.impl.AgentStateHolder;
import com.syratec.inf.interfaces.AgentApplicationType;

import java.util.Map;

public interface AgentStateListener extends AgentMissedCallListener {
  void onAgentLoggedIn(Long agentId, Long timestamp, AgentApplicationType appType);

  void onAgentLoggedOut(AgentImpl ai);

  void onStateChanged(AgentImpl ai, AgentStateHolder prevState, AgentStateHolder curState);

  void onReasonCodeChanged(AgentImpl ai, AgentStateHolder curState);

  void onSkillsChanged(Long agentId, Map<Long, Long> activeSkills, boolean skillsInitialization);
}
