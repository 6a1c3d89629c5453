/*
 * Checked exception for a rejected connector configuration, tagged with a Type code, an optional
 * offending attribute and a warning flag. Each shorter constructor delegates to the five-argument
 * one. It passes null for any cause or attribute it lacks, and false for warning unless one is
 * given.
 */
package com.syratec.cc.interfaces;

public class ConnectorConfigurationException extends Exception {  
	
	private final Type type;
	/**
	 * Only true when a constructor taking a warning argument was given true; otherwise false.
	 */
	private final boolean warning;
	/**
	 * Arbitrary object for whatever was rejected; it is null unless the four- or five-argument
	 * constructor supplied one.
	 */
	private final Object attribute;
	
	
	public enum Type {
		NAME_ALREADY_EXISTS,
		ILLEGAL_CONNECTOR_TYPE,
		CONVERTION_CANNOT_BE_MADE,
		FETCH_TO_IS_NOT_IN_RANGE,
		URL_IS_NOT_SPECIFIED,
		METHOD_IS_NOT_SPECIFIED,
		INVALID_PROTOCOL,
		INVALID_DESCRIPTION,
		INVALID_PARAM_NAME,
		INVALID_PARAM_VALUE,
		AMBIGUOUS_ENTITY,
		MIME_TYPE_IS_NOT_SPECIFIED,
		CONTENT_TYPE_IS_NOT_SPECIFIED,
		BAD_ENTITY_FORMAT,
		PROHIBITED_ENTITY_ITEMS,
		ADVANCED_CONNECTOR_CANNOT_BE_USED_BY_IVR,
		BAD_FORMATTED_CAV_PLACEHOLDERS,
		CAV_NOT_FOUND,
		SECURE_CAVS_IS_PROHIBITED_HERE,
		DISPOSITION_NOT_FOUND,
		AUTH_PROFILE_NOT_FOUND,
		MAX_REQUEST_SIZE_EXCEEDED,
		UNSUPPORTED_TRIGGER_EVENT, MULTI_TRIGGER_EVENTS, BODY_DOESNT_CORRESPOND_TO_METHOD, WORKSHEET_IS_NOT_ALLOWED_WITH_SUCH_EVENT
	}

    public ConnectorConfigurationException(Type type, String message) {
    	this(type, message, null, null, false);
    }
    
    public ConnectorConfigurationException(Type type, String message, boolean warning) {
    	this(type, message, null, null, warning);
	}

	public ConnectorConfigurationException(Type type, String message, Throwable e) {
		this(type, message, e, null, false);
	}
    
    public ConnectorConfigurationException(Type type, String message, Throwable e, Object attribute) { 
		this(type, message, e, attribute, false);
    }
    
    public ConnectorConfigurationException(Type type, String message, Throwable e, Object attribute, boolean warning) {
		// The cause may be null, in which case getCause returns null.
		super(message, e);
		this.type = type;
		this.attribute = attribute;
		this.warning = warning;
    }
    
    public Object getAttribute() {
		return attribute;
	}

	public Type getType() {
		return type;
	}
	
	public boolean isWarning() {
		return warning;
	}
    
}
