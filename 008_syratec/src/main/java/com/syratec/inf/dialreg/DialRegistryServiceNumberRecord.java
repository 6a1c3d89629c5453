/*
 * Immutable pair of phone number and call ID stored in DialRegistryService's MultiIndexMap. The
 * nested NumberKey and CallIdKey classes tell the map which field to index each record by. The
 * service passes both classes to the map constructor and names one of them in each lookup,
 * conditional add or removal.
 */
package com.syratec.inf.dialreg;

/**
 * DESCRIPTION
 * Value stored in multi index map.
 * 
 */
class DialRegistryServiceNumberRecord {
    //---------- FIELDS //-----------------------------------------------------------------------------------//
    private static final String RCSID = "$Id$";
    /**
     * Both fields are set once in the constructor, so the values the key extractors read cannot
     * change after a record is inserted.
     */
    private final String number;
    private final String callId;
    //---------- METHODS //----------------------------------------------------------------------------------//
    //----------         Getters         //-----------------------------------------------------------------//

    public String getNumber() {
	return number;
    }

    public String getCallId() {
	return callId;
    }
    
    //----------         Constructors         //------------------------------------------------------------//
    
    /**
     * @param number Number
     * @param callId CallID
     */
    public DialRegistryServiceNumberRecord(String number, String callId) {
	// These asserts run only with assertions enabled; DialRegistryService checks both values for
	// null before constructing a record.
	assert (null != number) : "number cannot be null";
	this.number = number;
	assert (null != callId) : "callId cannot be null";
	this.callId = callId;
    }

    //----------         Classes         //---------------------------------------------------------------//

    // non-unique key: several records may share the same number
    public static class NumberKey 
	    implements 
	    com.syratec.util.KeyExtractor<DialRegistryServiceNumberRecord, String>,
	    com.syratec.util.NonUniqueKey
    {
		
	/**
	 * Uses the number as the index value, so checkNumber's lookup by a number string finds every
	 * record for that number.
	 */
	@Override
	public String getKey(DialRegistryServiceNumberRecord value) {
	    return value.getNumber();
	}
    }

    //----------         CallIdKey         //---------------------------------------------------------------//
    public static class CallIdKey 
	    implements
	    com.syratec.util.KeyExtractor<DialRegistryServiceNumberRecord, String>
    {

	/**
	 * Unlike NumberKey, this extractor does not implement NonUniqueKey; removeNumber deletes
	 * records through it.
	 */
	@Override
	public String getKey(DialRegistryServiceNumberRecord value) {
	    return value.getCallId();
	}
	
    }

    //---------- METHODS //----------------------------------------------------------------------------------//
	public boolean equals(DialRegistryServiceNumberRecord value) {
	    return getNumber().equals(value.getNumber()) && getCallId().equals(value.getCallId());
	}
    

}
