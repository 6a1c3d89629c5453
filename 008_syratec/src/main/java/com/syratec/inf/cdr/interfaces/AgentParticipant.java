/*
 * Declares an agent's call events (ringing, answer, suspend, resume, preview end, start of
 * after-call work) along with its user, skill and station.
 */
package com.syratec.inf.cdr.interfaces;

/**
 * An agent taking part in a session.
 */
public interface AgentParticipant extends ChannelParticipant {

	void answered(long ts, CDRParticipant caller);

	void ringingStarted(long ts, CDRParticipant caller);

	long getUserId();

	Long getSkillId();

	void suspended(long ts, AgentParticipant interruptedBy);

	void resumed(long ts);

	void previewFinished(long ts);

	AgentStationInfo getStationInfo();

	void startACW(long timeStamp);
}
