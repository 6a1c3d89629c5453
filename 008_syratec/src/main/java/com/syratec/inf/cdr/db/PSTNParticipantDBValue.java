/*
 * Holds the PSTN leg of a call for one participant, covering caller and called numbers, call type,
 * rate and amount, billing and after-call-work times, and per-activity durations and counts. The
 * constructor sets identity, session, creation time, call type, numbers and rate. Everything else
 * comes from setters as the call progresses. Setters narrow their input: durations are cast from
 * long to int, and counts are capped at 127.
 */
package com.syratec.inf.cdr.db;

public class PSTNParticipantDBValue extends DBValue {
	
	
	public static final Field PARTICIPANT_FK = new Field(FieldType.LONG_PK);
	public static final Field SESSION_FK = new Field(FieldType.LONG_0NULL);
	public static final Field ANI = new Field(FieldType.STRING_NOTNULL);
	public static final Field DNIS = new Field(FieldType.STRING_NOTNULL);
	public static final Field MINUTE_RATE = new Field(FieldType.DOUBLE_DEF0);
	public static final Field AMOUNT = new Field(FieldType.DOUBLE_DEF0);
	public static final Field CARRIER_GROUP_FK = new Field(FieldType.SHORT_DEF0);
	public static final Field CDR_CALL_TYPE_FK = new Field(FieldType.BYTE_NOTNULL);
	public static final Field CREATE_TIME = new Field(FieldType.LONG_NOTNULL);
	public static final Field BILL_START_TIME = new Field(FieldType.LONG_NOTNULL);
	public static final Field BILL_END_TIME = new Field(FieldType.LONG_NOTNULL);
	public static final Field ACW_END_TIME = new Field(FieldType.LONG_NOTNULL);
	public static final Field TALK_DURATION = new Field(FieldType.INT_DEF0);
	public static final Field QUEUE_DURATION = new Field(FieldType.INT_DEF0);
	public static final Field HOLD_DURATION = new Field(FieldType.INT_DEF0);
	public static final Field PSTN_USER_FK = new Field(FieldType.LONG_0NULL);
	public static final Field PARK_DURATION = new Field(FieldType.INT_DEF0); 
	public static final Field PARK_COUNT = new Field(FieldType.BYTE_DEF0);
	public static final Field HOLD_COUNT = new Field(FieldType.BYTE_DEF0);
	public static final Field LOCATION_FK = new Field(FieldType.SHORT_DEF0);
	
	public static final Field CONSULT_COUNT = new Field(FieldType.BYTE_DEF0);
	public static final Field CONFERENCE_COUNT = new Field(FieldType.BYTE_DEF0);
	public static final Field CONFERENCE_DURATION = new Field(FieldType.INT_DEF0);
	public static final Field CONSULT_DURATION = new Field(FieldType.INT_DEF0);
	public static final Field ACW_DURATION = new Field(FieldType.INT_DEF0);
	public static final Field THIRD_PARTY_TALK_DURATION = new Field(FieldType.INT_DEF0);

	
	public static final IndexDef[] indexDefs = new IndexDef[]{	
		new IndexDef("bill_end_time_amount_index", null, BILL_END_TIME, AMOUNT),
		new IndexDef("create_time_index", null, CREATE_TIME),
		new IndexDef("session_index", null, SESSION_FK)
	};
	/**
	 * Created with the flag true, like the participant and IVR participant kinds.
	 */
	public static final ValueKind kind = new ValueKind("_cdr_pstn", true);	

	/**
	 * Leaves every field unset.
	 */
	public PSTNParticipantDBValue() {
	}
			
	public PSTNParticipantDBValue(long participantId, long sessionFK, long createTime, int cdrCallTypeFK, String ani, String dnis, double minuteRate) {
		set(PARTICIPANT_FK, participantId);
		set(SESSION_FK, sessionFK);
		set(CREATE_TIME, createTime);
		set(CDR_CALL_TYPE_FK, cdrCallTypeFK);
		// Goes through setANI so a null caller number gets the same default here as later, while
		// dnis is stored as given.
		setANI(ani); 
		set(DNIS, dnis);
		set(MINUTE_RATE, minuteRate);
		
	}

