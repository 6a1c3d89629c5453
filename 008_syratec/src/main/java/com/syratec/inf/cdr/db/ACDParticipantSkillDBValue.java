/*
 * Row value linking one participant to one skill, with the skill id stored in the user-group
 * field; both ids are set at construction and there are no setters.
 */
package com.syratec.inf.cdr.db;

public class ACDParticipantSkillDBValue extends DBValue {
    public ACDParticipantSkillDBValue(long participantId, long skillId) {
        set(PARTICIPANT_FK, participantId);
        set(USER_GROUP_FK, skillId);
    }

    public static final Field PARTICIPANT_FK = new Field(FieldType.LONG_NOTNULL);
    public static final Field USER_GROUP_FK = new Field(FieldType.LONG_NOTNULL);

    /**
     * The index named PRIMARY spans both columns, participant first.
     */
    public static final IndexDef[] indexDefs = new IndexDef[] {
        new IndexDef("", "PRIMARY", PARTICIPANT_FK, USER_GROUP_FK)
    };

    public static final ValueKind kind = new ValueKind("_cdr_acd_skills", false);
    public ValueKind getKind() {
        return kind;
    }

}
