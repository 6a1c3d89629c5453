/*
 * Holds one call segment that joins two participants between a start and an end time, with every
 * column set in the constructor. Its Field constants become the columns of tables ending in
 * _cdr_segment, and indexDefs adds indexes on the participant pair, on the second participant and
 * on start time.
 */
package com.syratec.inf.cdr.db;

public class SegmentDBValue extends DBValue {
    public static final Field ID = new Field(FieldType.LONG_PK);
    public static final Field PARTICIPANT1_FK = new Field(FieldType.LONG_NOTNULL);
    public static final Field PARTICIPANT2_FK = new Field(FieldType.LONG_NOTNULL);
    public static final Field START_TIME = new Field(FieldType.LONG_NOTNULL);
    public static final Field END_TIME = new Field(FieldType.LONG_NOTNULL);
    

    public static final IndexDef[] indexDefs = new IndexDef[]{
        new IndexDef("participant1_participant2_index", null, PARTICIPANT1_FK, PARTICIPANT2_FK),
        new IndexDef("participant2_index", null, PARTICIPANT2_FK),
        new IndexDef("start_time_index", null, START_TIME),
    };

    /**
     * Declared after the Field constants because ValueKind's constructor reads them by reflection;
     * Java runs static initializers in order, so a kind declared earlier would see them still
     * null.
     */
    public static final ValueKind kind = new ValueKind("_cdr_segment", false);

    public SegmentDBValue(long id, long participant1Id, long participant2Id, long startTime, long endTime) {        
        set(ID, id);
        set(PARTICIPANT1_FK, participant1Id);
        set(PARTICIPANT2_FK, participant2Id);
        set(START_TIME, startTime);
        set(END_TIME, endTime);        
    }

    @Override
    public ValueKind getKind() {
        return kind;
    }
}
