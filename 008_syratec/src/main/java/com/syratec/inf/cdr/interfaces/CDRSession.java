/*
 * Declares the call detail record of one interaction. That covers the factory methods that create
 * its participants, its final and preliminary dispositions, survey results, worksheets, comments,
 * call variables, custom fields, recordings and the tasks it puts in the ACD. It also nests two
 * types: the codes that relate a session to the session it came from, and the result flags that
 * map a session's outcome to a telecom regulation status.
 */
package com.syratec.inf.cdr.interfaces;

import com.syratec.cc.cav.SystemCAVAccessorInterface;
import com.syratec.inf.SecureValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * The call detail record of one interaction (a call, a text session or a task): its participants,
 * disposition, worksheets, comments, call variables and recordings.
 */
public interface CDRSession {

	long getId();

	String getUUID();

	CallType getType();

	long getFlags();

	AgentParticipant createAgentParticipant(AgentParticipantParams params);

	AgentVoicemailParticipant createAgentVMParticipant(long createTime, long userId);

	/**
	 * Of the create methods, only the PSTN and text ones declare CDRAccountException, so only
	 * those can be refused because of the account's state.
	 */
	PSTNParticipant createPSTNParticipant(PSTNParticipantParams params) throws CDRAccountException;

	IVRParticipant createIVRParticipant(IVRParticipantParams params);

	ACDParticipant createACDParticipant(ACDParticipantParams params);

	TextParticipant createTextParticipant(TextParticipantParams params) throws CDRAccountException;

	String getPreviewTaskId();

	SkillVoicemailParticipant createSkillVMParticipant(ACDParticipantParams params);

	void setCrmId(long crmId);

	long getCrmId();

	void flush(long dispositionId, long dispositionTs);

	boolean setDisposition(long timeStamp, long dispositionId, CDRParticipant setBy);

	CDRParticipant getACWParticipant();

	void setPreliminaryDispositionId(long timeStamp, Long dispositionId, CDRParticipant setBy);

	Long getPreliminaryDispositionId();

	boolean setSurveyResult(long timeStamp, long dispositionId, CDRParticipant setBy);

	void startSurveyCampaign(long timeStamp, long campaignId, CDRParticipant surveyParticipant);

	long getSurveyCampaignId();

	Long getDispositionId();

	CDRParticipant getDispositionSetBy();

	void setWorksheet(WorksheetInfo worksheetInfo);

	ArrayList<WorksheetInfo> getWorksheets(WorksheetInfo.WorksheetType type);

	void setComments(CommentsInfo commentInfo);

	ArrayList<CommentsInfo> getComments(CommentsInfo.CommentsType type);

	CDRParticipant setMainParticipant(CDRParticipant mainParticipant);

	CDRParticipant getMainParticipant();

	Object setCallAttachedData(CallAttachedData key, Object data);

	Object getCallAttachedData(CallAttachedData key);

	Map<Long, SecureValue> getCallAttachedVariables();

	SystemCAVAccessorInterface getSystemCAVAccessor(boolean readOnlySnapshot);

	void setCallAttachedVariables(Map<Long, SecureValue> changedItems);

	void setCallAttachedVariable(Long cav, SecureValue data);

	SecureValue getCallAttachedVariable(Long cav);

	void setCustomCallField(long fieldId, String value);

	void saveCustomCallFields(Map<Long, String> fieldMap);

	void getCRMSessionAttributes(CRMSessionValueCallback callback);

	long getDispositionTime();

	long getFirstAnswerTime();

	long getDispositionUserId();

	long getCampaignId();

	long getLastCampaignId();

	long getListId();

	boolean isDispositioned();

	String getNumber();

	SessionResultFlags getSessionResultFlags();

	String getCallAttachedText();

	void setCallAttachedText(String callAttachedText);

	void logVideoEvent(CDRParticipant participant, CDRParticipant otherParticipant, long timeStamp, SegmentEvent event);

	/**
	 * The sequentialId given here is the key that recordingStopped, recordingRetained and
	 * recordingDiscarded take to refer to the same recording.
	 */
	long recordingStarted(long timeStamp, long sequentialId, RecordingKind recordingKind,
			Collection<CDRParticipant> recordedParticipants, CDRParticipant initiatedBy);

	void recordingStopped(long timeStamp, long sequentialId, CDRParticipant stoppedBy,
			Collection<CDRParticipant> recordedParticipants);

	void recordingRetained(long timeStamp, long sequentialId, long duration, String filename);

	void recordingDiscarded(long timeStamp, long sequentialId);

	void taskEnteredAcd(TaskCreationParams params);

	void taskLeftAcd(long serial, String taskId, long timestamp);

	/** How a session relates to the session it was created from; dbId is the stored value. */
	enum Relation {
		/**
		 * Stored values start at 1, so no constant has a dbId of 0.
		 */
		MISSED_CALL(1),
		VIVR_CALLBACK(2);

		/**
		 * This is the stored number, so read it through getDbId and not ordinal(), since the two
		 * differ: MISSED_CALL is 1 here but has ordinal 0.
		 */
		private final int dbId;

		private Relation(int dbId) {
			this.dbId = dbId;
		}

		public int getDbId() {
			return dbId;
		}
	}

	/** What telecom regulations count a dialed call as. */
	enum TelecomRegulationStatus {
		NONE,
		ABANDONED,
		LIVE_CONNECT
	}

	/** Outcome of a session as its disposition tells. */
	class SessionResultFlags implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * The fields are public and final, so the flags cannot change after construction.
		 */
		public final boolean abandoned;
		public final boolean liveConnect;
		public final boolean noPartyContact;

		/**
		 * All three arguments are plain booleans in the order abandoned, liveConnect,
		 * noPartyContact, so swapping two of them still compiles.
		 */
		public SessionResultFlags(boolean abandoned, boolean liveConnect, boolean noPartyContact) {
			this.abandoned = abandoned;
			this.liveConnect = liveConnect;
			this.noPartyContact = noPartyContact;
		}

		/** An abandoned call counts as abandoned even when a live party was reached first. */
		public TelecomRegulationStatus getRegulationStatus() {
			// Abandoned is checked first. The flags (true, true, x) give ABANDONED, (false, true,
			// x) give LIVE_CONNECT and (false, false, x) give NONE, whatever noPartyContact holds.
			if (abandoned) {
				return TelecomRegulationStatus.ABANDONED;
			}
			if (liveConnect) {
				return TelecomRegulationStatus.LIVE_CONNECT;
			}
			return TelecomRegulationStatus.NONE;
		}
	}
}
