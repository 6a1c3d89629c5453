/*
 * Describes one row of the per-account session worksheet table for the DBValue framework. Static
 * Field constants give each column and its type, indexDefs adds indexes on session and start time,
 * and kind supplies the table-name suffix. The constructors and setters store values through
 * set(), keyed by these fields.
 */
package com.syratec.inf.cdr.db;

public class WorksheetDBValue extends DBValue {
    public WorksheetDBValue() {
    }

    public WorksheetDBValue( long id, long sessionId, long campaignId) {
        set(ID, id);
        set(SESSION_FK, sessionId);
        set(CAMPAIGN_FK, campaignId);
    }

    public void setCampaignId( long campaignId) {
        set(CAMPAIGN_FK, campaignId);
    }

    public void setUserId( long agentId) {
        set(USER_FK, agentId);
    }

    public void setStartTime( long startTime) {
        set(START_TIME, startTime);
    }

    public void setDuration( int duration) {
        set(DURATION, duration);
    }

    public void setFlags( short flags) {
        set(FLAGS, flags);
    }

    public static final Field ID = new Field(FieldType.LONG_PK);
    public static final Field SESSION_FK = new Field(FieldType.LONG_NOTNULL);
    public static final Field CAMPAIGN_FK = new Field(FieldType.LONG_NOTNULL);
    public static final Field USER_FK = new Field(FieldType.LONG_0NULL);
    public static final Field START_TIME = new Field(FieldType.LONG_NOTNULL);
    public static final Field DURATION = new Field(FieldType.INT_DEF0);
    public static final Field FLAGS = new Field(FieldType.BYTE_DEF0);


    public static final IndexDef[] indexDefs = {
            new IndexDef("session_index", null, SESSION_FK),
            new IndexDef("start_time_index", null, START_TIME)
        };

    /**
     * The suffix matches the table name WorksheetConvertor builds after the account prefix.
     */
    public static final ValueKind kind = new ValueKind("_session_worksheet", false);

    @Override
    public ValueKind getKind() {
        return kind;
    }
}
