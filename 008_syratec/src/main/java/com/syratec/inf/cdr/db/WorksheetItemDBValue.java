/*
 * Describes one answer row keyed by worksheet and question for the DBValue framework. indexDefs
 * declares a PRIMARY index over both fields, as WorksheetConvertor's table definition does.
 */
package com.syratec.inf.cdr.db;

public class WorksheetItemDBValue extends DBValue {
    public WorksheetItemDBValue() {
    }

    public WorksheetItemDBValue( long worksheetId, long questionId, String answer) {
        set(WORKSHEET_FK, worksheetId);
        set(PD_QUESTION_FK, questionId);
        set(ANSWER, answer);
    }

    public static final Field WORKSHEET_FK = new Field(FieldType.LONG_NOTNULL);
    public static final Field PD_QUESTION_FK = new Field(FieldType.LONG_NOTNULL);
    public static final Field ANSWER = new Field(FieldType.STRING2048_NOTNULL);

    public static final IndexDef[] indexDefs = {
            new IndexDef("", "PRIMARY", WORKSHEET_FK, PD_QUESTION_FK)
        };

    public static final ValueKind kind = new ValueKind("_session_worksheet_items", false);
    
    @Override
    public ValueKind getKind() {
        return kind;
    }
}
