/*
 * Models one call session row: its id, GUID, call type and creation time, plus links to a user
 * group, CRM record, disposition, list and parent session. A session is built either empty or with
 * its core fields, and setters fill the remaining links. Getters read back through DBValue.get;
 * the private helpers get_long and getLong run the numeric check and then cast to Long. Its kind
 * is high priority, so it flushes every 5000 ms rather than 15000 ms.
 */
package com.syratec.inf.cdr.db;

public class SessionDBValue extends DBValue {        
    public static final Field ID = new Field(FieldType.LONG_PK);
    public static final Field SESSION_GUID = new Field(FieldType.GUID_NOTNULL);// UUID
    public static final Field CDR_CALL_TYPE_FK = new Field(FieldType.BYTE_NOTNULL);
    public static final Field CREATE_TIME = new Field(FieldType.LONG_NOTNULL);
    public static final Field USER_GROUP_FK = new Field(FieldType.LONG);
    public static final Field CRM_FK = new Field(FieldType.LONG_0NULL);
    public static final Field DISPOSITION_FK = new Field(FieldType.LONG_DEF0);
    public static final Field DISPOSITION_USER_FK = new Field(FieldType.LONG_DEF0);
    public static final Field LIST_FK = new Field(FieldType.LONG_0NULL);
    public static final Field PARENT_SESSION_FK = new Field(FieldType.LONG_0NULL);
    public static final Field PARENT_SESSION_RELATION = new Field(FieldType.BYTE_DEF0);



    public static final IndexDef[] indexDefs = new IndexDef[]{
        new IndexDef("disposition_create_time_index", null, DISPOSITION_FK, CREATE_TIME),
        new IndexDef("crm_index", null, CRM_FK, CREATE_TIME),
        new IndexDef("list_idx", null, LIST_FK),
        new IndexDef("create_time_index", null, new Field[]{CREATE_TIME }),
        new IndexDef("disposition_user_index", null, DISPOSITION_USER_FK),
        new IndexDef("parent_fk_relation_index", null, PARENT_SESSION_FK, PARENT_SESSION_RELATION)
    };

    public static final ValueKind kind = new ValueKind("_cdr_session", true);

    @Override
    public ValueKind getKind() {
        return kind;
    }

    
    /**
     * ValueKind.createValue calls this no-argument constructor through reflection; without it,
     * createValue would throw DBValueException.
     */
    public SessionDBValue() {
    }

    public SessionDBValue(long id, long createTime, String sessionGUID, int callType, long listId) {
        set(ID, id);
        set(CREATE_TIME, createTime);
        set(SESSION_GUID, sessionGUID);
        set(CDR_CALL_TYPE_FK, callType);
        set(LIST_FK, listId);
    }

    public void setDispositionId(long id) {
        set(DISPOSITION_FK, id);
    }

    public void setDispositionUserId(long userId) {
        set(DISPOSITION_USER_FK, userId);
    }

    public void setListId(long listId) {
        set(LIST_FK, listId);
    }

    public void setCrmId(long crmId) {
        set(CRM_FK, crmId);
    }

    /**
     * The skill id is kept in the nullable USER_GROUP_FK column, and a null Long is handed
     * straight to set.
     */
    public void setSkillId(Long skillId) {
        set(USER_GROUP_FK, skillId);
    }
    
    public void setParentSessionId(long id) {
        set(PARENT_SESSION_FK, id);
    }

    /**
     * The int is narrowed to a byte before boxing, so 5 is stored as 5 but 200 wraps to -56.
     */
    public void setParentSessionRelation(int relation) {
        set(PARENT_SESSION_RELATION, Byte.valueOf((byte) relation));
    }
    
    

    /**
     * Unboxes to a primitive, so a null stored value throws NullPointerException here, whereas
     * getLong returns that null to its caller.
     */
    private long get_long(Field field){
        ensureIsNumber(field);
        return (Long) get(field);
    }
    private Long getLong(Field field){
        ensureIsNumber(field);
        return (Long) get(field);
    }

    public Long getId(){
        return getLong(ID);
    }

    public long getDispositionId() {
        return get_long(DISPOSITION_FK);
    }

    public Long getDispositionUserId() {
        return getLong(DISPOSITION_USER_FK);
    }

    public Long getListId() {
        return getLong(LIST_FK);
    }

    public Long getCrmId() {
        return getLong(CRM_FK);        
    }

    public Long getSkillId() {
        return getLong(USER_GROUP_FK);
    }

    public String getGUID() {
        return (String) get(SESSION_GUID);
    }

    /**
     * Parses the value's text instead of casting it, so any numeric wrapper holding the call type
     * yields a byte when its text lies in -128..127; a stored 3 gives 3.
     */
    public byte getCallType() {
        ensureIsNumber(CDR_CALL_TYPE_FK);
        return Byte.valueOf(get(CDR_CALL_TYPE_FK).toString());             
    }

    public long getCreate() {
        return get_long(CREATE_TIME);
    }

}
