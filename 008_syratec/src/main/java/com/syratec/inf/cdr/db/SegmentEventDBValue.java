/*
 * Records one event within a segment: its event type, start time, optional end time, text data,
 * origin and flags. The constructor fills everything but the end time, which is written only
 * through setEndTime, and rows go to tables ending in _cdr_segment_event.
 */
package com.syratec.inf.cdr.db;

public class SegmentEventDBValue extends DBValue {    
    public static final Field SEGMENT_FK = new Field(FieldType.LONG_NOTNULL);
    public static final Field CDR_EVENT_TYPE_FK = new Field(FieldType.BYTE_NOTNULL);
    public static final Field START_TIME = new Field(FieldType.LONG_NOTNULL);
    public static final Field END_TIME = new Field(FieldType.LONG_0NULL);
    public static final Field EVENT_DATA = new Field(FieldType.STRING);
    public static final Field ORIGIN = new Field(FieldType.BYTE_DEF0);
    public static final Field FLAGS = new Field(FieldType.SHORT_DEF0);
    

    /**
     * The single composite index lists SEGMENT_FK before START_TIME, so its entries are grouped by
     * segment and then ordered by start time.
     */
    public static final IndexDef[] indexDefs = new IndexDef[]{  
        new IndexDef("segment_start_time_index", null, SEGMENT_FK, START_TIME),
    };

    public static final ValueKind kind = new ValueKind("_cdr_segment_event", false);

    public SegmentEventDBValue(long segmentId, int eventId, long startTime, String eventData, int origin, int flags) {
        set(SEGMENT_FK, segmentId);
        set(CDR_EVENT_TYPE_FK, eventId);
        set(START_TIME, startTime);        
        set(EVENT_DATA, eventData);
        set(ORIGIN, origin);
        set(FLAGS,  flags);
    }        

    @Override
    public ValueKind getKind() {
        return kind;
    }

    public void setEndTime(long endTime) {
        set(END_TIME, endTime);
    }

    
}
