/*
 * Describes the SipProviderAliases entity for the logging framework: one shared instance, built by
 * the private constructor, registers the entity's meta name and display label, then creates meta
 * fields for entityVersion, host and sipProvider, which the logger factories pair with value
 * getters.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

/**
 * "Meta" information about SipProviderAliases
 */
@SuppressWarnings("unused")
public class SipProviderAliasesBeanMetaObject extends MetaObject<SipProviderAliasesLocal> {

	/**
	 * Singleton for SipProviderAliases meta information 
	 */
	public static final SipProviderAliasesBeanMetaObject META_OBJECT = new SipProviderAliasesBeanMetaObject();
	
	/**
	 * Meta field for entityVersion
	 */
	public final MetaField<SipProviderAliasesLocal> ENTITYVERSION_META_FIELD;

	/**
	 * Meta field for host
	 */
	public final MetaField<SipProviderAliasesLocal> HOST_META_FIELD;

	/**
	 * Meta field for sipProvider
	 */
	public final MetaField<SipProviderAliasesLocal> SIPPROVIDER_META_FIELD;

	
	final String fieldNamePrefix = null;
	
	private SipProviderAliasesBeanMetaObject() {
		super("SipProviderAliases", "SIP Provider Alias");
		MetaObject<SipProviderAliasesLocal> returnedValue = this; //just for avoid ambiguous meaning
		
		String fullMetaName = this.getMetaName();
		// The instance initializer for fieldNamePrefix runs once super() returns, before this
		// line, so prefix is null here.
		final String prefix = fieldNamePrefix;
		ENTITYVERSION_META_FIELD = returnedValue.createMetaField(fullMetaName, "entityVersion" , generateFieldName(prefix,"Entity Version" ) );
		// The host property is registered under the display label "Name", so logs show host values
		// with that label.
		HOST_META_FIELD = returnedValue.createMetaField(fullMetaName, "host" , generateFieldName(prefix,"Name" ) );
		SIPPROVIDER_META_FIELD = returnedValue.createMetaField(fullMetaName, "sipProvider" , generateFieldName(prefix,"Sip Provider" ) );
	}
	
}
