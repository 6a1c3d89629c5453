/*
 * Callback for an agent's missed call; the boxed CDR participant id may be null.
 */
package com.syratec.cc.acd;

public interface AgentMissedCallListener {
  void onAgentMissedCall(long agentId, Long cdrParticipantId, long timestamp);
}
