package com.syratec.inf.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
import com.syratec.logging.fieldlogger.LookupFieldLogger;
import com.syratec.logging.fieldlogger.SimpleFieldLogger;
import com.syratec.logging.objectlogger.ObjectCreationBaseLogger;
import com.syratec.logging.objectlogger.ObjectCreationLoggerFactory;
import com.syratec.logging.objectlogger.ObjectRemovalBaseLogger;
import com.syratec.logging.objectlogger.ObjectRemovalLoggerFactory;
import com.syratec.logging.objectlogger.ObjectUpdateBaseLogger;
import com.syratec.logging.objectlogger.ObjectUpdateLoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Logger factory for creating, updating and removing SipProviderAliases objects.
 * 
 */
public abstract class SipProviderAliasesBeanLoggerFactory {
	
	/////////////////////////////////////////////////////////////////////////
	//"Static" part
	/////////////////////////////////////////////////////////////////////////
	
	/**
	 * Creation logger factory for SipProviderAliases object
	 */
	public static final ObjectCreationLoggerFactory<SipProviderAliasesLocal> SIPPROVIDERALIASES_CREATION_LOGGER_FACTORY = createSipProviderAliasesCreationLoggerFactory();
	
	/**
	 * Update logger factory for SipProviderAliases object
	 */
	public static final ObjectUpdateLoggerFactory<SipProviderAliasesLocal> SIPPROVIDERALIASES_UPDATE_LOGGER_FACTORY = createSipProviderAliasesUpdateLoggerFactory();
	
	/**
	 * Removal logger factory for SipProviderAliases object
	 */
	public static final ObjectRemovalLoggerFactory<SipProviderAliasesLocal> SIPPROVIDERALIASES_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<SipProviderAliasesLocal>( 
			SipProviderAliasesBeanMetaObject.META_OBJECT, SipProviderAliasesBeanFields.ID_NAME_EXTRACTOR );
	
	/**
	 * Logger definition for SipProviderAliases object
	 */
	public static BeanLoggerDefinition<SipProviderAliasesLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create( 
			Action.SIPPROVIDERALIASES_CREATE, SIPPROVIDERALIASES_CREATION_LOGGER_FACTORY,
			Action.SIPPROVIDERALIASES_UPDATE, SIPPROVIDERALIASES_UPDATE_LOGGER_FACTORY,
			Action.SIPPROVIDERALIASES_REMOVAL, SIPPROVIDERALIASES_REMOVAL_LOGGER_FACTORY);

	/////////////////////////////////////////////////////////////////////////
	//"Dynamic" part
	/////////////////////////////////////////////////////////////////////////
	
	/**
	 * Create logger factory for SipProviderAliases object. 
	 * Attach to created factory additional field loggers factories passed in parameter
	 * @param additionalFieldLoggerFactories additional field loggers factories
	 * @return create object creation logger factory for SipProviderAliases object 
	 */
	public static ObjectCreationLoggerFactory<SipProviderAliasesLocal> createSipProviderAliasesCreationLoggerFactory( FieldLoggerFactory<SipProviderAliasesLocal>... additionalFieldLoggerFactories   ){
		// Every call builds its own default list, so extra factories added here never reach other
		// loggers.
		SipProviderAliasesBeanMetaObject metaObject =  SipProviderAliasesBeanMetaObject.META_OBJECT;
		// Defaults come first and the extra factories follow in the order passed, so logged fields
		// keep a stable order.
		List<FieldLoggerFactory<SipProviderAliasesLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
		// A varargs call with no arguments passes an empty array, so this check only matters when
		// a caller passes null outright.
		if ( additionalFieldLoggerFactories != null ){
			fieldLoggerFactories.addAll( Arrays.asList(additionalFieldLoggerFactories) );
		}
		// The same ID/name extractor is used for removal logging, so create, update and remove
		// entries name the object the same way.
		return new ObjectCreationBaseLogger<SipProviderAliasesLocal>( metaObject, 
				SipProviderAliasesBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories );
	}
	
	/**
	 * Create logger factory for SipProviderAliases object. 
	 * Attach to created factory additional field loggers factories passed in parameter
	 * @param additionalFieldLoggerFactories additional field loggers factories
	 * @return create object update logger factory for SipProviderAliases object 
	 */
	public static ObjectUpdateLoggerFactory<SipProviderAliasesLocal> createSipProviderAliasesUpdateLoggerFactory( FieldLoggerFactory<SipProviderAliasesLocal>... additionalFieldLoggerFactories ){
		// Built the same way as the creation factory, so a field added to the defaults shows up in
		// both create and update logs.
		SipProviderAliasesBeanMetaObject metaObject =  SipProviderAliasesBeanMetaObject.META_OBJECT;
		List<FieldLoggerFactory<SipProviderAliasesLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
		// Null is accepted and simply means no extra field loggers.
		if ( additionalFieldLoggerFactories != null ){
			fieldLoggerFactories.addAll( Arrays.asList(additionalFieldLoggerFactories) );
		}
		return new ObjectUpdateBaseLogger<SipProviderAliasesLocal>( metaObject, 
				SipProviderAliasesBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories );
	}

	/**
	 * A fresh mutable list is returned because callers append to it; a shared or fixed-size list
	 * would break the addAll above.
	 */
	private static List<FieldLoggerFactory<SipProviderAliasesLocal>> createDefaultFieldsLoggerFactories( 
																		SipProviderAliasesBeanMetaObject metaObject ){
		List<FieldLoggerFactory<SipProviderAliasesLocal>> result = new ArrayList<FieldLoggerFactory<SipProviderAliasesLocal>>();
		// Only entityVersion, host and sipProvider are logged; the ID and name reach the log
		// through ID_NAME_EXTRACTOR instead.
		result.add( new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, SipProviderAliasesBeanFields.ENTITYVERSION_VALUE_GETTER) );
		result.add( new SimpleFieldLogger(metaObject.HOST_META_FIELD, SipProviderAliasesBeanFields.HOST_VALUE_GETTER) );
		// The provider is logged through the provider's own ID/name extractor, so the log holds
		// its ID and name rather than the object itself.
		result.add( new LookupFieldLogger(metaObject.SIPPROVIDER_META_FIELD, SipProviderAliasesBeanFields.SIPPROVIDER_VALUE_GETTER, SipProviderBeanFields.ID_NAME_EXTRACTOR) );
		return result;
	}

}
