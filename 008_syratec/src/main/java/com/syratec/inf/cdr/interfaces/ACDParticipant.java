package com.syratec.inf.cdr.interfaces;

/**
 * The ACD queue a call waits in for an agent.
 */
public interface ACDParticipant extends CDRParticipant {

	void leftAgentQueue(long ts, SegmentEvent reason);

	void leftACDQueue(long ts, SegmentEvent reason);

	void invalidateParticipant();

	void setCallToProcess(ChannelParticipant callToProcess);

	void enteredAgentQueue(AgentParticipant agent);

	/**
	 * skillId is a Long, so callers can pass null here.
	 */
	void setQueueCallback(Long skillId, String phoneNumber);
}
