/*
 * Row value for one custom call field's text on one session, keyed by the session and field ids.
 */
package com.syratec.inf.cdr.db;

import java.util.ArrayList;

public class CustomCallFieldDBValue extends DBValue {
    public CustomCallFieldDBValue(long sessionId, long customCallFieldId, String value) {
        set(SESSION_FK, sessionId);
        set(CCF_FK, customCallFieldId);
        set(VALUE, value);
        // Names VALUE as the only entry of updateFieldList, while the two ids, which make up the
        // index, are left out of it.
        updateFieldList = new ArrayList<Field>();
        updateFieldList.add(VALUE);
    }

    public static final Field SESSION_FK = new Field(FieldType.LONG_NOTNULL);
    public static final Field CCF_FK = new Field(FieldType.LONG_NOTNULL);
    public static final Field VALUE = new Field(FieldType.STRING);

    public static final IndexDef[] indexDefs = new IndexDef[] {
        new IndexDef("ccf_start_time_index", "PRIMARY ", SESSION_FK, CCF_FK),
    };

    public static final ValueKind kind = new ValueKind("_cdr_ccf", false);
    public ValueKind getKind() {
        return kind;
    }

}
