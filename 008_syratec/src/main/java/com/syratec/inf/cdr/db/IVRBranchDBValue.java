/*
 * Holds one IVR branch record tied to a participant. Its id, name and start time are set at
 * construction, and a duration is added later through setDuration.
 */
package com.syratec.inf.cdr.db;

public class IVRBranchDBValue extends DBValue {
	public static final Field ID = new Field(FieldType.LONG_PK);
	public static final Field PARTICIPANT_FK = new Field(FieldType.LONG_NOTNULL);
	public static final Field NAME = new Field(FieldType.STRING_NOTNULL);
	public static final Field START_TIME = new Field(FieldType.LONG_NOTNULL);
	public static final Field DURATION = new Field(FieldType.INT_DEF0);
	public static final IndexDef[] indexDefs = new IndexDef[]{	
			new IndexDef("participant_index", null, PARTICIPANT_FK)
		};
	public static final ValueKind kind = new ValueKind("_cdr_ivr_branch", false);
	
	public void setDuration(long duration) {
		set(DURATION, duration);
	}	
	
	/**
	 * Unboxes the stored start time. The constructor always sets it, so this never sees null on a
	 * constructed branch.
	 */
	public long getStartTime() {
		return (Long)get(START_TIME);
	}
	
	/**
	 * The cast unboxes the stored ID, which the constructor always sets.
	 */
	public long getBranchId() {
		return (long)get(ID);
	}
	
	public IVRBranchDBValue(long id, long participantFK, String name, long startTime) {
		set(ID, id);
		set(PARTICIPANT_FK, participantFK);
		set(NAME, name);
		set(START_TIME, startTime);
	}

	@Override
	public ValueKind getKind() {
		return kind;
	}
	
	
}
