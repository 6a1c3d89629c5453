/*
 * Row value for an ACD participant: the constructor fills the participant key, session and start
 * time, and setters add the duration and user group later. The static fields, index list and kind
 * describe the table to DBValue.
 */
package com.syratec.inf.cdr.db;

public class ACDParticipantDBValue extends DBValue {
    public ACDParticipantDBValue() {

    }

    public ACDParticipantDBValue(long participantId, long sessionId, long startTime) {
        set(PARTICIPANT_FK, participantId);
        set(SESSION_FK, sessionId);
        set(START_TIME, startTime);
    }

    /**
     * Narrows to int, so durations above Integer.MAX_VALUE wrap instead of failing.
     */
    public void setDuration(long duration) {
        set(DURATION, (int)duration);
    }

    public void setUserGroup(long userGroupId) {
        set(USER_GROUP_FK, userGroupId);
    }

    public static final Field PARTICIPANT_FK = new Field(FieldType.LONG_PK);
    public static final Field SESSION_FK = new Field(FieldType.LONG_0NULL);
    public static final Field START_TIME = new Field(FieldType.LONG_NOTNULL);
    public static final Field DURATION = new Field(FieldType.INT_DEF0);
    public static final Field USER_GROUP_FK = new Field(FieldType.LONG_NOTNULL);
    
    public static final IndexDef[] indexDefs = new IndexDef[] {
        new IndexDef("session_index", null, SESSION_FK),
        new IndexDef("start_time_index", null, START_TIME)
    };

    /**
     * getKind returns this one shared instance, so every row of this class maps to the same kind.
     */
    public static final ValueKind kind = new ValueKind("_cdr_acd", false);
    public ValueKind getKind() {
        return kind;
    }
}
