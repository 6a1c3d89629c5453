/*
 * Callback contract for reporting call-state transitions and agent status changes. Each call event
 * carries an IMM id, a SIP call id, the participants involved and the attached CtiBusinessData.
 * Redirection events also carry the previous and new SIP call ids, a reason, a type and the target
 * participants as varargs.
 */
package com.syratec.nice.cti;

import com.syratec.nice.imm.AgentStatusType;

public interface CtiNotifier {

	/**
	 * Why a call is being redirected, passed with both redirection events.
	 */
	enum RedirectionReason {
		CONSULT,
		CONFERENCE,
		TRANSFER
	}

	/**
	 * Whether the redirection is blind or warm.
	 */
	enum RedirectionType {
		BLIND,
		WARM
	}

	void callStateInitiated(long immId, String immSipCallId, CtiParticipant caller, CtiBusinessData businessData);

	/**
	 * The only call event with an inbound flag.
	 */
	void callStateProvisional(long immId, String lastImmSipCallId, CtiParticipant crot, CtiParticipant single, CtiBusinessData businessData,
			boolean inbound);

	void callStateStarted(long immId, String lastImmSipCallId, CtiParticipant crot, CtiParticipant single, CtiBusinessData businessData);

	void callStateHold(long immId, String lastImmSipCallId, CtiParticipant crot, CtiBusinessData businessData);

	void callStateRetrieved(long immId, String lastImmSipCallId, CtiParticipant crot, CtiBusinessData businessData);

	void callStatePark(long immId, String lastImmSipCallId, CtiParticipant crot, CtiParticipant parkedCe, CtiBusinessData businessData);

	void callStateParkedRetrieved(long immId, String lastImmSipCallId, CtiParticipant crot, CtiParticipant crproc, CtiBusinessData businessData);

	void callStateEnded(long immId, String lastImmSipCallId, CtiParticipant crot, CtiBusinessData businessData);

	void callStateUnanswered(long immId, String immSipCallId, CtiParticipant crot, CtiBusinessData businessData);

	/**
	 * Has the same parameters as callStateRedirection; ces may be empty, since it is varargs.
	 */
	void callStateStartRedirection(long immId, String lastImmSipCallId, String newImmSipCallId, CtiParticipant crot, CtiParticipant ceFrom,
			RedirectionReason redirectionReason, RedirectionType redirectionType, CtiBusinessData businessData, CtiParticipant... ces);

	void callStateRedirection(long immId, String lastImmSipCallId, String newImmSipCallId, CtiParticipant crot, CtiParticipant ceFrom,
			RedirectionReason redirectionReason, RedirectionType redirectionType, CtiBusinessData businessData, CtiParticipant... ces);

	void callStateInfo(long immId, String lastImmSipCallId, CtiParticipant crot, CtiBusinessData businessData, Long infoCode);

	/**
	 * Keyed by user id and dn instead of a call, with the new status as an AgentStatusType.
	 */
	void agentStatusChange(long userId, String dn, AgentStatusType current, CtiBusinessData businessData);

	void shutdown();


}
