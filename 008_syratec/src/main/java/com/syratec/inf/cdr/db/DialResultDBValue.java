/*
 * Holds one dial-result record keyed by participant, storing a SIP code and a dial-result
 * reference. It reports the fixed ValueKind that DBWritingManager.post uses to pick its queue.
 */
package com.syratec.inf.cdr.db;

public class DialResultDBValue extends DBValue {
	public static final Field PARTICIPANT_FK = new Field(FieldType.LONG_PK);
	public static final Field SIP_CODE = new Field(FieldType.INT_0NULL);
	public static final Field DIAL_RESULT_FK = new Field(FieldType.LONG_0NULL);
	public static final ValueKind kind = new ValueKind("_cdr_dial_result", false);
	public static final IndexDef[] indexDefs = new IndexDef[]{	
			new IndexDef("participant_index", null, PARTICIPANT_FK)
		};

	public DialResultDBValue(long participantFK, int sipCode, long dialResultFK) {
		set(PARTICIPANT_FK, participantFK);
		set(SIP_CODE, sipCode);
		set(DIAL_RESULT_FK, dialResultFK);
	}
	@Override
	public ValueKind getKind() {
		return kind;
	}
	/**
	 * Only forwards to DBValue.get.
	 */
	@Override
	public Object get(Field field) {
		return super.get(field);
	}	
}
