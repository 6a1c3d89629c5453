/*
 * Passes each agent event to every listener given at construction, in argument order, on the
 * caller's thread. The list is filled once in the constructor and has no method to change it.
 * Nothing is caught, so an exception from one listener reaches the caller and the listeners after
 * it miss that event. Unlike AgentStateListenerASyncProxy, it forwards missed-call events as well.
 * Wrapping a listener in that proxy before adding it here makes its events run on the proxy's
 * executor instead of the caller's thread.
 */
package com.syratec.cc.acd;

import com.syratec.cc.acd.impl.AgentImpl;
import com.syratec.cc.acd.impl.AgentStateHolder;
import com.syratec.inf.interfaces.AgentApplicationType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AgentStateListenerFanout implements AgentStateListener {
  private final List<AgentStateListener> listeners = new ArrayList<>();
  /**
   * The varargs are copied into the fanout's own list, so later changes to the array have no
   * effect; null elements are not checked.
   */
  public AgentStateListenerFanout(AgentStateListener... listeners) {
    for (AgentStateListener listener : listeners) {
      this.listeners.add(listener);
    }
  }

  @Override
  public void onAgentLoggedIn(Long agentId, Long timestamp, AgentApplicationType appType) {
    for (AgentStateListener listener : listeners) {
      listener.onAgentLoggedIn(agentId, timestamp, appType);
    }
  }

  @Override
  public void onAgentLoggedOut(AgentImpl ai) {
    for (AgentStateListener listener : listeners) {
      listener.onAgentLoggedOut(ai);
    }
  }

  @Override
  public void onStateChanged(
      AgentImpl ai, AgentStateHolder prevState, AgentStateHolder curState) {
    for (AgentStateListener listener : listeners) {
      listener.onStateChanged(ai, prevState, curState);
    }
  }

  @Override
  public void onReasonCodeChanged(AgentImpl ai, AgentStateHolder curState) {
    for (AgentStateListener listener : listeners) {
      listener.onReasonCodeChanged(ai, curState);
    }
  }

  @Override
  public void onSkillsChanged(Long agentId, Map<Long, Long> activeSkills, boolean skillsInitialization) {
    for (AgentStateListener listener : listeners) {
      listener.onSkillsChanged(agentId, activeSkills, skillsInitialization);
    }
  }

  /**
   * Missed calls reach every listener, the same way as the other events.
   */
  @Override public void onAgentMissedCall(long agentId, Long cdrParticipantId, long timestamp) {
    for (AgentStateListener listener : listeners) {
      listener.onAgentMissedCall(agentId, cdrParticipantId, timestamp);
    }
  }
}
