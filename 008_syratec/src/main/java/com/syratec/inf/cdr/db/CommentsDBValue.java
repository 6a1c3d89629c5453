/*
 * Row value for comment text attached to a session, carrying its own id, author, CRM reference,
 * update time and flag bits. Setters let the text, author, CRM id, time and flags change after
 * construction.
 */
package com.syratec.inf.cdr.db;

public class CommentsDBValue extends DBValue {
    public CommentsDBValue(long id, long sessionId, long lastUpdateTime, String comments, long userId, long crmId) {
        set(ID, id);
        set(SESSION_FK, sessionId);
        set(COMMENTS_TEXT, comments);
        set(LAST_UPDATE_TIME, lastUpdateTime);
        set(USER_FK, userId);
        set(CRM_FK, crmId);
    }

    /**
     * Nothing here updates the time when the text changes, so callers set it themselves.
     */
    public void setUpdateTime(long updateTime) {
        set(LAST_UPDATE_TIME, updateTime);
    }
    
    public void setComments(String comments) {
        set(COMMENTS_TEXT, comments);
    }

    public void setUserId(long userId) {
        set(USER_FK, userId);
    }

    public void setCrmId(long crmId) {
        set(CRM_FK, crmId);
    }

    /**
     * Narrows to short, so only the low 16 bits of flags survive; 0x10001 would be stored as 1.
     */
    public void setFlags(int flags) {
        set(FLAGS, (short)flags);
    }

    public static final Field ID = new Field(FieldType.LONG_PK);
    public static final Field COMMENTS_TEXT = new Field(FieldType.TEXT_DEFEMPTY);
    public static final Field SESSION_FK = new Field(FieldType.LONG);
    public static final Field LAST_UPDATE_TIME = new Field(FieldType.LONG_NOTNULL);
    public static final Field USER_FK = new Field(FieldType.LONG);
    public static final Field CRM_FK = new Field(FieldType.LONG_0NULL);
    public static final Field FLAGS = new Field(FieldType.BYTE_DEF0);

    public static final IndexDef[] indexDefs = new IndexDef[] {
        new IndexDef("session_index", null, SESSION_FK),
        new IndexDef("crm_index", null, CRM_FK),
    };

    public static final ValueKind kind = new ValueKind("_session_comments", false);
    public ValueKind getKind() {
        return kind;
    }

}
