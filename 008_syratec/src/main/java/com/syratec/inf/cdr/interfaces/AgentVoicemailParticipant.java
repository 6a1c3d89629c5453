package com.syratec.inf.cdr.interfaces;

/**
 * The personal voicemail box of an agent.
 */
public interface AgentVoicemailParticipant extends AgentParticipant, VoicemailParticipant {
}
