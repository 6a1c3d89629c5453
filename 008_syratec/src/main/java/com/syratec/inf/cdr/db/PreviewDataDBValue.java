/*
 * Holds one row of per-participant preview statistics for a session: preview length, plus how many
 * times and for how long the preview was interrupted by calls and by voicemail. The static Field
 * constants become table columns, indexDefs adds the indexes, and kind ties both to tables ending
 * in _cdr_preview. The constructor sets the two keys and the setters fill the rest.
 */
package com.syratec.inf.cdr.db;

public class PreviewDataDBValue extends DBValue {
    public static final Field SESSION_FK = new Field(FieldType.LONG_NOTNULL);
    public static final Field PARTICIPANT_FK = new Field(FieldType.LONG_PK);
    public static final Field PREVIEW_DURATION = new Field(FieldType.INT_DEF0);
    public static final Field CALL_INTERRUPT_COUNT = new Field(FieldType.BYTE_DEF0);
    public static final Field CALL_INTERRUPT_DURATION = new Field(FieldType.INT_DEF0);
    public static final Field VM_INTERRUPT_COUNT = new Field(FieldType.BYTE_DEF0);
    public static final Field VM_INTERRUPT_DURATION = new Field(FieldType.INT_DEF0);


    /**
     * ValueKind.getCreateTableSQL reads this array reflectively by the exact name indexDefs, so it
     * must stay static and keep that name.
     */
    public static final IndexDef[] indexDefs = new IndexDef[]{
        new IndexDef("session_index", null, SESSION_FK),
        new IndexDef("participant_index", null, PARTICIPANT_FK)
    };

    public static final ValueKind kind = new ValueKind("_cdr_preview", false);

    public PreviewDataDBValue(long id, long sessionId) {
        set(PARTICIPANT_FK, id);
        set(SESSION_FK, sessionId);
    }

    @Override
    public ValueKind getKind() {
        return kind;
    }

    /**
     * The millisecond value is narrowed with an int cast, which keeps only the low 32 bits, to
     * match the INT_DEF0 field type.
     */
    public void setPreviewDuration(long ms){
        set(PREVIEW_DURATION, (int) ms);
    }

    public void setVMInterruptDuration(long ms){
        set(VM_INTERRUPT_DURATION, (int)ms);
    }

    /**
     * Counts above 127 are capped at 127 for the byte-sized column, so 300 is stored as 127;
     * negative counts pass through unchanged.
     */
    public void setVMInterruptCount(int count) {
        set(VM_INTERRUPT_COUNT, count > 127 ? 127 : count) ;
    }

    public void setCallInterruptDuration(long ms){
        set(CALL_INTERRUPT_DURATION, (int)ms);
    }

    public void setCallInterruptCount(int count){
        set(CALL_INTERRUPT_COUNT, count > 127 ? 127 : count);
    }

    @Override
    public Object get(Field field){
        return super.get(field);
    }
}
