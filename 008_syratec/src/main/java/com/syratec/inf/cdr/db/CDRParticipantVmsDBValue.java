/*
 * Row value linking a participant to a voicemail, with both ids set at construction. It is indexed
 * on the pair, participant first, and on the voicemail id alone.
 */
package com.syratec.inf.cdr.db;

public class CDRParticipantVmsDBValue extends DBValue {
    public CDRParticipantVmsDBValue(long participantFK, long voicemailFK) {
        set(PARTICIPANT_FK, participantFK);
        set(VOICEMAIL_FK, voicemailFK);
    }

    

    public static final Field PARTICIPANT_FK = new Field(FieldType.LONG_NOTNULL);
    public static final Field VOICEMAIL_FK = new Field(FieldType.LONG_NOTNULL);


    public static final IndexDef[] indexDefs = new IndexDef[] {
        new IndexDef("", "PRIMARY", PARTICIPANT_FK, VOICEMAIL_FK),
        new IndexDef("voicemail_index",null, VOICEMAIL_FK),
    };

    public static final ValueKind kind = new ValueKind("_cdr_participant_vms", false);
    public ValueKind getKind() { return kind; }
}
