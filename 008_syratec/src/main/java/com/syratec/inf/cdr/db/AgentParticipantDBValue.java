/*
 * Row value for an agent's part in a call: the constructor records who, when, which session and
 * which call type, and the setters fill in durations and counts as the call goes on. Each setter
 * writes one field through set, so a row can be filled in any order before it is saved. The static
 * fields, index list and kind tell DBValue how the table looks.
 */
package com.syratec.inf.cdr.db;

public class AgentParticipantDBValue extends DBValue {
    public AgentParticipantDBValue() {

    }

    /**
     * userGroupFK is a boxed Long, so a caller may pass null for it, unlike the other ids.
     */
    public AgentParticipantDBValue(long partFK, long sessionFK, long startTime, int callType, long userId,
            Long userGroupFK) {
        set(PARTICIPANT_FK, partFK);
        set(SESSION_FK, sessionFK);
        set(CDR_CALL_TYPE_FK, callType);
        set(START_TIME, startTime);
        set(USER_FK, userId);
        set(USER_GROUP_FK, userGroupFK);
    }

    public void setCallType(int callType) {
        set(CDR_CALL_TYPE_FK, callType);
    }

    /**
     * Skill ids go into the same USER_GROUP_FK field as the constructor's userGroupFK, so calling
     * this replaces that value.
     */
    public void setSkillId(Long skillId) {
        set(USER_GROUP_FK, skillId);
    }

    public void setEndTime(long endTime) {
        set(END_TIME, endTime);
    }
    
    /**
     * Each duration setter narrows its long to int, so values above Integer.MAX_VALUE wrap.
     */
    public void setRingDuration(long ringDuration) {
        set(RING_DURATION, (int)ringDuration);
    }

    public void setHoldDuration(long holdDuration) {
        set(HOLD_DURATION, (int)holdDuration);
    }

    public void setParkDuration(long parkDuration) {
        set(PARK_DURATION, (int) parkDuration);
    }

    public void setAcwDuration(long acwDuration) {
        set(ACW_DURATION, (int)acwDuration);
    }

    public void setTalkDuration(long talkDuration) {
        set(TALK_DURATION, (int)talkDuration);
    }

    /**
     * Counts are capped at 127, the largest Java byte value: 200 is stored as 127, while negative
     * counts pass through unchanged. The park, consult and conference counts use the same cap.
     */
    public void setHoldCount(int holdCount) {
        set(HOLD_COUNT, (holdCount > 127) ? 127 : holdCount); 
    }

    public void setParkCount(int parkCount) {
        set(PARK_COUNT, (parkCount > 127) ? 127 : parkCount); 
    }

    public void setConsultDuration(long conDuration) {
        set(CONSULT_DURATION, (int)conDuration);
    }

    public void setConferenceDuration(long cfDuration) {
        set(CONFERENCE_DURATION, (int)cfDuration);
    }

    public void setConsultCount(int count) {
        set(CONSULT_COUNT, (count > 127) ? 127 : count); 
    }

    public void setConferenceCount(int count) {
        set(CONFERENCE_COUNT, (count > 127) ? 127 : count); 
    }

    public static final Field PARTICIPANT_FK = new Field(FieldType.LONG_PK);
    public static final Field USER_FK = new Field(FieldType.LONG_NOTNULL);
    public static final Field START_TIME = new Field(FieldType.LONG_NOTNULL);
    public static final Field END_TIME = new Field(FieldType.LONG_NOTNULL);
    public static final Field RING_DURATION = new Field(FieldType.INT_DEF0);
    public static final Field TALK_DURATION = new Field(FieldType.INT_DEF0);
    public static final Field HOLD_DURATION = new Field(FieldType.INT_DEF0);
    public static final Field ACW_DURATION = new Field(FieldType.INT_DEF0);
    public static final Field CDR_CALL_TYPE_FK = new Field(FieldType.BYTE_NOTNULL);
    public static final Field USER_GROUP_FK = new Field(FieldType.LONG);
    public static final Field SESSION_FK = new Field(FieldType.LONG_NOTNULL);
    public static final Field PARK_DURATION = new Field(FieldType.INT_DEF0);
    public static final Field HOLD_COUNT = new Field(FieldType.BYTE_DEF0);
    public static final Field PARK_COUNT = new Field(FieldType.BYTE_DEF0);
    public static final Field CONSULT_COUNT = new Field(FieldType.BYTE_DEF0);
    public static final Field CONFERENCE_COUNT = new Field(FieldType.BYTE_DEF0);
    public static final Field CONFERENCE_DURATION = new Field(FieldType.INT_DEF0);
    public static final Field CONSULT_DURATION = new Field(FieldType.INT_DEF0);
    
    
    /**
     * Three secondary indexes, by start time, session and user.
     */
    public static final IndexDef[] indexDefs = new IndexDef[] {
        new IndexDef("start_time_index", null, START_TIME),
        new IndexDef("session_index", null, SESSION_FK),
        new IndexDef("user_index", null, USER_FK),
    };

    /**
     * Delegates straight to DBValue.get and adds no behaviour of its own.
     */
    public Object get(Field field) {
        return super.get(field);
    }

    public static final ValueKind kind = new ValueKind("_cdr_agent", false);
    public ValueKind getKind() { return kind; }    
}
