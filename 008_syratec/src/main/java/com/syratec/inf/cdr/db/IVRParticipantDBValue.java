/*
 * Holds the IVR part of a call for one participant. Session, script and start time are set at
 * construction, and end time, duration, rate and amount are filled in later by setters. Its kind
 * is created with the flag true, unlike the branch and module records.
 */
package com.syratec.inf.cdr.db;

public class IVRParticipantDBValue extends DBValue {
	
	public static final Field PARTICIPANT_FK = new Field(FieldType.LONG_PK);
	public static final Field SESSION_FK = new Field(FieldType.LONG_NOTNULL);
	public static final Field IVR_SCRIPT_FK = new Field(FieldType.LONG_NOTNULL); 
	public static final Field START_TIME = new Field(FieldType.LONG_NOTNULL);
	public static final Field END_TIME = new Field(FieldType.LONG_DEF0);
	public static final Field DURATION = new Field(FieldType.INT_DEF0);
	public static final Field MINUTE_RATE = new Field(FieldType.DOUBLE_DEF0);
	public static final Field AMOUNT = new Field(FieldType.DOUBLE_DEF0);
	public static final IndexDef[] indexDefs = new IndexDef[]{	
		new IndexDef("session_index", null, SESSION_FK),
		new IndexDef("start_time_index", null, START_TIME),
		new IndexDef("end_time_index", null, END_TIME)
	};
	public static final ValueKind kind = new ValueKind("_cdr_ivr", true);

	/**
	 * Leaves every field unset.
	 */
	public IVRParticipantDBValue() {
	}

	public IVRParticipantDBValue(long participantId, long sessionId, long startTime, long ivrScriptId) {
		set(PARTICIPANT_FK, participantId);
		set(SESSION_FK, sessionId);
		set(START_TIME, startTime);
		set(IVR_SCRIPT_FK, ivrScriptId);
	}
	
	/**
	 * The cast keeps only the low 32 bits: 3_000_000_000 ms (about 34.7 days) becomes
	 * -1_294_967_296.
	 */
	public void setDuration(long durationMs) {
		set(DURATION, (int)durationMs);
	}
	
	public void setEndTime(long endTimeMs) {
		set(END_TIME, endTimeMs);
	}
	
	public void setMinuteRate(double minuteRate) {
		set(MINUTE_RATE, minuteRate);
	}
	
	public void setAmount(double amount) {
		set(AMOUNT, amount);
	}	
	@Override
	public ValueKind getKind() {
		return kind;
	}
}
