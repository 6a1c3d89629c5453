/*
 * Holds per-participant call quality figures, a local and a remote average MOS, all set at
 * construction. Its kind routes it to its queue in DBWritingManager.
 */
package com.syratec.inf.cdr.db;

public class ParticipantQosDBValue extends DBValue {
	public static final Field PARTICIPANT_FK = new Field(FieldType.LONG_PK);
	public static final Field LOCAL_AVG_MOS = new Field(FieldType.DOUBLE_DEF0);
	public static final Field REMOTE_AVG_MOS = new Field(FieldType.DOUBLE_DEF0);
	public static final ValueKind kind = new ValueKind("_cdr_participant_qos", false);
	/**
	 * Empty, so no indexes are declared for this kind.
	 */
	public static final IndexDef[] indexDefs = new IndexDef[]{};

	public ParticipantQosDBValue(long participantId, double localAvgMos, double remoteAvgMos) {
		set(PARTICIPANT_FK, participantId);
		set(LOCAL_AVG_MOS, localAvgMos);
		set(REMOTE_AVG_MOS, remoteAvgMos);			
	}	
	@Override
	public ValueKind getKind() {
		return kind;
	}
	
	
}
