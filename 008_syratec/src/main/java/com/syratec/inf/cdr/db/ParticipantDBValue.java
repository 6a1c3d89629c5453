/*
 * Holds the core participant record: type, session, campaign, call flags and whether this is the
 * initial participant, plus a media type set separately. Flags can be replaced and read back, and
 * an unset value reads as 0.
 */
package com.syratec.inf.cdr.db;

public class ParticipantDBValue extends DBValue {
	public static final Field ID = new Field(FieldType.LONG_PK);
	public static final Field PARTICIPANT_TYPE_FK = new Field(FieldType.BYTE_NOTNULL);
	public static final Field SESSION_FK = new Field(FieldType.LONG_NOTNULL);
	public static final Field CAMPAIGN_FK = new Field(FieldType.LONG_DEF0);
	public static final Field FLAGS = new Field(FieldType.LONG_DEF0);

	public static final Field IS_INITIAL = new Field(FieldType.BYTE_DEF0);
	/**
	 * Media type (default 1)
	 */
	public static final Field MEDIA_TYPE = new Field(FieldType.BYTE_DEF1);

	public static final IndexDef[] indexDefs = new IndexDef[]{	
			new IndexDef("session_is_initial_index", null, SESSION_FK, IS_INITIAL),
			new IndexDef("session_participant_type_index", null, SESSION_FK, PARTICIPANT_TYPE_FK),
			new IndexDef("campaign_index", null, CAMPAIGN_FK)
	};
	public static final ValueKind kind = new ValueKind("_cdr_participant", true);

	/**
	 * participantType is cast to byte first, so values above 127 wrap: 200 is stored as -56.
	 */
	public ParticipantDBValue(long id, int participantType, long sessionId, long campaignId, long callFlags, boolean isInitial) {
		set(ID, id);
		set(PARTICIPANT_TYPE_FK, (byte)participantType);
		set(CAMPAIGN_FK, campaignId);
		set(SESSION_FK, sessionId);
		set(FLAGS, callFlags);
		set(IS_INITIAL, isInitial);
	}
	
	/**
	 * Leaves every field unset, so getFlags then returns 0.
	 */
	public ParticipantDBValue() {
	}	
	
	public void setCampaignId(long campaignId) {
		set(CAMPAIGN_FK, campaignId);
	}
	public void setFlags(long flags) {
		set(FLAGS, flags);
	}
	
	public long getFlags() {
		Object v = get(FLAGS); 
		// Going through Number lets any stored numeric type be read as a long.
		if ( v == null ) return 0; else return ((Number)v).longValue(); 
	}
	
	public void setMediaType(byte mediaType) {
		set(MEDIA_TYPE, mediaType);
	}
	
	@Override
	public ValueKind getKind() {
		return kind;
	}

}
