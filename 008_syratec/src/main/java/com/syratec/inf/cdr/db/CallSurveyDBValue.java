/*
 * Row value holding one survey result per session: the session id is set at construction and
 * setResult stores the chosen disposition id.
 */
package com.syratec.inf.cdr.db;

public class CallSurveyDBValue extends DBValue {
    public CallSurveyDBValue(long sessionId) {
        set(SESSION_FK, sessionId);
    }

    public void setResult(long dispositionId) {
        set(DISPOSITION_FK, dispositionId);
    }

    public static final Field SESSION_FK = new Field(FieldType.LONG_PK);
    public static final Field DISPOSITION_FK = new Field(FieldType.LONG_NOTNULL);
    
    /**
     * Left empty, so this kind declares no extra indexes.
     */
    public static final IndexDef[] indexDefs = new IndexDef[] {
    };
    
    public static final ValueKind kind = new ValueKind("_cdr_call_survey", false);
    public ValueKind getKind() { return kind; }
}
