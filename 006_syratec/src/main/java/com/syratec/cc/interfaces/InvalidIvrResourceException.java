/*
 * IVR resource validation failure that always passes Reason.INVALID_VALUE to its parent. It adds
 * which check failed and, optionally, the text of the rejected entry.
 */
package com.syratec.cc.interfaces;

public class InvalidIvrResourceException extends IvrResourceException {
	
    /**
     * Public limits for descriptions, names and content size; this class publishes them but checks
     * none of them itself.
     */
    public static final int DESC_MAX_LENGTH = 250;
    public static final int NAME_MAX_LENGTH = 200;
    /**
     * 1048576 is 1024 * 1024 bytes.
     */
    public static final int CONTENT_MAX_SIZE_BYTES = 1048576; //1MB
    
	        
	public enum ValidationCause {
		NULL_VALUE,
		NAME_ALREADY_EXIST, 
		INVALID_NAME_FORMAT, 
		MAX_NAME_LENGTH,
		MAX_DESC_LENGTH,
		INVALID_ALPHANUM_CONTENT_FORMAT,
		INVALID_GRAMMAR_CONTENT_FORMAT, 
		MAX_CONTENT_SIZE_BYTES
	}
	
	private final ValidationCause validationCause;	
	private final String invalidEntry;
	
	/**
	 * Use this form when there is no entry to report; getInvalidEntry then returns null.
	 */
	public InvalidIvrResourceException(String message, ValidationCause cause) {
		super(message, Reason.INVALID_VALUE);
		this.validationCause = cause;
		this.invalidEntry = null;
	}
	
	public InvalidIvrResourceException(String message, ValidationCause cause, String invalidEntry) {
		super(message, Reason.INVALID_VALUE);
		this.validationCause = cause;
		this.invalidEntry = invalidEntry;
	}

	public ValidationCause getValidationCause() {
		return validationCause;
	}
	
	public String getInvalidEntry() {
		return invalidEntry;
	}
	
}
