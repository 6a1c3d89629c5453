/*
 * Represents one participant row in tables ending in _cdr_text, keyed by participant id and
 * holding the session, start time, end time and address. The three-argument constructor sets the
 * keys and start time, setEndTime and setAddress add the rest, and the empty constructor lets
 * kind.createValue build an instance reflectively. Its high-priority kind flushes every 5000 ms.
 */
package com.syratec.inf.cdr.db;

public class TextParticipantDBValue extends DBValue {
    public static final Field PARTICIPANT_FK = new Field(FieldType.LONG_PK);
    public static final Field SESSION_FK = new Field(FieldType.LONG_NOTNULL);
    public static final Field START_TIME = new Field(FieldType.LONG_NOTNULL);
    public static final Field END_TIME = new Field(FieldType.LONG_DEF0);
    public static final Field ADDRESS = new Field(FieldType.STRING);
    

    public static final IndexDef[] indexDefs = new IndexDef[]{
        new IndexDef("session_index", null, SESSION_FK),        
        new IndexDef("start_time_index", null, START_TIME),        
        new IndexDef("end_time_index", null, END_TIME),        
    };

    public static final ValueKind kind = new ValueKind("_cdr_text", true);

    public TextParticipantDBValue() {        
    }

    public TextParticipantDBValue(long id, long sessionId, long startTime) {
        set(PARTICIPANT_FK, id);
        set(SESSION_FK, sessionId);
        set(START_TIME, startTime);
    }

    @Override
    public ValueKind getKind() {
        return kind;
    }
    
    public void setEndTime(long ms) {
        set(END_TIME, ms);
    }
    
    public void setAddress(String address) {
        set(ADDRESS, address);
    }
    
}
