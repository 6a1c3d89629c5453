/*
 * Declares what every participant of a call detail record session reports: its identity, type and
 * owning session, the segments it opens and closes with other participants, and the steps of
 * consults, warm transfers and blind transfers. ACD and channel participants extend it with queue,
 * hold and conference events.
 */
package com.syratec.inf.cdr.interfaces;

import com.syratec.cc.interfaces.CallLegAddress;

/**
 * A party of a call detail record session: its segments with other participants, transfers and
 * consults.
 */
public interface CDRParticipant {

	long getId();

	long getCreateTime();

	ParticipantType getType();

	CDRSession getSession();

	long getCampaignId();

	void setCampaignId(long campaignId);

	/**
	 * Sets or clears a single bit in the participant's flags, chosen by its bit number.
	 */
	void setFlag(int flagBitNumber, boolean set);

	void setMediaType(MediaType type);

	void connectedParticipant(long ts, CDRParticipant participant, SegmentEvent reason);

	void disconnectedParticipant(long ts, CDRParticipant participant, SegmentEvent reason);

	void segmentEvent(long ts, CDRParticipant participant, SegmentEvent reason);

	/**
	 * Takes the target as an address because it may not be a participant yet; connectedConsult,
	 * completeTransfer and endConsult take it as a participant.
	 */
	void startConsult(long timestamp, CDRParticipant transferWhat, CallLegAddress transferTo, boolean isConference);

	void connectedConsult(long timestamp, CDRParticipant transferWhat, CDRParticipant transferTo);

	void completeTransfer(long timestamp, CDRParticipant transferWhat, CDRParticipant transferTo);

	void endConsult(long timestamp, CDRParticipant transferWhat, CDRParticipant transferTo, boolean farEndDisconnected,
			boolean isConference);

	void toggleConsult(long timestamp, WarmTransferState consultState, CDRParticipant connectedLeg, CDRParticipant holdLeg);

	void startBlindTransfer(long timestamp, CDRParticipant transferWhat, CallLegAddress transferTo, int timeout);

	void completeBlindTransfer(long timestamp, CDRParticipant transferWhat, CDRParticipant transferTo,
			TransferResult transferResult);

	void rejectBlindTransfer(long timestamp, CDRParticipant transferWhat, TransferResult transferResult);

	void overrideCdrSession(CDRSession cdrSession);
}
