/*
 * Declares callbacks that tell an agent task's call-detail-record handling about each step. The
 * steps are initiation with transfer parameters, entering and leaving the ACD and its queue, being
 * sent to an agent station, ringing, acceptance, completion and removal. Accessors store and
 * return the CDR session and the channel, agent, ACD and IVR participants.
 */
package com.syratec.cc.acd.impl;

import com.syratec.cc.acd.TransferParams;
import com.syratec.inf.cdr.interfaces.ACDParticipant;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.AgentStationInfo;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.IVRParticipant;

public interface CDREventProcessor {

	void onInitiated(TransferParams initParams);

	void onEnteredAcd();

	void onEnteredAcdQueue();

	void onLeftAcdQueue(LeaveCause answered);

	void onLeftACD(long cdrTimestamp);

	void enteredAgent(Long aTenantId, Long aProfileId, AgentStationInfo stationInfo);

	void leftAgent(LeaveCause cause, AgentStationInfo stationInformation);

	void ringingStarted();

	void sentToAgent(AgentStationInfo stationInfo);

	void accepted(AgentStationInfo stationInfo);

	void onCompleted();

	void onRemoved();

	void setCreateTime(long l);

	void setCDRSession(Object sessionInfo);

	CDRSession getCDRSession();
	boolean hasCDRSession();

	void setCDRParticipant(ChannelParticipant participant);

	ChannelParticipant getCDRParticipant();

	void setAgentParticipant(AgentParticipant participant);

	AgentParticipant getAgentParticipant();

	void setACDParticipant(ACDParticipant participant);

	ACDParticipant getACDParticipant();

	void setIvrParticipant(IVRParticipant participant);

	/**
	 * Reasons passed to onLeftAcdQueue and leftAgent.
	 */
	enum LeaveCause {
		ANSWERED, CANCELLED, RING_TIMEOUT, QUEUE_TIMEOUT, SWITCHED_NOT_READY, ERROR_WHILE_DIALING, REJECTED, SENT_TO_VOICEMAIL, UNKNOWN
	}
}
