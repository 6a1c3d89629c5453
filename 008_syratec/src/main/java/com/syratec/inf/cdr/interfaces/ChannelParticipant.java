package com.syratec.inf.cdr.interfaces;

import com.syratec.cc.interfaces.RtpQualityInfo;

import java.net.InetSocketAddress;

/**
 * A participant holding a media channel: it can wait in queues, be held, parked and conferenced.
 */
public interface ChannelParticipant extends CDRParticipant {

	void setCallType(CallType callType);

	/**
	 * farEndDisconnected tells whether the other end ended the call rather than this participant.
	 */
	void disconnected(long ts, boolean farEndDisconnected) throws IllegalStateException;

	void enteredAgentQueue(long ts, AgentParticipant agent);

	/**
	 * cause is the segment event that ended this participant's wait in the agent's queue.
	 */
	void leftAgentQueue(long ts, AgentParticipant agent, SegmentEvent cause);

	void placedOnHoldBy(long ts, CDRParticipant participant, boolean isManualHold);

	void placedOnParkTo(long ts, AgentParticipant participant, boolean bySystem);

	void tookOffHoldBy(long ts, CDRParticipant participant);

	void tookOffParkBy(long ts, AgentParticipant participant);

	ActiveCallProperties getCallProperties();

	void addedToConference(long ts);

	/**
	 * newConferenceOwner is the agent left owning the conference after this participant goes.
	 */
	void leftConference(long ts, AgentParticipant newConferenceOwner);

	void setQOS(RtpQualityInfo info);

	/** The media (RTP) address of the participant's station. */
	void setRtpAddress(InetSocketAddress rtpAddress);

	void setSipCallId(String sipCallId);
}
