/*
 * Holds one module step inside an IVR branch. The constructor records id, owning branch, module
 * name, start time and module type. Setters add user input, duration, flags, attempt count and
 * error code once they are known, and the getters read back from the same field storage.
 */
package com.syratec.inf.cdr.db;

public class IVRModuleDBValue extends DBValue {
	public static final Field ID = new Field(FieldType.LONG_PK);
	public static final Field CDR_IVR_BRANCH_FK = new Field(FieldType.LONG_NOTNULL); 
	public static final Field START_TIME = new Field(FieldType.LONG_NOTNULL);
	public static final Field NAME = new Field(FieldType.STRING_NOTNULL);
	public static final Field USER_INPUT = new Field(FieldType.STRING);
	public static final Field DURATION = new Field(FieldType.INT_DEF0);
	public static final Field FLAGS = new Field(FieldType.SHORT_DEF0);
	public static final Field MODULE_TYPE_FK = new Field(FieldType.BYTE);
	public static final Field NUMBER_OF_ATTEMPTS = new Field(FieldType.BYTE);
	public static final Field ERROR_CODE_FK = new Field(FieldType.BYTE);
	public static final IndexDef[] indexDefs = new IndexDef[]{	
			new IndexDef("ivr_branch_start_time_index", null, CDR_IVR_BRANCH_FK, START_TIME)
	};
	public static final ValueKind kind = new ValueKind("_cdr_ivr_module", false);

	
	public IVRModuleDBValue(long id, long cdrIvrBranchId, String moduleName, long startTime, byte moduleTypeFK) {
		set(ID, id);
		set(CDR_IVR_BRANCH_FK, cdrIvrBranchId);
		set(NAME, moduleName);
		set(START_TIME, startTime);
		set(MODULE_TYPE_FK, moduleTypeFK);
	}

	public void setUserInput(String userInput) {
		set(USER_INPUT, userInput);
	}
	
	/**
	 * Returns "" rather than null when no input was set, so callers can use the result without a
	 * null check.
	 */
	public String getUserInput() {
		String result = (String) get(USER_INPUT);
		if ( result == null ) result = "";
		return result;
	}
	
	public void setDuration(long duration) {
		set(DURATION, duration);
	}
	
	public void setFlags(short flags) {
		set(FLAGS, flags);
	}
	
	public void setNumberOfAttempts(byte numberOfAttempts) {
		set(NUMBER_OF_ATTEMPTS, numberOfAttempts);
	}
	
	public void setErrorCode(byte errorCodeFK) {
		set(ERROR_CODE_FK, errorCodeFK);
	}
	
	/**
	 * Like getModuleType, this relies on the constructor having set the field.
	 */
	public long getStartTime() {
		return (Long)get(START_TIME);
	}
	
	/**
	 * The constructor always stores a byte here, so the cast unboxes without hitting null.
	 */
	public byte getModuleType() {
		return (byte)get(MODULE_TYPE_FK);
	}
	
	@Override
	public ValueKind getKind() {
		return kind;
	}	
}
