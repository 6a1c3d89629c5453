/*
 * Contract for a call record: its lifecycle state from ringing to disposed, a timestamp for each
 * stage, a priority, boolean-returning answer and dispose hooks, and a recorded regulatory status.
 */
package com.syratec.cc.campaign.pa.interfaces;

public interface PACallData {

	enum State {
		RINGING,
		ANSWERED_PROCESSING,
		ASSIGNED_TO_ANGENT,
		ZOMBIE,
		DISPOSED
	}

	enum TelecomRegulationStatus { ABANDONED, LIVE_CONNECT };

	State getState();

	long getCreateTime();
	long getAnswerTime();
	long getAssignToAgentTime();
	long getDispositionTime();
	long getHandlingTime();

	int getCallPriority();

	boolean ownerGoesOnBreakAtEnd();

	boolean onAnswer(long answerTime);
	boolean onDispose(long disposeTime);

	void registerTelecomRegulationStatus(TelecomRegulationStatus status, long statusTime);

	boolean isUnpredictable();

}
