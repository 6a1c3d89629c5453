/*
 * Holds one disposition value for a session at a given group index, with getKind supplying the
 * kind that DBWritingManager.post routes on.
 */
package com.syratec.inf.cdr.db;

public class DispositionInfoDBValue extends DBValue {
	public static final Field SESSION_FK = new Field(FieldType.LONG_NOTNULL); 
	public static final Field GROUP_INDEX = new Field(FieldType.BYTE_NOTNULL);
	public static final Field GROUP_VALUE = new Field(FieldType.STRING_DEFEMPTY);

	/**
	 * Passes "PRIMARY" rather than null as the second argument, covering session and group index
	 * together.
	 */
	public static final IndexDef[] indexDefs = new IndexDef[]{	
			new IndexDef("", "PRIMARY", SESSION_FK, GROUP_INDEX)			
	};
	public static final ValueKind kind = new ValueKind("_cdr_disposition_info", false);	
	
	public DispositionInfoDBValue(long sessionId, int groupIndex, String groupValue) {
		set(SESSION_FK, sessionId);
		set(GROUP_INDEX, groupIndex);
		set(GROUP_VALUE, groupValue);
	}
	
	@Override
	public ValueKind getKind() {
		return kind;
	}
	@Override
	public Object get(Field field) {
		return super.get(field);
	}	
}