	/**
	 * Replaces the rate given to the constructor.
	 */
	public void setMinuteRate(double minuteRate) {
		set(MINUTE_RATE, minuteRate);
	}
	
	public void setAmount(double amount) {
		set(AMOUNT, amount);
	}
	
	/**
	 * Overwrites the call type set by the constructor.
	 */
	public void setCallType(int cdrCallTypeFK) {
		set(CDR_CALL_TYPE_FK, cdrCallTypeFK);
	}	
	
	public void setPstnUserId(long pstnUserId) {
		set(PSTN_USER_FK, pstnUserId);
	}	

	public void setBillStartTime(long startTime) {
		set(BILL_START_TIME, startTime);
	}
	
	public void setBillEndTime(long endTime) {
		set(BILL_END_TIME, endTime);
	}
	
	public void setAcwEndTime(long endTime) {
		set(ACW_END_TIME, endTime);
	}	
	
	/**
	 * Like the other duration setters, this keeps only the low 32 bits of the long, so values over
	 * Integer.MAX_VALUE wrap to negative.
	 */
	public void setQueueDuration(long duration) {
		set(QUEUE_DURATION, (int)duration);
	}
	
	public void setHoldDuration(long duration) {
		set(HOLD_DURATION, (int)duration);
	}
	
	public void setParkDuration(long duration) {
		set(PARK_DURATION, (int)duration);
	}

	
	public void setTalkDuration(long duration) {
		set(TALK_DURATION, (int)duration);
	}
	
	/**
	 * Caps at 127, the largest signed byte value, so 200 becomes 127. Negative counts pass through
	 * unchanged.
	 */
	public void setHoldCount(int holdCount) {
		if (holdCount > 127) 
			holdCount = 127;
		
		set(HOLD_COUNT, holdCount);
	}
	
	/**
	 * Same 127 cap as setHoldCount.
	 */
	public void setParkCount(int parkCount) {
		if (parkCount > 127) 
			parkCount = 127;
		
		set(PARK_COUNT, parkCount);
	}	

	public void setANI(String ani) {
		
		// A null number is replaced by a fixed string of ten zeros. An empty string is kept as is.
		if (ani == null)
			ani = "0000000000";
		set(ANI, ani);
	}
	
	/**
	 * Unlike setANI, this stores null unchanged.
	 */
	public void setDNIS(String dnis) {
		set(DNIS, dnis);
	}	
	
	public void setCarrierId(long carrierId) {
		set(CARRIER_GROUP_FK, carrierId);
	}
	
	public void setLocation(short location) {
		set(LOCATION_FK, location);
	}
	
	/**
	 * Keeps only the low 32 bits, as setTalkDuration does.
	 */
	public void setConsultDuration(long duration) {
		set(CONSULT_DURATION, (int)duration);
	}
	
	public void setConferenceDuration(long duration) {
		set(CONFERENCE_DURATION, (int)duration);
	}	
	
	/**
	 * Same 127 cap as the hold and park counts.
	 */
	public void setConsultCount(int count) {
		if (count > 127) 
			count = 127;
		
		set(CONSULT_COUNT, count);
	}
	
	/**
	 * Same cap as setConsultCount.
	 */
	public void setConferenceCount(int count) {
		if (count > 127) 
			count = 127;
		
		set(CONFERENCE_COUNT, count);
	}

	/**
	 * Same int cast as the other duration setters.
	 */
	public void setACWDuration(long duration) {
		set(ACW_DURATION, (int)duration);
	}
	
	public void setThirdPartyTalkDuration(long duration) {
		set(THIRD_PARTY_TALK_DURATION, (int)duration);
	}

	@Override
	public ValueKind getKind() {
		return kind;
	}

}
